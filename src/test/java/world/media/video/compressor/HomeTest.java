/*
 * Checks what Home_Activity starts by clicking its views and reading the intents Robolectric
 * records instead of launching them. Tests that need the publisher's app list start the apps-front
 * server with the bundled data before building Home, then wait for the list's link to show,
 * because Home loads the list on a background thread. The After step stops any server, so each
 * test begins without one.
 */
package world.media.video.compressor;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import world.media.video.compressor.Service.HorizontalListView;
import world.media.video.compressor.Service.MediaRegistry.MediaItem;

import static android.content.Context.CONNECTIVITY_SERVICE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the user starts from Home. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public TemporaryFolder videos = new TemporaryFolder();
    private Home_Activity home;

    @Before
    public void openHome() {
        Host.setUp(videos.getRoot());
    }

    @After
    public void stopServer() {
        Host.stopAppsFront();
    }

    /**
     * Returns the next activity Home started, or null if none; each call consumes one recorded
     * start.
     */
    private Intent click(int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private void showApps() throws Exception {
        // The server is up before Home is built, so the list request Home makes finds it.
        Host.startAppsFront(Host.defaultAppsData());
        home = Robolectric.buildActivity(Home_Activity.class).setup().get();
        View link = home.findViewById(R.id.front_page_link);
        Host.waitFor(() -> link.getVisibility() == View.VISIBLE);
    }

    @Test
    public void videoButtonOpensTheListOnAllVideos() {
        home = Robolectric.buildActivity(Home_Activity.class).setup().get();
        Intent list = click(R.id.img_callsearch);
        assertEquals(VideoList_Activity.class.getName(), list.getComponent().getClassName());
        // A from extra of 0 makes the list open on its first tab.
        assertEquals(0, list.getIntExtra("from", -1));
        VideoList_Activity screen = Robolectric.buildActivity(VideoList_Activity.class, list).setup().get();
        assertEquals(0, ((TabLayout) screen.findViewById(R.id.tabs)).getSelectedTabPosition());
    }

    @Test
    public void rateOpensTheStoreOrElseTheWebPage() {
        // With activity checks on, starting an intent that nothing resolves fails, so the rate
        // button must choose an intent some app can handle.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        home = Robolectric.buildActivity(Home_Activity.class).setup().get();
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=world.media.video.compressor"));
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=world.media.video.compressor"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With only the web page resolvable the click opens it; once the market link resolves too,
        // the market link is chosen.
        assertEquals(web.getData(), click(R.id.rate).getData());

        shadowOf(home.getPackageManager()).addResolveInfoForIntent(market, browser);
        assertEquals(market.getData(), click(R.id.rate).getData());
    }

    @Test
    public void moreAppsListsThePublishersOtherAppsAndOpensTheirStorePage() throws Exception {
        showApps();
        HorizontalListView list = home.findViewById(R.id.front_page_horizontallistView);
        Adapter apps = list.getAdapter();
        Set<String> names = new HashSet<>();
        for (int i = 0; i < apps.getCount(); i++) {
            names.add(((MediaItem) apps.getItem(i)).getName());
        }
        // Compared as a set, so the test does not rely on the order the data lists the apps in.
        assertEquals(Set.of("Example Notes", "Example Photo Frame", "Example Music Cutter"), names);

        // An adapter view creates its rows only when laid out, so getChildAt(0) needs this first.
        Host.layOut(home);
        MediaItem first = (MediaItem) apps.getItem(0);
        View row = list.getChildAt(0);
        assertEquals(first.getName(), ((TextView) row.findViewById(R.id.front_page_appname)).getText().toString());
        // A click only asks; the positive answer then opens the market link built from the item's
        // path.
        list.performItemClick(row, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to open " + first.getName() + " in Google Play Store?",
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("market://details?id=" + first.getPath(), shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void policyLinkLoadsThePolicyPageOrAsksForANetwork() throws Exception {
        showApps();
        Intent policy = click(R.id.try_policy);
        assertEquals(PolicyActivity.class.getName(), policy.getComponent().getClassName());
        PolicyActivity page = Robolectric.buildActivity(PolicyActivity.class, policy).setup().get();
        WebView web = page.findViewById(R.id.webView);
        assertEquals("http://www.publisher.example/apps/policy/app_privacy.html", shadowOf(web).getLastLoadedUrl());

        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(CONNECTIVITY_SERVICE);
        // No active network sends the second PolicyActivity down its offline branch, which shows a
        // toast instead of loading the page.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(PolicyActivity.class, policy).setup();
        assertEquals("Please Check Your Internet Connection...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOffersToLeaveOrToGoHomeAgain() {
        home = Robolectric.buildActivity(Home_Activity.class).setup().get();
        // Back on Home does not leave directly: it starts Activity_Exit and finishes Home.
        home.onBackPressed();
        Intent exit = shadowOf(home).getNextStartedActivity();
        assertEquals(Activity_Exit.class.getName(), exit.getComponent().getClassName());
        assertTrue(home.isFinishing());

        // Each answer gets its own Activity_Exit built from the same intent, since either button
        // finishes the screen.
        Activity_Exit stay = Robolectric.buildActivity(Activity_Exit.class, exit).setup().get();
        stay.findViewById(R.id.exit_no).performClick();
        assertEquals(Home_Activity.class.getName(), shadowOf(stay).getNextStartedActivity().getComponent().getClassName());
        assertTrue(stay.isFinishing());

        Activity_Exit leave = Robolectric.buildActivity(Activity_Exit.class, exit).setup().get();
        leave.findViewById(R.id.exit_yes).performClick();
        assertTrue(leave.isFinishing());
        // Leaving starts nothing, so nothing reopens Home.
        assertEquals(null, shadowOf(leave).getNextStartedActivity());
    }
}
