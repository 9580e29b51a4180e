/*
 * Checks SplashActivity under Robolectric. It verifies that the activity opens Home_Activity after
 * a delay and finishes, and that leaving early cancels that later start. It also checks how the
 * activity answers refused storage permissions: with a dialog while a rationale should be shown,
 * and with a settings toast once none should.
 */
package world.media.video.compressor;

import android.app.AlertDialog;
import android.content.pm.PackageManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash asks for storage access and moves on to Home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public TemporaryFolder videos = new TemporaryFolder();

    @Test
    public void startMovesOnToHomeOnceTheAdFails() {
        Host.setUp(videos.getRoot());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Nothing has started after 2 seconds of looper time, but Home has after 4, so the
        // hand-off falls between the two.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Home_Activity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingTheSplashOpensNothingLater() {
        Host.setUp(videos.getRoot());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        // The activity goes through back, pause, stop and destroy, then 11 seconds of looper time
        // pass. No start may follow, so a delayed hand-off must not survive leaving the screen.
        splash.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void refusedAccessAsksAgainOrPointsToTheSettings() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // Consumes whatever start setup may already have queued, so the final null check sees only
        // starts that follow the refusals.
        shadowOf(splash).getNextStartedActivity();
        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        assertEquals(2, asked.length);

        // Request code 102 with both permissions denied: while a rationale should be shown for
        // write access, the screen asks again through a dialog.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        splash.onRequestPermissionsResult(102, asked, refused);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission required for this app", shadowOf(dialog).getMessage().toString());

        // With no rationale for either permission, the screen only points to the settings with a
        // toast, and even after 11 seconds it opens nothing.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, false);
        splash.onRequestPermissionsResult(102, asked, refused);
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
