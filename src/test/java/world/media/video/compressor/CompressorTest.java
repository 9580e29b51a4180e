/*
 * Drives VideoCompresser_Activity under Robolectric with real clips that ffmpeg writes into a
 * temporary folder, which Host registers as the media store. Each test opens the screen through
 * open(), which passes the clip as the videouri extra and idles the main looper so the metadata
 * read has run before any view is checked. Compression does not finish within the click, so tests
 * poll with Host.waitFor and read the ffmpeg arguments the screen logs under its class name. The
 * After step kills any ffmpeg run still going, so a long clip cannot outlive its test.
 */
package world.media.video.compressor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import world.media.video.compressor.Service.MyService;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The compressor screen. */
@RunWith(RobolectricTestRunner.class)
public class CompressorTest {
    @Rule
    public TemporaryFolder videos = new TemporaryFolder();
    /**
     * Kept so the permission test can read the activity again through controller.get() after
     * delivering a permission result.
     */
    private ActivityController<VideoCompresser_Activity> controller;
    private VideoCompresser_Activity screen;

    /**
     * Runs before every test because the grants and the media-store provider are registered per
     * run; the permission test denies the grants and calls setUp again to restore them.
     */
    @Before
    public void grantStorage() {
        Host.setUp(videos.getRoot());
    }

    @After
    public void stopFfmpeg() {
        FFmpeg.getInstance(null).killRunningProcesses();
    }

    private void open(File video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCompresser_Activity.class)
                .putExtra("videouri", Uri.fromFile(video));
        controller = Robolectric.buildActivity(VideoCompresser_Activity.class, intent).setup();
        // Setup has already run create, start and resume; idling then runs whatever the screen
        // posted to the main thread before the fields are read.
        shadowOf(getMainLooper()).idle();
        screen = controller.get();
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Reads the message view of the latest dialog through the framework id android.R.id.message,
     * so it works for any AlertDialog the screen builds.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The button is a DialogInterface.BUTTON_* constant; idling afterwards lets the click's
     * handler run before the caller checks its effect.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Searches the activity's log tag for the first message that starts with Started, which
     * carries the ffmpeg argument list; it returns null until compression has begun, so tests can
     * poll it.
     */
    private String startedCommand() {
        return ShadowLog.getLogsForTag(VideoCompresser_Activity.class.getName()).stream()
                .map(log -> log.msg).filter(msg -> msg.startsWith("Started")).findFirst().orElse(null);
    }

    /** Opens the name dialog and starts the compression under the given name. */
    private void compress(String name) {
        view(R.id.compress).performClick();
        ((EditText) view(R.id.compressvideoname)).setText(name);
        // Start returns at once; callers wait for the effects they check.
        view(R.id.compressvideostart).performClick();
    }

    @Test
    public void settingsShowTheVideoAndItsChoicesAndPlayIt() throws Exception {
        File clip = Host.makeClip(new File(videos.getRoot(), "clip.mp4"), 2);
        open(clip);
        // Kept as a number because the seek-bar and label checks below are derived from it; it
        // must match ffprobe's format.bit_rate for the same file.
        int bitrate = Integer.parseInt(text(R.id.actualvideobitrate));
        assertEquals(Host.probe(clip.getPath()).get("format.bit_rate"), "" + bitrate);
        assertEquals("320", text(R.id.actualvideowidth));
        assertEquals("240", text(R.id.actualvideoheight));
        assertEquals(VideoCompresser_Activity.formatSize(clip.length()), text(R.id.actualvideosize));
        // A 2-second clip reads 00:02 as minutes and seconds.
        assertEquals("00:02", text(R.id.videoendtime));

        RadioGroup sizes = (RadioGroup) view(R.id.radiogroup);
        assertEquals(8, sizes.getChildCount());
        assertEquals("Default", ((RadioButton) sizes.getChildAt(0)).getText().toString());
        // The default choice is expected under id 10, not under its child position 0.
        assertEquals(10, sizes.getCheckedRadioButtonId());
        assertEquals("288X216", ((RadioButton) sizes.getChildAt(1)).getText().toString());
        assertEquals("96X72", ((RadioButton) sizes.getChildAt(7)).getText().toString());

        view(R.id.customcompress).performClick();
        assertEquals(View.VISIBLE, view(R.id.customview).getVisibility());
        assertEquals(View.GONE, view(R.id.optionview).getVisibility());
        ((SeekBar) view(R.id.bitrateseekbar)).setProgress(bitrate / 4);
        assertEquals("Bitrate/s: " + (bitrate - bitrate / 4), text(R.id.selectedbitrate));
        assertEquals("25%", text(R.id.bitratepercentage));

        // Each click turns the player view a further 90 degrees, and the fourth wraps to 0 instead
        // of 360.
        for (int turn : new int[]{90, 180, 270, 0}) {
            view(R.id.rotate).performClick();
            assertEquals(turn, view(R.id.player_view).getRotation(), 0);
        }

        view(R.id.videoplayicon).performClick();
        assertEquals(View.GONE, view(R.id.videoplayicon).getVisibility());
        // Advancing the clock 1.2 s and running queued tasks lets the repeating position update
        // write 00:01.
        Host.play(1200);
        assertEquals("00:01", text(R.id.videostrattime));
        // A frame tap pauses and shows the icon, a touch released on the texture view resumes, and
        // the second frame tap pauses again before the seek.
        view(R.id.videoframe).performClick();
        assertEquals(View.VISIBLE, view(R.id.videoplayicon).getVisibility());
        view(R.id.textureview).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.GONE, view(R.id.videoplayicon).getVisibility());
        view(R.id.videoframe).performClick();

