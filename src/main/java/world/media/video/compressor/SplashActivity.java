/*
 * Checks the storage permissions and then moves on to Home_Activity after an interstitial or a
 * timeout. On API 23 and above, missing read and write storage permissions are requested with code
 * 102, and loading continues only once both are granted. loadAdAndProceed starts an ad request and
 * sets proceedPending. Home can then be opened in three ways: the ad closing, 3 seconds after the
 * ad fails, or a 10-second timeout. Each path checks the flag and clears it before opening Home.
 * The shared handler holds the delayed runnables, which are cleared when the ad is shown and when
 * the activity is destroyed.
 */
package world.media.video.compressor;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends android.support.v7.app.AppCompatActivity {

    private InterstitialAd adInterstitial;

    /**
     * True from loadAdAndProceed until the first path opens Home; each later path sees false and
     * does nothing.
     */
    boolean proceedPending = false;

    // Holds the delayed moves to Home, so that they can be cancelled.
    private final Handler handler = new Handler();

    /**
     * OK and Cancel share one listener, which tells them apart by its which argument.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener) {
        new android.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", clickListener)
                .setNegativeButton("Cancel", clickListener)
                .create().show();
    }

    /**
     * The listener is attached just after loadAd is called. Ad callbacks arrive on the main
     * thread, so they cannot run before this method returns.
     */
    private void loadAdAndProceed() {
        adInterstitial = new InterstitialAd(this); // Create the interstitial.
        adInterstitial.setAdUnitId(getString(R.string.google_intrestial));
        adInterstitial.loadAd(new AdRequest.Builder().build());

        proceedPending = true;

        adInterstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // If the 10-second timeout has already opened Home, proceedPending is false and
                // the ad is not shown.
                if (adInterstitial.isLoaded() && proceedPending) {
                    // The timeout must not start Home under the ad; onAdClosed moves on.
                    handler.removeCallbacksAndMessages(null);
                    adInterstitial.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Waits 3 more seconds before opening Home. The 10-second timeout stays queued,
                // and whichever runs first clears the flag. For example, a failure at 2 s opens
                // Home at 5 s.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (proceedPending) {
                            Intent homeActivity = new Intent(SplashActivity.this, Home_Activity.class);
                            proceedPending = false;
                            startActivity(homeActivity);
                            finish();
                        }
                    }
                }, 3 * 1000);
            }

            @Override
            public void onAdClosed() {
                // Opens Home when the user dismisses the ad that onAdLoaded showed.
                if (proceedPending) {
                    Intent homeActivity = new Intent(SplashActivity.this, Home_Activity.class);
                    proceedPending = false;
                    startActivity(homeActivity);
                    finish();
                }
            }
        });

        /*
         * If ad isn't downloaded in 10 secs, just go ahead
		 */
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (proceedPending) {
                    Intent homeActivity = new Intent(SplashActivity.this, Home_Activity.class);
                    proceedPending = false;
                    startActivity(homeActivity);
                    finish();
                }
            }
        }, 10 * 1000);
    }

    @Override
    protected void onDestroy() {
        // Once the user has left the splash, no delayed move opens Home.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Returns true only when both permissions are already granted. Otherwise it requests the
     * missing ones with code 102 and returns false, and onRequestPermissionsResult carries on from
     * there.
     */
    public boolean checkPermissions() {
        int writePermission = android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> permissionNeeded = new ArrayList<>();

        if (writePermission != PackageManager.PERMISSION_GRANTED)
            permissionNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (readPermission != PackageManager.PERMISSION_GRANTED)
            permissionNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);

        if (!permissionNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    permissionNeeded.toArray(new String[permissionNeeded.size()]), 102);
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Below API 23, permissions are granted at install, so there is no runtime check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkPermissions()) {
                loadAdAndProceed();
            }
        } else
            loadAdAndProceed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 102:
            {
                // Both permissions default to granted, because a permission already held was not
                // requested and is absent from the result. For example, if only READ was asked for
                // and granted, WRITE still counts as granted.
                Map<String, Integer> perms = new HashMap<>();

                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // An empty result, which happens when the request is interrupted, changes nothing,
                // and the splash waits.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);

                    if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        loadAdAndProceed();
                        Toast.makeText(SplashActivity.this, "Please wait App Start...", Toast.LENGTH_LONG).show();
                    }
                    else {
                        // If the system would show a rationale, a dialog lets the user retry or
                        // quit. After a denial with no rationale, only a toast appears and the
                        // splash stays put.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            showConfirmDialog("Permission required for this app",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    // Requests again; the answer comes back to this
                                                    // method under code 102.
                                                    checkPermissions();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    System.gc();
                                                    finish();
                                                    break;
                                            }
                                        }
                                    });
                        }
                        else
                            Toast.makeText(SplashActivity.this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
        }
    }
}
