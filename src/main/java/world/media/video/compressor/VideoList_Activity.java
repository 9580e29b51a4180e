/*
 * Shows two pager tabs, one for all videos and one for compressed videos, but only once both
 * storage permissions are granted. onCreate loads a banner and an interstitial ad, then calls
 * startContent, which either builds the screen or asks for permission. onRequestPermissionsResult
 * calls startContent again when no result is denied, and otherwise offers to ask again. Building
 * the screen creates the app folder on external storage, fills a TabPagerAdapter with the two
 * fragments and gives each tab a custom view. It opens the second tab when the launching intent's
 * "from" extra is 1. The interstitial sits in a static field that showInterstitialAd reads, so it
 * can be shown without a reference to this activity, and it reloads each time it is closed.
 */
package world.media.video.compressor;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import world.media.video.compressor.fragments.AllVideoFragment;
import world.media.video.compressor.fragments.CompressedVideoFragment;

public class VideoList_Activity extends AppCompatActivity implements View.OnClickListener {
    private AllVideoFragment allVideoFragment;
    private CompressedVideoFragment compressVideoFragment;
    private FrameLayout videoListView;
    private ImageView backButton;
    private TextView tabName;
    private FrameLayout allVideoView;
    private FrameLayout compressVideoView;
    private String appFolderPath;
    private Context context;
    /**
     * Marks this activity's storage request so that onRequestPermissionsResult handles only that
     * request code.
     */
    private final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Both must be granted for hasPermissions to pass, and the same array is sent with each
     * request.
     */
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private final int GONE = 8;
    private final int SPARE = 6;
    private final int INVISIBLE = 4;

    /**
     * Static so that showInterstitialAd can reach it; it stays null until loadAds runs in some
     * instance's onCreate.
     */
    public static InterstitialAd interstitialAd;
    private View lineView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private String className = getClass().getName();
    /**
     * Read from the intent's "from" extra once content starts; 1 makes the compressed tab open
     * first.
     */
    private int fromSource = -1;
    private int openTab = 0;
    private boolean isPermissionGiven = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        // Ads start loading before any permission check, so they load even while storage access is
        // still missing.
        loadAds();

