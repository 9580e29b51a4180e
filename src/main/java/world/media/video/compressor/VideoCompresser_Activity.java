/*
 * Lets the user preview a chosen video, pick an output resolution, bitrate level and rotation, and
 * re-encode it with an ffmpeg command into the app folder on external storage. onCreate does
 * nothing else until storage permissions are granted; it then binds views, reads the source's
 * duration, bitrate, size and frame rate, loads the ffmpeg binary and builds an ExoPlayer for the
 * preview. The choices live in selectedCompression, rotationDegrees and the checked radio button
 * until the name panel's start button calls startCompression. startCompression builds the command,
 * hands it to runFfmpegCommand and starts MyService with the output path. Progress lines from
 * ffmpeg drive the percentage and size labels, and success opens the preview screen with both
 * paths, waiting while the activity is paused. Playback state is shared through progressStopped,
 * playerReady, playbackEnded and seekPosition, which the player listener, the seek bars and the
 * progressUpdater loop all read and write.
 */
package world.media.video.compressor;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Scanner;
import java.util.regex.Pattern;

import world.media.video.compressor.Service.MyService;

/**
 * Handles video player functions in the app
 * Manages user input for video compression settings
 * Provides user interface for video compression
 * Controls the entire video compression process
 * Communicates with services for background processing
 * Displays compression progress and updates UI
 */
public class VideoCompresser_Activity extends AppCompatActivity implements View.OnClickListener {


    // variables related to the video player component
    private TextureView textureView;
    private ImageView playIcon;
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private DefaultTrackSelector trackSelector;
    private TrackGroupArray trackGroups;
    /**
     * Start state for the player: restored in initPlayer from saved state, or set to play from
     * window 0 at position 0.
     */
    private boolean playWhenReady;
    private int windowIndex;
    private long playbackPosition;
    private DataSource.Factory dataSourceFactory;
    private boolean ready;
    private BandwidthMeter bandwidthMeter;

    private Uri videoUri;
    private SeekBar videoSeekBar, bitrateSeekBar;
    private FrameLayout videoFrame;
    /**
     * True while playback is paused or ended; progressUpdater stops reposting itself once it sees
     * this set.
     */
    private boolean progressStopped = false;
    /**
     * Set on the player's first STATE_READY and never cleared; setPlaying(true) has no effect
     * until then.
     */
    private boolean playerReady = false;
    /**
     * Playback position in milliseconds used for seeks; starts at 1 and returns to 1 when playback
     * ends.
     */
    private int seekPosition = 1;
    private Timeline.Window window;
    private TextView startTimeText, endTimeText;
    private RadioGroup radioGroup;
    private TextView compressButton;
    private TextView selectedBitrateText;
    private TextView bitratePercentageText;
    private Context context;
    private ProgressBar progressBar;
    private LinearLayout mainLayout;
    private TextView lowCompressButton, mediumCompressButton, highCompressButton, customCompressButton;
    private LinearLayout customView, optionView;
    private FrameLayout customViewBackFrame;
    private Handler handler;
    private ImageView backClick;
    /**
     * Output dimensions taken from the checked resolution option in startCompression.
     */
    private int newWidth, newHeight;

    private FFmpeg ffmpeg;
    private TextView originalSizeText, compressedSizeText;
    private TextView cancelProgressButton;
    private LinearLayout progressView;
    private NumberProgressBar numberProgressBar;
    private LinearLayout nameView;
    private EditText nameEditText;

    private LinearLayout cancelNameDialog, compressStartView;
    /**
     * Source file extension including its dot, reused as the extension of the output name.
     */
    private String extension;
    private ImageView rotateIcon;
    private TextView actualSizeText, actualWidthText, actualHeightText, actualBitrateText;
    // frameRate stays 30 for a source whose tracks give no frame rate.
    private int videoWidth, videoHeight, videoBitrate, targetBitrate, frameRate = 30;
    /**
     * Duration in milliseconds from the most recent readVideoMetadata call.
     */
    private Long videoDuration;
    private LinearLayout nameDialog;
    /**
     * Full output file path, set in startCompression before ffmpeg starts and passed to the
     * service and to the preview screen.
     */
    private String compressedPath;
    private boolean paused = false;
    /**
     * Set by the Yes button of the exit prompt so the next back press goes to the default
     * handling.
     */
    private boolean exitConfirmed = false;
    private final int requestCode = 1;
    /**
     * Both storage permissions are required; hasPermissions checks each one and
     * requestStoragePermission asks for both in one request.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private String tag = getClass().getName();
    private Intent serviceIntent;
    /**
     * Rotate button position from 1 to 4; the applied turn is (rotationStep - 1) * 90 degrees.
     */
    private int rotationStep = 1;
    /**
     * Turn applied to the preview views and to the ffmpeg command: 0, 90, 180 or 270.
     */
    private int rotationDegrees = 0;

    InterstitialAd interstitialAd;