        SeekBar seek = (SeekBar) view(R.id.videoseekbar);
        SeekBar.OnSeekBarChangeListener seeking = shadowOf(seek).getOnSeekBarChangeListener();
        // Start and stop tracking around setProgress imitate a drag, so the screen treats 500 as a
        // user seek and not as playback progress.
        seeking.onStartTrackingTouch(seek);
        seek.setProgress(500);
        seeking.onStopTrackingTouch(seek);
        view(R.id.videoplayicon).performClick();
        Host.play(100);
        assertEquals("00:00", text(R.id.videostrattime));
        assertTrue(seek.getProgress() >= 500 && seek.getProgress() < 1000);
        // Two more seconds run past the end of the 2-second clip, which brings back the play icon
        // and resets the bar to 0.
        Host.play(2000);
        assertEquals(View.VISIBLE, view(R.id.videoplayicon).getVisibility());
        assertEquals(0, seek.getProgress());
    }

    @Test
    public void anUnreadableVideoClosesWithANotice() throws Exception {
        // An empty file makes ffprobe fail, so the probed retriever throws from setDataSource; the
        // screen has to catch it, show the notice and finish.
        File broken = videos.newFile("broken.mp4");
        open(broken);
        assertTrue(screen.isFinishing());
        assertEquals("Unable to read this video!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void compressRunsFfmpegWithTheChosenSettingsAndOpensThePreview() throws Exception {
        File clip = Host.makeClip(new File(videos.getRoot(), "clip.mp4"), 2);
        open(clip);
        int bitrate = Integer.parseInt(text(R.id.actualvideobitrate));
        // Medium plus size choice 5 should give 160x120 at 15 fps and half the bitrate, and one
        // rotate click adds transpose=1.
        view(R.id.mediumcompress).performClick();
        ((RadioGroup) view(R.id.radiogroup)).check(5);
        view(R.id.rotate).performClick();

        view(R.id.compress).performClick();
        EditText name = (EditText) view(R.id.compressvideoname);
        assertEquals(View.VISIBLE, view(R.id.nameview).getVisibility());
        // The suggested name is compress_ followed by exactly fourteen digits.
        assertTrue(name.getText().toString().matches("compress_\\d{14}"));
        name.setText("");
        // An empty name is refused on the field itself and no compression starts.
        view(R.id.compressvideostart).performClick();
        assertEquals("Set video Name!", name.getError().toString());
        // The name set here has 27 characters and the appended s makes 28, both past the 23
        // allowed; the append imitates typing one more character and must raise the limit dialog.
        name.setText("a_name_of_twenty_seven_char");
        name.append("s");
        assertEquals("Input cannot exceed more than 23 characters.", dialogMessage());

        name.setText("small");
        view(R.id.compressvideostart).performClick();
        // Only a successful run finishes the screen, so this waits for ffmpeg to complete.
        Host.waitFor(screen::isFinishing);
        // Output lands in a VideoCompressor folder of external storage, named after the entry plus
        // .mp4.
        File out = new File(Environment.getExternalStorageDirectory(), "VideoCompressor/small.mp4");
        String command = startedCommand();
        // The arguments are checked in full and in order; -b:v uses integer division, so a bitrate
        // of 401234 gives 200617.
        assertTrue(command, command.startsWith("Started command : ffmpeg [-y, -i, " + clip.getPath()
                + ", -s, 160x120, -r, 15, -vcodec, libx264, -preset, ultrafast, -b:v, " + bitrate * 50 / 100
                + ", -b:a, 48000, -ac, 2, -ar, 22050, -vf, transpose=1, " + out.getPath() + "]"));
        // Probing the real output proves ffmpeg produced the size and not just that it was asked
        // for it.
        Map<String, String> probed = Host.probe(out.getPath());
        assertEquals("160", probed.get("streams.stream.0.width"));
        assertEquals("120", probed.get("streams.stream.0.height"));
        assertEquals("Original size: " + VideoCompresser_Activity.formatSize(clip.length()), text(R.id.orignalvideosize));

        // The preview gets both paths, the compressed file and its source.
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPreview_Activity.class.getName(), preview.getComponent().getClassName());
        assertEquals(out.getPath(), preview.getStringExtra("compressvideopath"));
        assertEquals(clip.getPath(), preview.getStringExtra("actualvideopath"));
    }

    @Test
    public void aHighBitrateKeepsItsSharesOfIt() throws Exception {
        open(Host.makeClip(new File(videos.getRoot(), "noise.mp4"), 1, "nullsrc=s=1280x720:r=30,geq=random(1)*255:128:128"));
        long bitrate = Long.parseLong(text(R.id.actualvideobitrate));
        // Noise frames at 1280x720 compress poorly and push the bitrate past 30,000,000, where
        // 30,000,000 × 95 is 2,850,000,000, beyond int's 2,147,483,647; the long arithmetic below
        // would overflow as int.
        assertTrue(bitrate > 30_000_000);
        SeekBar custom = (SeekBar) view(R.id.bitrateseekbar);
        // The custom bar tops out at 95% of the bitrate, and its starting label keeps 80%.
        assertEquals(bitrate * 95 / 100, custom.getMax());
        assertEquals("Bitrate/s: " + bitrate * 80 / 100, text(R.id.selectedbitrate));
        custom.setProgress((int) (bitrate / 2));
        assertEquals("50%", text(R.id.bitratepercentage));
        compress("noise");
        Host.waitFor(() -> startedCommand() != null);
        assertTrue(startedCommand().contains(", -b:v, " + bitrate * 75 / 100 + ", "));
    }

    @Test
    public void aFailedCompressionSaysSoAndStopsTheService() throws Exception {
        open(Host.makeClip(new File(videos.getRoot(), "clip.mp4"), 1));
        // The slash puts the output in a subfolder that the test never creates, so ffmpeg fails to
        // write it.
        compress("no/folder");
        // A failure does not finish the screen, so completion is seen as the progress panel hiding
        // together with a toast.
        Host.waitFor(() -> view(R.id.progressview).getVisibility() == View.GONE && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Compression failed!", ShadowToast.getTextOfLatestToast());
        assertEquals(MyService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void cancelStopsFfmpegAndTheServiceRemovesTheUnfinishedFile() throws Exception {
        // A 120-second clip keeps ffmpeg busy long enough to cancel it mid-way.
        File clip = Host.makeClip(new File(videos.getRoot(), "long.mp4"), 120);
        open(clip);
        compress("cut");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric does not run a started service by itself, so the test builds MyService from
        // the intent the screen sent and delivers its start command, which stores the output path.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
        File out = new File(started.getStringExtra("outputfilepath"));
        NumberProgressBar progress = (NumberProgressBar) view(R.id.numberbar1);
        // Progress above 0 means ffmpeg has begun writing, so the partial file exists before
        // cancelling.
        Host.waitFor(() -> progress.getProgress() > 0);
        assertTrue(out.exists());

        view(R.id.cancelprogress).performClick();
        assertEquals(View.GONE, view(R.id.progressview).getVisibility());
        assertEquals(started.getComponent(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent());
        // Destroying the service while the compression is unfinished deletes the partial output.
        service.destroy();
        assertFalse(out.exists());
        // Half a second of real time lets any late callback from the killed ffmpeg reach the
        // looper; it must neither open the preview nor recreate the file.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(out.exists());
    }

    @Test
    public void backAsksBeforeLeavingAndFirstClosesTheNameDialog() throws Exception {
        open(Host.makeClip(new File(videos.getRoot(), "clip.mp4"), 1));
        view(R.id.compress).performClick();
        // The first back only hides the name panel and shows no dialog.
        screen.onBackPressed();
        assertEquals(View.GONE, view(R.id.nameview).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        // With no panel open, back asks first; the negative answer keeps the screen and the
        // positive one finishes it.
        screen.onBackPressed();
        assertEquals("You Want To Exit Without Compress?", dialogMessage());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusedStorageAccessIsAskedForAgainAndGrantedAccessOpensTheVideo() throws Exception {
        File clip = Host.makeClip(new File(videos.getRoot(), "clip.mp4"), 1);
        // With access denied the screen requests it instead of loading the video, and the request
        // gives the permission array used below.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        open(clip);
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        // The rationale flag for write access makes a double denial show the explanation dialog;
        // back then closes the screen.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        screen.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("You need to allow access to both the permissions", dialogMessage());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        open(clip);
        // The second attempt restores the grants before the granted result, after which the video
        // loads and shows the clip's 320-pixel width.
        Host.setUp(videos.getRoot());
        screen.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(getMainLooper()).idle();
        screen = controller.get();
        assertEquals("320", text(R.id.actualvideowidth));
    }
}
