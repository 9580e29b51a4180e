/*
 * Drives the video preview screen under Robolectric. Each test writes a two-second clip at
 * VideoCompressor/small.mp4 in external storage, then starts VideoPreview_Activity with extras
 * naming that clip. It checks the size labels, the playback controls, the delete dialog, the share
 * chooser and the back button. The helpers view, text, tap, answerDelete and nextStarted all read
 * the screen field, so open must run first in every test.
 */
package world.media.video.compressor;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The preview screen. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    @Rule
    public TemporaryFolder videos = new TemporaryFolder();
    private File video;
    private VideoPreview_Activity screen;

    /**
     * Host.setUp is given the temporary folder before the clip is made, and each test gets a fresh
     * folder and clip.
     */
    @Before
    public void makeVideo() throws Exception {
        Host.setUp(videos.getRoot());
        video = Host.makeClip(new File(Environment.getExternalStorageDirectory(), "VideoCompressor/small.mp4"), 2);
    }

    private void open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPreview_Activity.class).putExtras(extras);
        // setup takes the activity through create, start and resume. Idling the main looper
        // afterwards runs whatever it posted before any assertion reads the views.
        screen = Robolectric.buildActivity(VideoPreview_Activity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void tapPlayer() {
        tap(R.id.player_view);
    }

    /**
     * Sends a single ACTION_UP at (0,0) with no DOWN before it; the tests rely on that lone event
     * being enough for the player and texture views to toggle playback.
     */
    private void tap(int id) {
        view(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Opens the delete dialog, checks its question and presses the given button. It then idles the
     * looper so the button's work, such as deleting or starting Home, has run before the caller
     * asserts.
     */
    private void answerDelete(int button) {
        view(R.id.delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You Want To Delete This Video?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void previewShowsBothSizesAndPlaysPausesSeeksAndEnds() throws Exception {
        File original = new File(videos.getRoot(), "original.mp4");
        try (RandomAccessFile out = new RandomAccessFile(original, "rw")) {
            // setLength makes a 5,000,000-byte file without writing data; divided by 1024 twice
            // that is about 4.77, which the screen shows rounded as 4.8 MB.
            out.setLength(5_000_000);
        }
        // Passing both compressvideopath and actualvideopath makes the before and after sizes
        // appear; with only videouri they are hidden, as the next test shows.
        Intent extras = new Intent().putExtra("compressvideopath", video.getPath()).putExtra("actualvideopath", original.getPath());
        open(extras);
        assertEquals("Before: 4.8 MB", text(R.id.befoursiz));
        assertEquals("After: " + VideoPreview_Activity.formatSize(video.length()), text(R.id.aftersize));
        assertEquals("00:02", text(R.id.videoendtime));

        tapPlayer();
        assertEquals(View.GONE, view(R.id.videoplayicon).getVisibility());
        // After Host.play(1200) the elapsed label reads 00:01, so it shows whole seconds.
        Host.play(1200);
        assertEquals("00:01", text(R.id.videostrattime));
        tapPlayer();
        assertEquals(View.VISIBLE, view(R.id.videoplayicon).getVisibility());
        tap(R.id.teextureview);
        assertEquals(View.GONE, view(R.id.videoplayicon).getVisibility());
        tap(R.id.teextureview);
        assertEquals(View.VISIBLE, view(R.id.videoplayicon).getVisibility());

        SeekBar seek = (SeekBar) view(R.id.videoseekbar);
        SeekBar.OnSeekBarChangeListener seeking = shadowOf(seek).getOnSeekBarChangeListener();
        // Start and stop tracking are called around setProgress as a drag would; the range check
        // below shows playback then resumed from that point.
        seeking.onStartTrackingTouch(seek);
        seek.setProgress(300);
        seeking.onStopTrackingTouch(seek);
        tapPlayer();
        Host.play(100);
        // After a short play the position is at least 300 and still below 1000, so playback
        // continued from the seek instead of restarting at 0.
        assertTrue(seek.getProgress() >= 300 && seek.getProgress() < 1000);
        // Playing past the two-second length ends the clip, which shows the play icon again and
        // resets the seek bar to 0 and the elapsed label to 00:00.
        Host.play(2000);
        assertEquals(View.VISIBLE, view(R.id.videoplayicon).getVisibility());
        assertEquals(0, seek.getProgress());
        assertEquals("00:00", text(R.id.videostrattime));
    }

    @Test
    public void aPlainVideoHidesTheSizes() {
        open(new Intent().putExtra("videouri", video.getPath()));
        assertEquals(View.GONE, view(R.id.befoursiz).getVisibility());
        assertEquals(View.GONE, view(R.id.aftersize).getVisibility());
    }

    @Test
    public void anUnreadableVideoOpensWithNoDuration() throws Exception {
        File broken = new File(video.getParentFile(), "broken.mp4");
        // Three arbitrary bytes are not a readable video; the screen must still open and show
        // 00:00 as the length.
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        open(new Intent().putExtra("videouri", broken.getPath()));
        assertEquals("00:00", text(R.id.videoendtime));
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndReturnsHome() {
        open(new Intent().putExtra("videouri", video.getPath()));
        // Cancelling keeps both the file and the screen; only the positive answer deletes, starts
        // Home and finishes.
        answerDelete(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(video.exists());
        assertFalse(screen.isFinishing());

        answerDelete(DialogInterface.BUTTON_POSITIVE);
        assertFalse(video.exists());
        assertEquals(Home_Activity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shareOffersTheVideoThroughTheFileProvider() {
        open(new Intent().putExtra("videouri", video.getPath()));
        view(R.id.share).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the ACTION_SEND intent as EXTRA_INTENT. Its stream is a content URI
        // from the app's file provider whose path ends in the clip's storage path, not a file URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("world.media.video.compressor.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/VideoCompressor/small.mp4"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Video Compressor"));
    }

    @Test
    public void backReturnsToAFreshHome() {
        open(new Intent().putExtra("videouri", video.getPath()));
        // Back starts Home explicitly and also finishes this screen.
        view(R.id.backclick).performClick();
        assertEquals(Home_Activity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