    // Utility method to format file size into a human-readable string
    public static String formatSize(long size) {
        // Zero and negative sizes short-circuit to "0", which also keeps log10 from being taken of
        // a value that is not positive.
        if (size <= 0) {
            return "0";
        }

        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // digitGroups is the power of 1024 the size reaches: for 5,242,880 bytes log10 gives about
        // 6.72 and log10(1024) about 3.01, so the quotient 2.23 truncates to 2 and the unit is MB.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));

        DecimalFormat fmt = new DecimalFormat("#,##0.#");
        // Dividing by 1024 to that power and formatting with one optional decimal turns 5,242,880
        // into "5 MB" and 1,536 into "1.5 KB".
        return fmt.format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    // Utility method to update progress information based on percentage completion
    private void updateProgress(float percentage) {
        // Called from onProgress with a percentage already limited to 100; rounding maps 50.27 to
        // 50 on the numeric bar.
        numberProgressBar.setProgress(Math.round(percentage));
        // Both files are measured again on every progress line, so the new-size label grows as
        // ffmpeg writes to compressedPath, which startCompression sets before any progress can
        // arrive.
        File file = new File(videoUri.getPath());
        Long originalSize = file.length();
        originalSizeText.setText(getResources().getString(R.string.orignalsize) + " " + formatSize(originalSize));
        file = new File(compressedPath);
        Long compressedSize = file.length();
        compressedSizeText.setText(getResources().getString(R.string.newsize) + " " + formatSize(compressedSize));
    }

    // Constructor for the VideoCompresser_Activity class
    public VideoCompresser_Activity() {
    }

    // Utility method to add resolution options to the UI
    private void addResolutionOptions(int videoWidth, int videoHeight) {
        // A default option that keeps the source size is added first with id 10 and checked, so a
        // checked button exists from the start.
        DebugLog.log(tag, "radiobtn id of width:" + videoWidth + "height:" + videoHeight);
        RadioButton radioButton = new RadioButton(this);
        radioButton.setId(10);
        radioButton.setText(getResources().getString(R.string.defaultresolution));
        radioButton.setChecked(true);
        radioGroup.addView(radioButton);
        // The scale runs 0.9, 0.8 and so on down by 0.1 while it stays above 0.25, giving seven
        // scaled options ending at 0.3; floating point leaves values such as 0.7000000000000001,
        // which the int casts below truncate.
        for (double decrement = 0.9; decrement > 0.25; decrement -= 0.1) {
            radioButton = new RadioButton(this);
            // Ids are the scale times ten, truncated, running 9 down to 3, so they do not clash
            // with the default's 10.
            int radioButtonId = (int) (10.0 * decrement);
            radioButton.setId(radioButtonId);
            // Labels are width, an uppercase X, then height, each truncated: 1920x1080 at 0.5
            // gives "960X540". startCompression splits on that X, so the two must match.
            String resolution = "" + (int) (videoWidth * decrement) + "X" + (int) (videoHeight * decrement);
            radioButton.setText(resolution);
            radioGroup.addView(radioButton);
            DebugLog.log(tag, "radiobtn id of " + decrement + ":" + radioButtonId);
        }

    }

    // Utility method to hide the keyboard
    public static void hideKeyboard(Context context, View view) {
        // The keyboard is hidden for the window that holds the given view; the flag 0 adds no
        // conditions.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // Restores playback state and prepares the data source for the player
    private void initPlayer(Bundle savedInstanceState) {
        // With no saved state the preview starts at window 0, position 0 and plays once ready;
        // otherwise the values come back under the keys play_when_ready, window and position.
        if (savedInstanceState == null) {
            playWhenReady = true;
            windowIndex = 0;
            playbackPosition = 0L;
        } else {
            playWhenReady = savedInstanceState.getBoolean("play_when_ready");
            windowIndex = savedInstanceState.getInt("window");
            playbackPosition = savedInstanceState.getLong("position");
        }
        ready = true;
        // The bandwidth meter listens to transfers from the data source factory built here and
        // feeds the adaptive track selection built in initExoPlayer, so this method must run
        // before that one.
        bandwidthMeter = new DefaultBandwidthMeter();
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener) bandwidthMeter);

        window = new Timeline.Window();
    }

    // Controls video playback state (play/pause) and handles player readiness
    private void setPlaying(Boolean play) {
        // Pausing shows the play icon and sets progressStopped, which ends the progressUpdater
        // loop at its next run.
        if (!play) {
            player.setPlayWhenReady(false);
            playIcon.setVisibility(View.VISIBLE);
            progressStopped = true;
        } else {
            // A play request made before the player first reaches STATE_READY is dropped, since
            // only the player listener sets playerReady.
            if (playerReady) {
                // progressUpdater is queued on the main thread; the flags below are cleared before
                // it runs, so it sees playback as live and keeps reposting itself.
                player.setPlayWhenReady(true);
                handler.post(progressUpdater);
                playIcon.setVisibility(View.GONE);
                progressStopped = false;
                playbackEnded = false;
                handler.postDelayed(progressUpdater, 0);
            }
        }
    }

