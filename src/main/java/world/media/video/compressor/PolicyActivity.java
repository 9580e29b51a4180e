/*
 * Shows a privacy-policy web page, but only when a network is available; otherwise it shows a
 * toast and an empty screen. With a network, an interstitial is also preloaded. Back shows the
 * interstitial if it has loaded, and closing it finishes the activity. Otherwise back finishes at
 * once.
 */
package world.media.video.compressor;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class PolicyActivity extends Activity {
    protected WebView webView;
    private InterstitialAd interstitialAd;

    /**
     * The listener finishes the activity when the ad closes, so the back press that showed the ad
     * still ends up leaving the screen.
     */
    private void initAd() {
        interstitialAd = new InterstitialAd(this);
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
                finish();
            }

        });

        interstitialAd.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Returns true only when there is an active network that is connected or connecting, available
     * and connected.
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
        // The ad is only created when a network was available
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.policy_activity);

        if (isNetworkAvailable()) {
            initAd();

            webView = (WebView) findViewById(R.id.webView);
            // A plain WebViewClient keeps pages and their links loading inside this WebView
            // instead of opening a browser.
            webView.setWebViewClient(new WebViewClient());
            // Wide viewport together with overview mode starts the page zoomed out to fit the
            // screen width.
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);

            refreshWebView(webView);
        } else {
            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the fixed policy page into the webView field, which onCreate must have assigned first.
     */
    public void refreshWebView(View view) {
        webView.loadUrl("http://www.publisher.example/apps/policy/app_privacy.html");
    }
}
