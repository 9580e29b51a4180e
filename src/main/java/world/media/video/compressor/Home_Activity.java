/*
 * Shows the home screen with a video-list button, a rate button, a banner ad and a preloaded
 * interstitial. When a network is up, onCreate starts LoadAppsTask. That task posts this app's
 * package name to a server, turns the JSON reply into MediaItem entries and shuffles them. It then
 * sends message 0 to the main-thread handler, which builds a horizontal list of the entries. The
 * apps and shuffledApps lists are written by the background task and are read by the handler only
 * after that message arrives. Tapping an entry asks for confirmation, then opens its store
 * listing.
 */
package world.media.video.compressor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import world.media.video.compressor.Service.HorizontalListView;
import world.media.video.compressor.Service.MediaRegistry.MediaItem;

@SuppressLint("NewApi")
public class Home_Activity extends AppCompatActivity {

    /**
     * Both buttons are looked up in onCreate before their click listeners are attached.
     */
    ImageView videosButton, rateButton;
    TextView policyLink;
    InterstitialAd interstitialAd;

    String serverUrl = "http://www.publisher.example/apps/front/appsfront.php";
    ViewHolder holder;
    /**
     * response holds the raw server body from the last fetch; packageName is this app's own
     * package, used to leave it out of the fetched list.
     */
    String response, packageName;
    /**
     * Filled by fetchApps on the background thread, in server order, and used as the source for
     * the shuffle.
     */
    ArrayList<MediaItem> apps = new ArrayList<MediaItem>();
    /**
     * A random ordering of apps, built in loadApps; it starts empty, so the handler shows nothing
     * if the fetch produced no entries.
     */
    ArrayList<MediaItem> shuffledApps = new ArrayList<MediaItem>();
    /**
     * Indices of apps already placed in shuffledApps, so that each index is used once.
     */
    ArrayList<Integer> shuffledIndices;
    /**
     * Set in onCreate before LoadAppsTask starts, because fetchApps and showApps read it.
     */
    private Context context;
    /**
     * Created while the activity is constructed, so messages are handled on the main thread, where
     * views may be touched.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by loadApps after a fetch that did not throw; message 99, sent on failure,
                // matches no case and is dropped.
                case 0:
                    if (shuffledApps.size() > 0) {
                        showApps(shuffledApps);
                    }
                    break;
            }
        }
    };

    /**
     * Makes the link area visible, wires the policy link, inflates the list layout into that area
     * and fills it with the given items. Each call adds another inflated view, and the task sends
     * message 0 once per run.
     */
    private void showApps(ArrayList<MediaItem> items) {
        if (items.size() > 0) {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.front_page_link);
            relativeLayout.setVisibility(View.VISIBLE);

            policyLink = (TextView) findViewById(R.id.try_policy);
            policyLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Home_Activity.this, PolicyActivity.class));
                }
            });

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.front_link_layout, null);
            relativeLayout.addView(v);

            HorizontalListView frontListView = (HorizontalListView) v.findViewById(R.id.front_page_horizontallistView);
            // The adapter holds the same list object, so the list index of a tap matches an entry
            // in items.
            frontListView.setAdapter(new AppListAdapter(context, R.layout.front_link_listitem, items));

            frontListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {

                    // i is final so the dialog's button listener can still read the tapped entry
                    // after onItemClick returns.
                    new AlertDialog.Builder(Home_Activity.this, R.style.CustomDialogTheme)
                            .setTitle(items.get(i).getName())
                            .setMessage("Do you want to open " + items.get(i).getName()
                                    + " in Google Play Store?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    /*
                                     * Open the selected app in Google Play Store
                                     */
                                    try {
                                        // getPath carries the package name here, because fetchApps
                                        // stored PkgName through setPath.
                                        startActivity(new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(
                                                        "market://details?id=" + items.get(i).getPath())));
                                    } catch (ActivityNotFoundException anfe) {
                                        // Reached when no installed app handles the market:
                                        // scheme; the same listing is opened as a web page
                                        // instead.
                                        startActivity(new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(
                                                        "http://play.google.com/store/apps/details?id=" + items.get(i).getPath())));
                                        dialog.dismiss();
                                    }
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
        }
    }

    /**
     * The banner loads once. The interstitial is loaded here and again each time it closes, so
     * showAd usually finds a fresh one.
     */
    private void initAds() {
        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView) this.findViewById(R.id.google_ad_banner);
        adView.loadAd(new AdRequest.Builder().build());

        interstitialAd = new InterstitialAd(this); // Create the interstitial.
        interstitialAd.setAdUnitId(getString(R.string.google_intrestial));

        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
                // A shown interstitial cannot be shown again, so a new one is requested for the
                // next showAd.
                loadAdRequest();
            }

        });

        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Does nothing while no ad has finished loading, so the tap that called it is never held up.
     */
    private void showAd() {
        // Show the ad (if available) when the user clicks the button.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Runs on LoadAppsTask's background thread. It sends one form field, packagename, and appends
     * each returned entry, other than this app itself, to apps. If the request fails, it logs and
     * returns with apps unchanged. If the JSON is malformed partway, the entries parsed before the
     * error stay in apps.
     */
    private void fetchApps() {
        DefaultHttpClient httpClient = new DefaultHttpClient();

        // Lifts StrictMode thread limits, so the blocking network call below raises no policy
        // violation on this thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        HttpPost httpPost = new HttpPost(serverUrl);
        try {
            // Only one pair is added; the 3 is just the initial capacity.
            List<NameValuePair> nameValuePairs = new ArrayList<>(3);
            nameValuePairs.add(new BasicNameValuePair("packagename", context.getPackageName()));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            try {
                HttpResponse httpResponse = httpClient.execute(httpPost);
                response = EntityUtils.toString(httpResponse.getEntity());
            } catch (Exception e) {
                Log.e("Response : ", e.toString());
                return;
            }
            Log.i("Response : ", response);

            JSONObject object = new JSONObject(response);
            // The reply must be an object with a "data" array whose elements carry AppName,
            // PkgName and AppIcon strings; a missing key throws JSONException and ends parsing.
            JSONArray dataArray = object.getJSONArray("data");

            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject jobj = dataArray.getJSONObject(i);
                String app_name = jobj.getString("AppName");
                String app_pkg = jobj.getString("PkgName");
                String app_icon = jobj.getString("AppIcon");

                packageName = getApplicationContext().getPackageName().trim();
                // For example, if data lists 3 apps and one has this app's package, apps gains 2
                // items.
                if (!app_pkg.equals(packageName)) {
                    MediaItem item = new MediaItem();
                    item.setName(app_name);
                    item.setPath(app_pkg);
                    item.setThumbnail(app_icon);
                    apps.add(item);
                    // The same growing list is passed after every addition, so after the loop
                    // MediaItem has been given the full list.
                    MediaItem.setItems(apps);
                }

            }
        } catch (JSONException | IOException jsone) {
            return;
        }

    }


    protected void loadAdRequest() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Returns true only when there is an active network that is connected or connecting, available
     * and connected. The active network is queried again for each check.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();

        if (info != null && info.isConnectedOrConnecting()) {
            if (connManager.getActiveNetworkInfo().isAvailable()) {
                if (connManager.getActiveNetworkInfo().isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public void onBackPressed() {
        // Back never returns from here directly: it opens Activity_Exit and closes this screen.
        startActivity(new Intent(getApplicationContext(), Activity_Exit.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);

        // Any exception in this block is swallowed, so a failure skips the rest of the block,
        // including the app fetch, without closing the screen.
        try {
            videosButton = (ImageView) findViewById(R.id.img_callsearch);
            rateButton = (ImageView) findViewById(R.id.rate);

            initAds();
            // Must come before LoadAppsTask starts, because fetchApps reads context on the
            // background thread.
            context = this;

            /*
             * fetch apps from server
			 */
            if (isNetworkAvailable()) {
                new LoadAppsTask().execute();
            }

        } catch (Exception e) {
        }
        try {

            videosButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent videoActivity = new Intent(getApplicationContext(), VideoList_Activity.class);
                    // Tells VideoList_Activity that it was opened from the home screen.
                    videoActivity.putExtra("from", DebugLog.homeSource);
                    startActivity(videoActivity);
                    // The interstitial is shown after the video list is started, if one has
                    // loaded.
                    showAd();
                }
            });

            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens this app's own listing, with the same web fallback that is used for
                    // the listed apps.
                    Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Caches a row's icon and name views in the row's tag, so that reused rows skip findViewById.
     */
    static class ViewHolder {
        TextView appName;
        ImageView appIcon;
    }

    /**
     * Binds each MediaItem to a row with its name and an icon loaded by Glide from the thumbnail
     * string.
     */
    private class AppListAdapter extends ArrayAdapter<MediaItem> {
        Context context;
        int layoutResId;
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();

        public AppListAdapter(Context context, int layoutResourceId, ArrayList<MediaItem> items) {
            super(context, layoutResourceId, items);
            this.layoutResId = layoutResourceId;
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is a recycled row when the list scrolls; it is null only for rows that
            // must be inflated.
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResId, parent, false);
                // holder is an activity field, reassigned on every call and used only within that
                // call.
                holder = new ViewHolder();
                holder.appIcon = (ImageView) row.findViewById(R.id.front_page_appicon);
                holder.appName = (TextView) row.findViewById(R.id.front_page_appname);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            // Scales the icon between full size and 90% about its centre, giving a pulse. It takes
            // 600 ms each way, reverses and repeats without end.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.9f, 1, 0.9f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            holder.appIcon.startAnimation(scaleAnimation);
            scaleAnimation.setDuration(600);
            scaleAnimation.setInterpolator(new LinearInterpolator());
            scaleAnimation.setRepeatCount(Animation.INFINITE);
            scaleAnimation.setRepeatMode(Animation.REVERSE);

            MediaItem item = items.get(position);
            // The thumbnail string from the server's AppIcon value is loaded by Glide straight
            // into the row's icon.
            com.bumptech.glide.Glide.with(Home_Activity.this).load(item.getThumbnail()).into(holder.appIcon);
            holder.appName.setText(item.getName());
            return row;
        }

    }

    /**
     * doInBackground delegates to loadApps; onPostExecute only calls the superclass. The results
     * reach the UI through the handler, not through the task result.
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Fetches the apps, shuffles them into shuffledApps, then sends message 0 to the handler.
         * Message 0 is sent even when no apps came back, and the handler checks the size.
         */
        protected Void loadApps(Void... arg0) {
            try {
                /*
                 * fetching apps from server
				 */
                fetchApps();

				/*
                 * shuffling fetched apps
				 */
                if (apps.size() > 0) {

                    Random rand = new Random();
                    shuffledApps = new ArrayList<MediaItem>(apps.size());
                    shuffledIndices = new ArrayList<Integer>(apps.size());

                    int i = 0;
                    // Random indices are drawn until every index has been taken once; a repeated
                    // index adds nothing and is drawn again. For example, with 3 apps, the draws
                    // 2, 2, 0, 1 give apps[2], apps[0], apps[1].
                    while (i < apps.size()) {

                        int rno = rand.nextInt(apps.size());
                        if (shuffledIndices.contains(rno)) {
                            if (!shuffledIndices.contains(rno)) {
                                shuffledIndices.add(rno);
                                MediaItem item = apps.get(rno);
                                shuffledApps.add(item);
                                i++;
                            }
                        } else {
                            shuffledIndices.add(rno);
                            MediaItem item = apps.get(rno);
                            shuffledApps.add(item);
                            i++;
                        }
                    }
                }

                handler.sendMessage(handler.obtainMessage(0));
            } catch (Exception e) {
                // Any exception becomes message 99, which the handler ignores, so the list simply
                // stays hidden.
                handler.sendMessage(handler.obtainMessage(99));
            }
            return null;
        }

        protected void onPostExecuteResult(final Void apps) {
            super.onPostExecute(apps);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadApps(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onPostExecuteResult(result);
        }
    }
}