    // Retrieves video metadata such as duration, bitrate, resolution, and frame rate
    private void readVideoMetadata(String path) {
        // Used for the source video and again for the compressed output after success; each call
        // overwrites videoDuration, videoBitrate, videoWidth and videoHeight.
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        // A failing setDataSource leaves nothing to read: the screen closes with a notice.
        try {
            metaRetriever.setDataSource(path);
        } catch (Exception e) {
            DebugLog.log(tag, "Eexception in mediametadate message: " + e.getMessage());
            Toast.makeText(this, "Unable to read this video!", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Duration is in milliseconds and bitrate in bits per second, both read as metadata
        // strings and parsed here.
        videoDuration = Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        videoBitrate = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
        videoWidth = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        videoHeight = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        // release() declares IOException here, so the call has to be wrapped.
        try {
            metaRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // The frame rate is read from the track formats with a separate MediaExtractor.
        MediaExtractor extractor = new MediaExtractor();

        try {
            //this path is File path or Uri path
            extractor.setDataSource(path);
            int numTracks = extractor.getTrackCount();
            // read the frame rate from the video tracks of the file
            for (int i = 0; i < numTracks; ++i) {
                MediaFormat format = extractor.getTrackFormat(i);
                // Only video tracks count; if several carry KEY_FRAME_RATE the last one wins, and
                // with none frameRate keeps its earlier value, which is 30 on the first call.
                if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // finally releases the extractor whether or not setDataSource failed.
            extractor.release();
        }

        DebugLog.log(tag, "video Detail:\n videoDuration:" + videoDuration + "\n Videobitrate:" + videoBitrate + "\n videowidth:" + videoWidth + "\n videoheight:" + videoHeight + "\n videoframerate:" + frameRate);
    }

    // Displays a confirmation dialog with a custom message and click listener
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener) {
        // The Cancel button has no listener, so it only closes the dialog; onClickListener runs
        // only for OK.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", onClickListener)
                .setNegativeButton("Cancel", null).create().show();
    }

    private boolean playbackEnded = false;

    // Executes FFmpeg commands for video compression and updates progress
    private void runFfmpegCommand(String[] command) {

        // Results come back only through the callbacks below: onStart shows the progress panel,
        // onProgress feeds updateProgress, onSuccess or onFailure end the run, and onFinish hides
        // the panel.
        DebugLog.log("executFFmpegBinary", "inside ffmpeg");
        try {

            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {
                    DebugLog.log(tag, "Started command : ffmpeg " + command);
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setClickable(true);

                }

                @Override
                public void onSuccess(String message) {

                    // While the activity is paused, navigation is handed to previewLauncher, which
                    // checks again every 100 ms until onResume clears paused.
                    if (paused) {
                        handler.postDelayed(previewLauncher, 100);
                    } else {
                        DebugLog.compressionDone = true;
                        stopService(new Intent(VideoCompresser_Activity.this, MyService.class));
                        // Reading metadata again points the bitrate and size fields at the output
                        // file before leaving; if the file cannot be read, readVideoMetadata
                        // closes this screen itself.
                        readVideoMetadata(compressedPath);

                        DebugLog.log(tag, "inside of success ffmpeg");

                        Intent videopreviewintent = new Intent(VideoCompresser_Activity.this, VideoPreview_Activity.class);
                        videopreviewintent.putExtra("compressvideopath", compressedPath);
                        videopreviewintent.putExtra("actualvideopath", videoUri.getPath());

                        startActivity(videopreviewintent);

                        // The interstitial is shown only if the load started in onCreate has
                        // completed; otherwise it is skipped.
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }

                        // finish() follows startActivity so that going back from the preview does
                        // not return to this screen.
                        finish();
                    }

                    DebugLog.log(tag, "SUCCESS with output : " + message);
                }

                @Override
                public void onFinish() {
                    progressView.setVisibility(View.GONE);
                    DebugLog.log(tag, "Finished command : ffmpeg " + command);
                }

                @Override
                public void onProgress(String message) {
                    DebugLog.log(tag, "progress : " + message);
                    Log.d(tag, "Started command : ffmpeg " + Arrays.toString(command));
                    Log.d(tag, "progress : " + message);

                    // ffmpeg reports elapsed output time as time=HH:MM:SS.ss; the lookbehind
                    // captures only the digits, colons and dots after it.
                    Pattern timePattern = Pattern.compile("(?<=time=)[\\d:.]*");

                    String output = new Scanner(message).findWithinHorizon(timePattern, 0);
                    if (output != null) {

                        // For time=00:01:23.45 the parts are 00, 01 and 23.45, which give 0*3600 +
                        // 1*60 + 23.45 = 83.45 seconds.
                        String[] arr = output.split(":");

                        // Long division truncates the duration to whole seconds; a clip under one
                        // second gives 0 and is skipped so nothing is divided by zero.
                        if (videoDuration / 1000 != 0) {
                            // With a 166,900 ms source the divisor is 166, so 83.45 seconds yields
                            // about 50.27 percent.
                            float percentage = (Integer.parseInt(arr[0]) * 3600 + Integer.parseInt(arr[1]) * 60 + Float.parseFloat(arr[2])) / (videoDuration / 1000) * 100;

                            // Values over 100 can appear because the divisor was truncated, for
                            // example 166.5 s of output against 166 gives about 100.3; those are
                            // dropped instead of shown.
                            if (percentage <= 100) {
                                updateProgress(percentage);
                            }

                            Log.d(tag, "=======PROGRESS======== " + percentage);
                        }
                    }

                }

                @Override
                public void onFailure(String message) {
                    // Only a toast reports the failure; the user stays on this screen with the
                    // same settings.
                    DebugLog.log(tag, "FAILED with output : " + message);
                    // The service removes the unfinished output file.
                    stopService(new Intent(VideoCompresser_Activity.this, MyService.class));
                    Toast.makeText(VideoCompresser_Activity.this, "Compression failed!", Toast.LENGTH_LONG).show();

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // ignored
        }
    }

    // Initiates the video compression process using FFmpeg
    private void startCompression(String fileName) {
        // Output goes to the app folder under external storage, the same path createAppFolder
        // creates, named by the user with the source's extension appended: the name "clip" for a
        // source ending in .mp4 gives clip.mp4 there.
        String compressedFolderPath = Environment.getExternalStorageDirectory() + File.separator + context.getResources().getString(R.string.app_folder) + File.separator;

        compressedPath = compressedFolderPath + fileName + extension;

        // The checked radio button's label decides the size: the default label keeps the source
        // dimensions, and any other label is split on X, so "960X540" gives 960 by 540.
        RadioButton selectedBtn = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
        String resolution = selectedBtn.getText().toString();
        if (resolution.equals(getResources().getString(R.string.defaultresolution))) {
            newWidth = videoWidth;
            newHeight = videoHeight;
        } else {
            String[] parts = resolution.split("X");
            newWidth = Integer.parseInt(parts[0]);
            newHeight = Integer.parseInt(parts[1]);
        }
        DebugLog.log(tag, "videonewparameter: width: " + newWidth + " height: " + newHeight + " bitrate:" + targetBitrate);
        // Levels 1 to 3 keep 75, 50 and 25 percent of the source bitrate: 2,000,000 b/s becomes
        // 1,500,000, 1,000,000 or 500,000. The L suffix makes the product a long, so a large
        // bitrate times 75 does not overflow int before the division.
        switch (selectedCompression) {
            case 1:
                targetBitrate = (int) (videoBitrate * 75L / 100);
                break;
            case 2:
                targetBitrate = (int) (videoBitrate * 50L / 100);
                break;
            case 3:
                targetBitrate = (int) (videoBitrate * 25L / 100);
                break;
            // Custom subtracts the seek bar's progress, which is the amount removed: 2,000,000
            // minus 400,000 leaves 1,600,000.
            case 4:
                targetBitrate = videoBitrate - bitrateSeekBar.getProgress();
                break;
        }

        // The rotate button only stores 0, 90, 180 or 270; the modulo folds any larger value back
        // into that range.
        if (rotationDegrees >= 360) {
            rotationDegrees = rotationDegrees % 360;
        }

        String[] cmd;
        if (rotationDegrees == 0) {
            // All four commands share one layout: -y overwrites an existing output, -s sets the
            // chosen size, -r sets half the source frame rate by integer division (30 gives 15, 25
            // gives 12), libx264 with the ultrafast preset encodes at targetBitrate, and audio is
            // set to 48000 b/s, two channels and 22050 Hz.
            cmd = new String[]{"-y", "-i", videoUri.getPath(), "-s", newWidth + "x" + newHeight, "-r", "" + frameRate/2, "-vcodec", "libx264", "-preset", "ultrafast", "-b:v", "" + targetBitrate, "-b:a", "48000", "-ac", "2", "-ar", "22050", compressedPath};
            DebugLog.log(tag, "command:" + cmd);
            runFfmpegCommand(cmd);
        } else if (rotationDegrees == 90) {
            // transpose=1 turns the picture 90 degrees clockwise, matching the preview turned
            // clockwise by the rotate button.
            cmd = new String[]{"-y", "-i", videoUri.getPath(), "-s", newWidth + "x" + newHeight, "-r", "" + frameRate/2, "-vcodec", "libx264", "-preset", "ultrafast", "-b:v", "" + targetBitrate, "-b:a", "48000", "-ac", "2", "-ar", "22050", "-vf", "transpose=1", compressedPath};
            DebugLog.log(tag, "command:" + cmd);
            runFfmpegCommand(cmd);
        } else if (rotationDegrees == 180) {
            // Two clockwise quarter turns give 180 degrees.
            cmd = new String[]{"-y", "-i", videoUri.getPath(), "-s", newWidth + "x" + newHeight, "-r", "" + frameRate/2, "-vcodec", "libx264", "-preset", "ultrafast", "-b:v", "" + targetBitrate, "-b:a", "48000", "-ac", "2", "-ar", "22050", "-vf", "transpose=1,transpose=1", compressedPath};
            DebugLog.log(tag, "command:" + cmd);
            runFfmpegCommand(cmd);
        } else if (rotationDegrees == 270) {
            // transpose=2 turns 90 degrees counterclockwise, which equals the preview's 270 degree
            // clockwise turn.
            cmd = new String[]{"-y", "-i", videoUri.getPath(), "-s", newWidth + "x" + newHeight, "-r", "" + frameRate/2, "-vcodec", "libx264", "-preset", "ultrafast", "-b:v", "" + targetBitrate, "-b:a", "48000", "-ac", "2", "-ar", "22050", "-vf", "transpose=2", compressedPath};
            DebugLog.log(tag, "command:" + cmd);
            runFfmpegCommand(cmd);
        }

        // The service is started after the command is handed over and receives the output path. It
        // is stopped on success, on failure, in previewLauncher and on cancel.
        serviceIntent = new Intent(this, MyService.class);
        serviceIntent.putExtra("outputfilepath", compressedPath);
        startService(serviceIntent);
    }


    // Binds views to their corresponding UI elements
    private void bindViews() {
        // The static completion flag is cleared each time this screen builds its views, before any
        // compression can set it.
        DebugLog.compressionDone=false;
        textureView = findViewById(R.id.textureview);
        playIcon = findViewById(R.id.videoplayicon);

        videoSeekBar = findViewById(R.id.videoseekbar);
        bitrateSeekBar = findViewById(R.id.bitrateseekbar);
        videoFrame = (FrameLayout) findViewById(R.id.videoframe);

        startTimeText = (TextView) findViewById(R.id.videostrattime);
        endTimeText = (TextView) findViewById(R.id.videoendtime);

        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        compressButton = (TextView) findViewById(R.id.compress);

        selectedBitrateText = (TextView) findViewById(R.id.selectedbitrate);
        bitratePercentageText = (TextView) findViewById(R.id.bitratepercentage);

        progressBar = (ProgressBar) findViewById(R.id.vidoeprogressbar);
        mainLayout = (LinearLayout) findViewById(R.id.mainlayout);

        lowCompressButton = (TextView) findViewById(R.id.lowcompress);
        mediumCompressButton = (TextView) findViewById(R.id.mediumcompress);
        highCompressButton = (TextView) findViewById(R.id.highcompress);
        customCompressButton = (TextView) findViewById(R.id.customcompress);
        customView = (LinearLayout) findViewById(R.id.customview);
        optionView = (LinearLayout) findViewById(R.id.optionview);
        customViewBackFrame = (FrameLayout) findViewById(R.id.customviewback);

        backClick = (ImageView) findViewById(R.id.backclick);

        numberProgressBar = (NumberProgressBar) findViewById(R.id.numberbar1);
        progressView = (LinearLayout) findViewById(R.id.progressview);

        originalSizeText = (TextView) findViewById(R.id.orignalvideosize);
        compressedSizeText = (TextView) findViewById(R.id.compressvideosize);
        cancelProgressButton = (TextView) findViewById(R.id.cancelprogress);
        nameView = (LinearLayout) findViewById(R.id.nameview);
        nameEditText = (EditText) findViewById(R.id.compressvideoname);
        cancelNameDialog = (LinearLayout) findViewById(R.id.cancelnamedialog);
        compressStartView = (LinearLayout) findViewById(R.id.compressvideostart);
        rotateIcon = (ImageView) findViewById(R.id.rotate);

        actualSizeText = (TextView) findViewById(R.id.actualvideosize);
        actualWidthText = (TextView) findViewById(R.id.actualvideowidth);
        actualHeightText = (TextView) findViewById(R.id.actualvideoheight);
        actualBitrateText = (TextView) findViewById(R.id.actualvideobitrate);
        nameDialog=(LinearLayout)findViewById(R.id.namedialog);

        // The activity itself handles clicks for all these views and branches on the view id in
        // onClick.
        lowCompressButton.setOnClickListener(this);
        mediumCompressButton.setOnClickListener(this);
        highCompressButton.setOnClickListener(this);
        customCompressButton.setOnClickListener(this);
        playIcon.setOnClickListener(this);
        videoFrame.setOnClickListener(this);
        compressButton.setOnClickListener(this);
        customViewBackFrame.setOnClickListener(this);
        backClick.setOnClickListener(this);
        cancelProgressButton.setOnClickListener(this);
        cancelNameDialog.setOnClickListener(this);
        compressStartView.setOnClickListener(this);
        rotateIcon.setOnClickListener(this);
        // The handler is created on the thread running onCreate, the main thread, and runs
        // progressUpdater and previewLauncher there.
        handler = new Handler();
    }

    // Keeps the seek bar and time label in step with playback
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // This runs on the handler's main thread, so runOnUiThread executes the update at once
            // instead of queueing it.
            DebugLog.log(tag, "insideupdateeeeeeee while loop:");
            VideoCompresser_Activity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateProgressDisplay();
                }
            });