        // Must be set before startContent, because createAppFolder and initViews read resources
        // and inflate views through it.
        context = this;
        startContent();
    }

    private void setupPager(ViewPager pager) {

        // Tab order follows add order, with all videos at index 0 and compressed at index 1; the
        // tab loop and the "from" check depend on it. The titles are the int fields from DebugLog,
        // which getPageTitle turns into text and the custom tab views later cover.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(allVideoFragment, DebugLog.allVideoTitle);
        adapter.addFragment(compressVideoFragment, DebugLog.compressVideoTitle);


        pager.setAdapter(adapter);
    }

    /**
     * The positive button runs okListener; Cancel has no listener, so it only dismisses the
     * dialog.
     */
    private void showAlert(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(VideoList_Activity.this).setMessage(message).setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Shows the interstitial only after it has finished loading; before that the call does
     * nothing.
     */
    public static void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    private void loadAds() {
        AdView mAdView = (AdView) findViewById(R.id.google_ad_banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.google_intrestial));
        // Only closing is handled: the reload after close means a later showInterstitialAd finds a
        // fresh ad. Load failures do nothing, so isLoaded stays false and no ad is shown.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                reloadInterstitialAd();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Content is built only when every storage permission is held. Otherwise a request goes out,
     * and onRequestPermissionsResult calls back here once none is denied.
     */
    private void startContent() {
        if (hasPermissions()) {
            createAppFolder();
            initViews();
            // Read after initViews, because selecting a tab needs tabLayout. Any value other than
            // 1, 0 included, leaves the first tab selected.
            fromSource = getIntent().getExtras().getInt("from");
            if (fromSource == 1) {
                tabLayout.getTabAt(1).select();
            }
        } else {
            requestStoragePermission();
        }
    }

    private void initViews() {
        videoListView = (FrameLayout) findViewById(R.id.videolistview);
        backButton = (ImageView) findViewById(R.id.backclick);
        allVideoView = (FrameLayout) findViewById(R.id.allvideoview);
        compressVideoView = (FrameLayout) findViewById(R.id.compressvideoview);
        // The same path that createAppFolder builds.
        appFolderPath = Environment.getExternalStorageDirectory() + File.separator + context.getResources().getString(R.string.app_folder);

        backButton.setOnClickListener(this);

        allVideoFragment = new AllVideoFragment();
        compressVideoFragment = new CompressedVideoFragment();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupPager(viewPager);
        // setupWithViewPager creates one tab per adapter page, so the tab count equals the
        // fragments added in setupPager. A zero-height indicator hides the default marker, and the
        // line inside each custom view marks the selection instead.
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorHeight(0);

        int tabsCount = tabLayout.getTabCount();
        viewPager.setSaveFromParentEnabled(false);
        for (int i = 0; i < tabsCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i).requestLayout();
            View tabView = LayoutInflater.from(context).inflate(R.layout.tab_view, null);
            tabName = (TextView) tabView.findViewById(R.id.tabname);
            lineView = tabView.findViewById(R.id.lineview);

            // Tab 0 starts highlighted, with the accent background and its line shown, to match
            // its initial selection; every other tab starts with its line gone. After the loop,
            // tabName and lineView point at the last tab's views.
            if (i == 0) {
                tabName.setText(getResources().getString(R.string.allvideo));
                tabName.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                tabName.setTextColor(getResources().getColor(R.color.white));
                lineView.setVisibility(View.VISIBLE);
            } else {
                tabName.setText("Compress Video");
                tabName.setTextColor(getResources().getColor(R.color.white));
                lineView.setVisibility(View.GONE);
            }

            tab.setCustomView(tabView);
        }


        // onTabSelected shows the line under the tab's custom view and onTabUnselected hides it.
        // Positions other than 0 and 1 are left unchanged.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d(className, " inside on tab select" + tab.getPosition());

                // Both handled positions run the same code, which changes only the line inside
                // that tab's own custom view.
                switch (tab.getPosition()) {
                    case 0:
                    case 1:
                        View v = tab.getCustomView();
                        v.requestLayout();
                        v.findViewById(R.id.lineview).setVisibility(View.VISIBLE);
                        break;
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                    case 1:
                        View v = tab.getCustomView();
                        v.requestLayout();
                        v.findViewById(R.id.lineview).setVisibility(View.GONE);
                        break;
                }
                Log.d(className, "in side on TabUnselected click" + tab.getPosition());

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.d(className, "in side of onTabreselected");

            }
        });

    }

    /**
     * Stops at the first permission that is not granted, so true means both are held.
     */
    private boolean hasPermissions() {
        for (String permission : permissions) {
            int res = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), permission);
            if (res != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestStoragePermission() {

        // Runtime permission requests exist only from Android M onward, so on older versions
        // nothing is requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Builds the folder path from external storage and the app_folder string and creates it, with
     * any missing parents; an existing folder is left as it is.
     */
    private void createAppFolder() {
        String path = Environment.getExternalStorageDirectory() + File.separator + context.getResources().getString(R.string.app_folder);
        File isDirectoryCreated = new File(path);

        if (!isDirectoryCreated.exists()) {
            File appFolderDocuments = new File(path);
            appFolderDocuments.mkdirs();
        }
    }

    /**
     * Runs after each close so that the static ad is loaded again for the next showInterstitialAd.
     */
    protected void reloadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backclick) {
            onBackPressed();
        }
    }

    /**
     * Keeps fragments and their title numbers in two parallel lists, where index i in one matches
     * index i in the other; addFragment is the only place that adds to both.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<Integer> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getItemPosition(Object object) {
            Log.d(className, " inside  of getitemposition");
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, int title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The stored int becomes the title text, so 1 gives "1"; the custom views set in
            // initViews cover this text.
            return titles.get(position).toString();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            Log.d(className, " inside  of setprimeray item" + position);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this activity's storage request code is handled; any other code falls through.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Starts true and turns false at the first denied result. An empty result array,
                // as when the request is interrupted, leaves it true. startContent then re-checks
                // with hasPermissions and asks again if anything is still missing.
                isPermissionGiven = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        isPermissionGiven = false;
                        break;
                    }
                }

                if (!isPermissionGiven) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestStoragePermission();
                            }
                        };

                        // OK asks again; Cancel leaves the screen without content.
                        showAlert("You need to allow access all the permissions", okListener);
                    }
                } else if (isPermissionGiven) {
                    startContent();
                }
                break;
        }
    }
}