            // With no delay the runnable is queued again on every pass of the main message queue
            // until setPlaying(false) or STATE_ENDED sets progressStopped.
            if (!progressStopped) {
                handler.postDelayed(progressUpdater, 0);
            }
        }
    };

    // Reacts to player state and track changes
    private class PlayerEventListener extends Player.DefaultEventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Buffering and idle show the spinner; ready and ended hide it.
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case Player.STATE_ENDED:
                    // On completion the player is paused and moved back to 1 ms with the seek bar
                    // and start label reset; playbackEnded keeps updateProgressDisplay at zero
                    // until the next play.
                    progressBar.setVisibility(View.GONE);
                    DebugLog.log(tag, "inside on complition listener videoview");
                    progressStopped = true;
                    playbackEnded = true;
                    videoSeekBar.setProgress(0);
                    startTimeText.setText("00:00");
                    playIcon.setVisibility(View.VISIBLE);
                    player.setPlayWhenReady(false);
                    seekPosition = 1;
                    player.seekTo(seekPosition);
                    break;
                case Player.STATE_IDLE:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case Player.STATE_READY:
                    // The first transition to ready hands seekPosition to the player. Later ones
                    // (each seek passes through buffering) would seek again and again.
                    if (!playerReady) {
                        player.seekTo(seekPosition);
                    }
                    playerReady = true;
                    progressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Only a new track group array is stored; the same instance arriving again is ignored.
            if (trackGroups != VideoCompresser_Activity.this.trackGroups) {
                trackSelector.getCurrentMappedTrackInfo();
                VideoCompresser_Activity.this.trackGroups = trackGroups;
            }
        }
    }

    // Initializes the ExoPlayer for playing the video
    private void initExoPlayer() {
        // Needs initPlayer to have run, since it uses bandwidthMeter, dataSourceFactory,
        // windowIndex and playbackPosition.
        playerView = findViewById(R.id.player_view);
        playerView.requestFocus();

        trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter));
        trackGroups = null;
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        playerView.setPlayer(player);
        player.addListener(new PlayerEventListener());

        // The player is given only the path part of videoUri, parsed again as a URI with no
        // scheme.
        Uri uri = Uri.parse(videoUri.getPath());

        ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        boolean haveStartPosition = windowIndex != -1;
        if (haveStartPosition) {
            player.seekTo(windowIndex, playbackPosition);
        }
        player.prepare(mediaSource, true, false);
        DebugLog.log(tag, "Video height:" + videoSeekBar.getHeight());
    }

    // Reads the selected video from the intent and prepares the UI for it
    private void initFromIntent() {
        // Requires bindViews to have run, because the metadata and info steps write into those
        // views.
        Intent intent = getIntent();

        Bundle extras = intent.getExtras();
        // The videouri extra must be present; its string form is parsed back to a Uri whose path
        // is used for metadata, playback and the ffmpeg input.
        String videouristr = extras.get("videouri").toString();

        Uri selectedvideouri = Uri.parse(videouristr);
        videoUri = selectedvideouri;
        // The extension keeps its dot: "/x/clip.mp4" gives ".mp4", which is later appended to the
        // output name.
        extension = selectedvideouri.getPath().substring(selectedvideouri.getPath().lastIndexOf("."));
        DebugLog.log(tag, "selectedvideouri:" + selectedvideouri + "extenstion" + extension);
        readVideoMetadata(selectedvideouri.getPath());
        // readVideoMetadata calls finish() when the file cannot be read; returning here skips the
        // UI setup for a screen that is closing.
        if (isFinishing()) {
            return;
        }
        showVideoInfo();
        // Resolution options are added only for positive dimensions; otherwise the radio group
        // gets no buttons.
        if (videoWidth > 0 && videoHeight > 0) {
            addResolutionOptions(videoWidth, videoHeight);
        }

        setListeners();
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // s is the text before the change, so the alert appears whenever text already 27
                // or more characters long is edited; the edit itself still goes through.
                if (s.length() >= 27) {

                    new AlertDialog.Builder(VideoCompresser_Activity.this).setTitle("Character limit exceeded").setMessage("Input cannot exceed more than 23 characters.").setPositiveButton(android.R.string.ok, null).show();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void setListeners() {
        // Lifting a finger on the video surface toggles play and pause, and returning true
        // consumes every touch event on it.
        textureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setPlaying(player.getPlayWhenReady() ? false : true);
                }
                return true;
            }
        });
        bitrateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // progress is the bitrate removed, in b/s: with a 2,000,000 b/s source and
                // progress 400,000 the labels show 1,600,000 and 20%. Multiplying by 100L keeps
                // the product in long range.
                int percentage = (int) (progress * 100L / videoBitrate);
                DebugLog.log(tag, "bitrateseekbarchnage:" + progress);
                selectedBitrateText.setText(getResources().getString(R.string.bitratepersecond) + (videoBitrate - progress));
                bitratePercentageText.setText(percentage + "%");
                // targetBitrate holds the removed amount here; startCompression sets it again for
                // every level before use.
                targetBitrate = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                DebugLog.log(tag, "on seekbar perogressaaaaaa onprogresschange" + progress);
                // Fires for drags and also for the programmatic updates from
                // updateProgressDisplay, so seekPosition follows playback in milliseconds as well
                // as the user's thumb.
                seekPosition = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                DebugLog.log(tag, "on seekbar perogressaaaaaa starttracktouch");
                // Grabbing the thumb pauses playback, which also stops progressUpdater so it
                // cannot move the thumb back during the drag.
                if (player != null) {
                    setPlaying(false);
                }

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                DebugLog.log(tag, "on seekbar perogressaaaaaa stoptracktouch");
                // Releasing seeks to the dragged position; playback stays paused until the user
                // starts it again.
                player.seekTo(seekPosition);
            }
        });
        nameView.setOnClickListener(this);
        nameDialog.setOnClickListener(this);
    }


    /**
     * Navigation for a compression that finished while paused: it reposts itself every 100 ms
     * until onResume clears paused, then does what onSuccess does apart from reading metadata
     * again and showing the ad.
     */
    Runnable previewLauncher = new Runnable() {
        @Override
        public void run() {
            if (paused) {
                handler.postDelayed(previewLauncher, 100);
            } else {
                DebugLog.compressionDone = true;
                stopService(new Intent(VideoCompresser_Activity.this, MyService.class));


                DebugLog.log(tag, "inside of run1");
                Intent videopreviewintent = new Intent(VideoCompresser_Activity.this, VideoPreview_Activity.class);
                videopreviewintent.putExtra("compressvideopath", compressedPath);
                videopreviewintent.putExtra("actualvideopath", videoUri.getPath());

                startActivity(videopreviewintent);

                finish();
            }
        }
    };

    // Returns true if the app has been granted all needed permissions
    private boolean hasPermissions() {
        // Returns false at the first permission not granted, so true means every entry in
        // permissions is granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Request needed permissions
     */
    private void requestStoragePermission() {
        // Runtime requests exist only from API 23; the answer arrives in
        // onRequestPermissionsResult under requestCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, requestCode);
        }
    }

    // Creates the application folder in the external storage if it doesn't exist
    private void createAppFolder() {
        // mkdirs also creates missing parent directories; an existing folder is left as it is.
        String appdirpath = Environment.getExternalStorageDirectory() + File.separator + context.getResources().getString(R.string.app_folder);
        if (!new File(appdirpath).exists()) {
            new File(appdirpath).mkdirs();
        }
    }

    // Updates UI with video information such as duration, resolution, and file size
    private void showVideoInfo() {
        int hours, minutes, seconds;
        // Duration is split into whole hours, minutes and seconds: 3,725,000 ms is 3725 s and
        // shows as 01:02:05, while 95,000 ms shows as 01:35 because the hour field is left out
        // when it is zero.
        long second = videoDuration / 1000;
        hours = (int) (second / 3600);
        minutes = (int) ((second % 3600) / 60);
        seconds = (int) (second % 60);

        if (hours > 0) {
            startTimeText.setText("00:00:00");
            endTimeText.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
        } else {
            startTimeText.setText("00:00");
            endTimeText.setText(String.format("%02d:%02d", minutes, seconds));
        }
        // The playback seek bar counts milliseconds, matching player.getCurrentPosition() in
        // updateProgressDisplay.
        videoSeekBar.setMax(videoDuration.intValue());
        // The custom range always leaves at least 5 percent of the bitrate and starts with 20
        // percent removed, the label showing the 80 percent kept: for 2,000,000 b/s the max is
        // 1,900,000, the progress 400,000 and the label 1,600,000. The listener is attached later
        // in setListeners, so this first value does not fire it.
        bitrateSeekBar.setMax((int) (videoBitrate * 95L / 100));
        bitrateSeekBar.setProgress((int) (videoBitrate - videoBitrate * 80L / 100));
        selectedBitrateText.setText(getResources().getString(R.string.bitratepersecond) + videoBitrate * 80L / 100);
        targetBitrate = videoBitrate;
        File file = new File(videoUri.getPath());
        Long size = file.length();
        actualSizeText.setText(formatSize(size));
        actualWidthText.setText("" + videoWidth);
        actualHeightText.setText("" + videoHeight);
        actualBitrateText.setText("" + videoBitrate);
    }

    // Updates the progress display during video playback
    private void updateProgressDisplay() {
        // After STATE_ENDED the bar stays at zero; otherwise it follows the player's position in
        // milliseconds, and the start label shows hours only when nonzero, so 65,000 ms reads
        // 01:05.
        if (playbackEnded == true) {
            videoSeekBar.setProgress(0);
        } else {
            videoSeekBar.setProgress((int) player.getCurrentPosition());

            long second = videoSeekBar.getProgress() / 1000;
            int hours, minutes, seconds;
            hours = (int) (second / 3600);
            minutes = (int) ((second % 3600) / 60);
            seconds = (int) (second % 60);

            if (hours > 0) {
                startTimeText.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
            } else {
                startTimeText.setText(String.format("%02d:%02d", minutes, seconds));
            }
        }
    }

    // Loads the FFmpeg binary
    private void loadFfmpeg() {

        try {

            // The FFmpeg instance is fetched once and kept in the field for runFfmpegCommand and
            // the cancel button.
            if (ffmpeg == null) {
                Log.d(tag, "ffmpeg : null");
                ffmpeg = FFmpeg.getInstance(this);
            }

            // The binary loads asynchronously; failure is ignored, so the user gets no message
            // when it cannot be loaded.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess() {
                    Log.d(tag, "ffmpeg : correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // ignored
        } catch (Exception e) {
            Log.d(tag, "EXception not supported : " + e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_compresser_activity);
        context = this;


        // The interstitial starts loading at once, regardless of permissions, so it may be ready
        // by the time a compression succeeds.
        interstitialAd = new InterstitialAd(this);

// set the ad unit ID
        interstitialAd.setAdUnitId(getString(R.string.google_intrestial));


// Load ads into Interstitial Ads
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // Without permissions nothing else is set up here. Views, player and ffmpeg are only
        // initialised when every listed permission is granted, here or once the request is.
        if (!hasPermissions()) {
            requestStoragePermission();
        } else {
            // Order matters: views come first because initFromIntent fills them, and initPlayer
            // precedes initExoPlayer for the data source and bandwidth meter. loadFfmpeg and the
            // player steps still run after initFromIntent has closed an unreadable video.
            createAppFolder();
            bindViews();
            initFromIntent();
            loadFfmpeg();
            initPlayer(savedInstanceState);
            initExoPlayer();
        }

    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(code, permissions, grantResults);
        // Only answers to this activity's own request code are handled.
        switch (code) {
            case requestCode:
                for (int grantResult : grantResults) {
                    // For a denied permission on API 23 and above, a dialog offers to ask again
                    // when the system allows a rationale for WRITE_EXTERNAL_STORAGE, and the break
                    // leaves the loop so the dialog is shown once. When no rationale is allowed,
                    // nothing is shown and the screen stays unbuilt.
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showConfirmDialog("You need to allow access to both the permissions", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestStoragePermission();
                                    }
                                });
                                break;
                            }
                        }
                    }
                }
                // Once access is granted, the screen is built anew with the video.
                if (hasPermissions()) {
                    recreate();
                }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lowcompress:


                // Each fixed level sets selectedCompression and repaints all four buttons so only
                // the chosen one has the filled background and white text.
                selectedCompression = 1;
                lowCompressButton.setBackgroundResource(R.drawable.curvebgblock);
                mediumCompressButton.setBackgroundResource(R.drawable.curvedbordertransparant);
                highCompressButton.setBackgroundResource(R.drawable.curvedbordertransparant);
                customCompressButton.setBackgroundResource(R.drawable.curvedbordertransparant);

                lowCompressButton.setTextColor(getResources().getColor(R.color.white));
                mediumCompressButton.setTextColor(getResources().getColor(R.color.black));
                highCompressButton.setTextColor(getResources().getColor(R.color.black));
                customCompressButton.setTextColor(getResources().getColor(R.color.black));
                break;
            case R.id.mediumcompress:

                selectedCompression = 2;

                lowCompressButton.setBackgroundResource(R.drawable.curvedbordertransparant);
                mediumCompressButton.setBackgroundResource(R.drawable.curvebgblock);
                highCompressButton.setBackgroundResource(R.drawable.curvedbordertransparant);
                customCompressButton.setBackgroundResource(R.drawable.curvedbordertransparant);

                lowCompressButton.setTextColor(getResources().getColor(R.color.black));
                mediumCompressButton.setTextColor(getResources().getColor(R.color.white));
                highCompressButton.setTextColor(getResources().getColor(R.color.black));
                customCompressButton.setTextColor(getResources().getColor(R.color.black));
                break;
            case R.id.highcompress:

                selectedCompression = 3;

                lowCompressButton.setBackgroundResource(R.drawable.curvedbordertransparant);
                mediumCompressButton.setBackgroundResource(R.drawable.curvedbordertransparant);
                highCompressButton.setBackgroundResource(R.drawable.curvebgblock);
                customCompressButton.setBackgroundResource(R.drawable.curvedbordertransparant);

                lowCompressButton.setTextColor(getResources().getColor(R.color.black));
                mediumCompressButton.setTextColor(getResources().getColor(R.color.black));
                highCompressButton.setTextColor(getResources().getColor(R.color.white));
                customCompressButton.setTextColor(getResources().getColor(R.color.black));
                break;
            case R.id.customcompress:
                // Choosing custom sets targetBitrate to 20 percent of the source bitrate, matching
                // the seek bar's starting progress, and swaps the options panel for the seek bar
                // panel.
                targetBitrate = (int) (videoBitrate - videoBitrate * 80L / 100);
                selectedCompression = 4;
                optionView.setVisibility(View.GONE);
                customView.setVisibility(View.VISIBLE);

                lowCompressButton.setBackgroundResource(R.drawable.curvedbordertransparant);
                mediumCompressButton.setBackgroundResource(R.drawable.curvedbordertransparant);
                highCompressButton.setBackgroundResource(R.drawable.curvedbordertransparant);
                customCompressButton.setBackgroundResource(R.drawable.curvebgblock);

                lowCompressButton.setTextColor(getResources().getColor(R.color.black));
                mediumCompressButton.setTextColor(getResources().getColor(R.color.black));
                highCompressButton.setTextColor(getResources().getColor(R.color.black));
                customCompressButton.setTextColor(getResources().getColor(R.color.white));
                break;
            case R.id.backclick:
                onBackPressed();
                break;
            case R.id.customviewback:
                // Returning from the custom panel keeps selectedCompression at 4 and the custom
                // button filled, so the seek bar value still applies.
                optionView.setVisibility(View.VISIBLE);
                customView.setVisibility(View.GONE);

                lowCompressButton.setBackgroundResource(R.drawable.curvedbordertransparant);
                mediumCompressButton.setBackgroundResource(R.drawable.curvedbordertransparant);
                highCompressButton.setBackgroundResource(R.drawable.curvedbordertransparant);
                customCompressButton.setBackgroundResource(R.drawable.curvebgblock);
                break;

            case R.id.videoplayicon:
                DebugLog.log(tag, "inside videoframeclick");

                // The play icon only starts playback; while the player is already playing, the
                // click does nothing.
                if (!player.getPlayWhenReady())
                    setPlaying(player.getPlayWhenReady() ? false : true);
                break;

            case R.id.compress:
                DebugLog.log(tag, "inside cmpressclick");
                // Playback pauses and the name panel opens, filled with the prefix resource and a
                // timestamp of year, month, day, 12-hour clock hour, minute and second digits,
                // which the user may edit before starting.
                setPlaying(false);
                nameView.setVisibility(View.VISIBLE);
                nameView.setClickable(true);

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
                String date = dateFormat.format(new Date());
                String filename = getResources().getString(R.string.compressprefix) + date;
                nameEditText.setText(filename);
                break;

            case R.id.videoframe:
                DebugLog.log(tag, "inside videoframeclick");
                setPlaying(player.getPlayWhenReady() ? false : true);
                break;

            case R.id.cancelprogress:
                // Cancelling kills the running ffmpeg process and hides the panel, and stopping
                // MyService ends the background work started with the command.
                ffmpeg.killRunningProcesses();
                progressView.setVisibility(View.GONE);

                stopService(new Intent(VideoCompresser_Activity.this, MyService.class));

                break;

            case R.id.cancelnamedialog:
                nameView.setVisibility(View.GONE);
                hideKeyboard(this, nameEditText);

                break;


            case R.id.compressvideostart:
                hideKeyboard(this, nameEditText);
                String fileName = nameEditText.getText().toString();
                DebugLog.log(tag, "compressvideoname:" + fileName);
                // An empty name leaves the panel open with an error on the field; any other name
                // starts compression, and an existing file of that name is overwritten because the
                // command passes -y.
                if (fileName.length() > 0) {
                    nameView.setVisibility(View.GONE);
                    startCompression(fileName);

                } else {
                    nameEditText.setError("Set video Name!");

                }

                break;
            case R.id.namedialog:
                // Clicks on the dialog box are consumed here and only logged, so they do not close
                // the panel the way clicks on nameview do.
                DebugLog.log(tag, "inside namedialog onTouch listener");

                break;

            case R.id.nameview:
                DebugLog.log(tag, "inside nameview onTouch listener");
                nameView.setVisibility(View.GONE);
                hideKeyboard(this, nameEditText);


                break;

            case R.id.rotate:
                // rotationStep cycles 1, 2, 3, 4, 1 and the preview turns by step*90-90, so
                // successive clicks from the start give 90, 180, 270 and back to 0 degrees;
                // rotationDegrees keeps that turn for the ffmpeg command.
                if (rotationStep > 3) rotationStep = 1;
                else rotationStep = rotationStep + 1;
                rotateIcon.setRotation(rotationStep * 90);
                int degrees = rotationStep * 90 - 90;
                textureView.setRotation(degrees);
                playerView.setRotation(degrees);
                rotationDegrees = degrees;

        }


    }

    /**
     * Compression level from the buttons: 1, 2 and 3 keep 75, 50 and 25 percent of the bitrate,
     * and 4 uses the custom seek bar. Defaults to 1.
     */
    private int selectedCompression = 1;


    @Override
    protected void onDestroy() {
        // The player is paused first so progressUpdater stops, then released and set to null so
        // later null checks skip it.
        if (player != null) {
            setPlaying(false);
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // paused is set only when playback was running at pause time; it marks both that playback
        // should resume and, for onSuccess and previewLauncher, that navigation must wait.
        if (player != null && player.getPlayWhenReady()) {
            setPlaying(false);
            paused = true;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Resuming restarts playback and clears paused, which lets a waiting previewLauncher
        // proceed on its next 100 ms check.
        if (player != null && paused) {
            setPlaying(true);
            paused = false;
        }
        super.onResume();
    }

    // Closes the name dialog, or asks before leaving without compressing
    @Override
    public void onBackPressed() {
        // The Yes button sets exitConfirmed and calls back in, which then reaches the default back
        // handling. So does a screen left unbuilt for want of storage access.
        if (exitConfirmed || nameView == null) {
            super.onBackPressed();
        } else {
            // An open name panel is closed first; the exit prompt appears only when neither the
            // name panel nor the progress panel is showing, so back does nothing while compression
            // runs.
            if (nameView.getVisibility() == View.VISIBLE) {
                nameView.setVisibility(View.GONE);
                hideKeyboard(this, nameEditText);
            } else if (progressView.getVisibility() == View.GONE && nameView.getVisibility() == View.GONE) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("You Want To Exit Without Compress?");
                builder.setCancelable(true);
                builder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                exitConfirmed = true;
                                onBackPressed();
                            }
                        });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // No clears the flag and keeps the user on this screen.
                        exitConfirmed = false;
                    }
                });
                builder.create().show();
            }
        }
    }


}
