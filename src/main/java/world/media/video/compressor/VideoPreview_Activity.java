/*
 * Plays one video file named by the launching intent in an ExoPlayer view, with a seek bar and
 * clock, file size labels, and delete and share buttons. onCreate runs in a fixed order. bindViews
 * finds the views and creates the handler. loadVideoInfo reads the path, fills in the sizes and
 * total time and hooks up the touch and seek bar listeners. restoreState builds the bandwidth
 * meter and data source factory, and initPlayer, which needs both, builds and prepares the player.
 * Play and pause go through setPlayingState, which waits on the ready flag that
 * PlayerEventListener sets, and which starts or stops the progressUpdater loop through the shared
 * updatesStopped flag.
 */
package world.media.video.compressor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.DecimalFormat;

public class VideoPreview_Activity extends AppCompatActivity implements View.OnClickListener {

    private PlayerView playerView;
    private ImageView playIcon;
    private ImageView backButton;
    private TextView beforeSizeView;
    private TextView afterSizeView;
    private SeekBar seekBar;
    /**
     * durationMs holds the length in milliseconds from getVideoDuration and becomes the seek bar's
     * max, so bar progress is in milliseconds too.
     */
    private Long startPosition, durationMs;
    private Long durationSeconds;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextureView textureView;
    private ImageView deleteButton;
    private String videoPath;
    private Context context;
    private String actualPath;
    private String compressedSizeText;
    private String actualSizeText;
    private ImageView shareButton;
    private ProgressBar progressBar;
    private String logTag = getClass().getName();
    /**
     * Set by onPause only when playback was running, so onResume restarts playback in that case
     * alone.
     */
    private boolean wasPlaying = false;

    private SimpleExoPlayer player;
    /**
     * False until the first ready state; before then setPlayingState ignores requests to start.
     */
    private boolean ready;
    /**
     * Millisecond position for the next seek. It is used by the first ready state, set by seek bar
     * changes and reset to 1 when playback ends.
     */
    private int seekPosition = 1;
    /**
     * Created on the main thread in bindViews, so every posted updater run executes on the main
     * thread.
     */
    private Handler handler;
    /**
     * Refreshes the seek bar, then reposts itself with no delay while updatesStopped is false. It
     * keeps updating on each pass of the main loop until a pause or the end sets the flag. Because
     * it already runs on the main thread, runOnUiThread calls updateSeekBar at once.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            DebugLog.log(logTag, "insideupdate while loop:");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateSeekBar();

                }
            });
            if (!updatesStopped) {
                handler.postDelayed(progressUpdater, 0);
            }
        }
    };
    /**
     * Makes updateSeekBar hold the bar at 0 after playback ends; cleared when playback starts
     * again.
     */
    private boolean ended = false;
    /**
     * Checked by progressUpdater before it reposts; true ends the loop after the current run.
     */
    private boolean updatesStopped = false;

    private boolean initialized;
    private DefaultTrackSelector trackSelector;
    private TrackGroupArray trackGroups;
    private boolean playWhenReady;
    private int windowIndex;
    private long windowPosition;
    private BandwidthMeter bandwidthMeter;
    private DataSource.Factory dataSourceFactory;
    private Timeline.Window window;


    /**
     * With no saved bundle, as on a first launch, the start point defaults to window 0 at position
     * 0 with play-when-ready true.
     */
    private void restoreState(Bundle savedState) {
        playWhenReady = savedState == null ? true : savedState.getBoolean("play_when_ready");
        windowIndex = savedState == null ? 0 : savedState.getInt("window");
        windowPosition = savedState == null ? 0 : savedState.getLong("position");

        initialized = true;

        // The meter also serves as the data source factory's transfer listener and feeds the
        // adaptive track selection in initPlayer, so it must exist before initPlayer runs.
        bandwidthMeter = new DefaultBandwidthMeter();

        // Produces DataSource instances through which media data is loaded.
        dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener) bandwidthMeter);

        window = new Timeline.Window();

    }

    /**
     * Returns the duration in milliseconds. Container metadata is tried first. If it yields null,
     * including after a setDataSource failure that was only logged, MediaPlayer is used instead,
     * and 0 is returned when that cannot open the file either.
     */
    private long getVideoDuration(String inputPath) {

        MediaPlayer mp;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(inputPath);
        } catch (Exception ex) {
            DebugLog.log(logTag, "Eexception in mediametadate message: " + ex.getMessage());
        }

        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (Exception ex) {
            DebugLog.log(logTag, "Eexception in mediametadate release: " + ex.getMessage());
        }

        DebugLog.log(logTag, "inside videocompress:" + duration);
        if (duration != null) {
            // The metadata value is milliseconds as text, for example "95000" for 95 seconds; trim
            // drops any surrounding whitespace before parsing.
            return Long.parseLong(duration.trim());
        } else {
            mp = MediaPlayer.create(context, Uri.parse(inputPath));
            // Neither can read the file: its duration counts as 0.
            if (mp == null) {
                return 0;
            }
            // MediaPlayer also reports milliseconds, and it is released as soon as the value has
            // been read.
            int videoDuration = mp.getDuration();
            mp.release();
            return videoDuration;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_preview_activity);
        context = this;

        //to load admob banner
        loadAdBanner();

        //for finding initialze views
        bindViews();
        //for loading data files to activity
        loadVideoInfo();
        //for initializing player
        restoreState(savedInstanceState);
        // Must follow restoreState, which creates the bandwidth meter, data source factory and
        // start position used here.
        initPlayer();


    }

    private void loadAdBanner() {
        AdView mbanner = (AdView) findViewById(R.id.google_ad_banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mbanner.loadAd(adRequest);
    }

    private void bindViews() {
        beforeSizeView = (TextView) findViewById(R.id.befoursiz);
        afterSizeView = (TextView) findViewById(R.id.aftersize);
        playIcon = (ImageView) findViewById(R.id.videoplayicon);
        seekBar = (SeekBar) findViewById(R.id.videoseekbar);
        startTimeView = (TextView) findViewById(R.id.videostrattime);
        endTimeView = (TextView) findViewById(R.id.videoendtime);
        backButton = (ImageView) findViewById(R.id.backclick);
        textureView = (TextureView) findViewById(R.id.teextureview);
        deleteButton = (ImageView) findViewById(R.id.delete);
        shareButton = (ImageView) findViewById(R.id.share);
        progressBar = (ProgressBar) findViewById(R.id.vidoeprogressbar);

        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        handler = new Handler();

    }

    private void initPlayer() {
        playerView = (PlayerView) findViewById(R.id.player_view);
        playerView.requestFocus();

        // Adaptive selection reads the bandwidth meter built in restoreState.
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        trackGroups = null;

        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        playerView.setPlayer(player);

        player.addListener(new VideoPreview_Activity.PlayerEventListener());
        Uri uri = Uri.parse(videoPath);

        ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                .createMediaSource(uri);
        // windowIndex comes from restoreState as 0 or a saved value, so on a first launch this
        // seeks to window 0 at 0 ms.
        boolean haveStartPosition = windowIndex != -1;
        if (haveStartPosition) {
            player.seekTo(windowIndex, windowPosition);
        }
        player.prepare(mediaSource, true, false);

        DebugLog.log(logTag, "Video height:" + seekBar.getHeight());
        // Lifting a finger toggles playback. Returning true consumes every touch, so the player
        // view's own touch handling does not run.
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    DebugLog.log(logTag, "inside playview touch ");
                    if (player.getPlayWhenReady()) // pause the video
                    {
                        setPlayingState(false);
                    } else // start the video
                    {
                        setPlayingState(true);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Starting does nothing until the ready state has set ready. Pausing shows the play icon and
     * stops seek bar updates. updatesStopped is cleared in the same main-thread turn as the post, so
     * the posted updater sees it as false.
     */
    private void setPlayingState(Boolean startVideo) {
        if (startVideo) {
            if (ready == true) {
                DebugLog.log(logTag, "inside if of pause");

                player.setPlayWhenReady(true);
                handler.post(progressUpdater);
                playIcon.setVisibility(View.GONE);
                updatesStopped = false;
                ended = false;
                handler.postDelayed(progressUpdater, 0);
            }
        } else {
            DebugLog.log(logTag, "inside else of pause");

            playIcon.setVisibility(View.VISIBLE);
            updatesStopped = true;
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Accepts two launch forms: a compressvideopath extra paired with its actualvideopath
     * original, or a plain videouri. Only the first sets actualPath, and the before and after size
     * labels are shown only then.
     */
    private void loadVideoInfo() {

        if (getIntent().getExtras().getString("compressvideopath") != null) {
            videoPath = getIntent().getExtras().getString("compressvideopath");
            actualPath = getIntent().getExtras().getString("actualvideopath");
        } else if (getIntent().getExtras().getString("videouri") != null) {
            videoPath = getIntent().getExtras().getString("videouri");
        }

        if (actualPath != null) {
            DebugLog.log(logTag, "compresspath:" + videoPath + "\nactualpath:" + actualPath);

        }

        // File.length is 0 for a missing file, and formatSize shows that as "0".
        compressedSizeText = formatSize(new File(videoPath).length());


        if (actualPath != null) {
            actualSizeText = formatSize(new File(actualPath).length());

            beforeSizeView.setText(getResources().getString(R.string.befour) + " " + actualSizeText);
        } else {
            beforeSizeView.setVisibility(View.GONE);
            afterSizeView.setVisibility(View.GONE);
        }

        afterSizeView.setText(getResources().getString(R.string.after) + " " + compressedSizeText);
        textureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    DebugLog.log(logTag, "inside textureview touch ");
                    if (player.getPlayWhenReady()) // pause the video
                    {
                        setPlayingState(false);

                    } else // start the video
                    {
                        setPlayingState(true);

                    }
                }
                return true;
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                DebugLog.log(logTag, "on seekbar perogressaaaaaa onprogresschange" + progress);
                // Also fires for changes made in code, so while playing seekPosition follows the
                // position that updateSeekBar sets. After a drag it holds the last dragged value
                // in milliseconds.
                seekPosition = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                DebugLog.log(logTag, "on seekbar perogressaaaaaa starttracktouch");
                if (player != null) {
                    // Pausing stops the updater so that it does not pull the thumb back while the
                    // user drags.
                    setPlayingState(false);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                DebugLog.log(logTag, "on seekbar perogressaaaaaa stoptracktouch");
                // Seeks to the dragged position but leaves playback paused; a tap on the video
                // resumes it.
                player.seekTo(seekPosition);
            }
        });

        durationMs = getVideoDuration(videoPath);
        // The max is in milliseconds, matching the positions that updateSeekBar writes.
        seekBar.setMax(durationMs.intValue());
        startPosition = Long.parseLong("0");

        // Example: 3725000 ms gives 3725 s, so hours 1, minutes 125 / 60 = 2 and seconds 5, shown
        // as 01:02:05. 95000 ms gives 95 s, shown as 01:35. The hour field appears only for videos
        // of at least an hour, and the start label uses the same width.
        durationSeconds = (durationMs / 1000);
        int progressMinutes = (int) (durationSeconds % 3600 / 60);
        int progressSeconds = (int) (durationSeconds % 60);
        int progressHours = (int) (durationSeconds / 3600);


        if (progressHours > 0) {
            startTimeView.setText("00:00:00");


            endTimeView.setText(String.format("%02d:%02d:%02d", progressHours, progressMinutes, progressSeconds));
        } else {
            startTimeView.setText("00:00");
            endTimeView.setText(String.format("%02d:%02d", progressMinutes, progressSeconds));

        }


    }

    /**
     * Reads the progress back, which the seek bar keeps within 0..max, and formats it like the end
     * label: 83500 ms gives 83 s, shown as 01:23. Hours appear only from 3600 s on.
     */
    private void updateSeekBar() {
        if (ended) {
            seekBar.setProgress(0);
        } else {
            DebugLog.log(logTag, "inside updateseekbar:" + player.getCurrentPosition());
            seekBar.setProgress((int) player.getCurrentPosition());
            int progressTime = seekBar.getProgress();
            long seconds = (progressTime / 1000);
            int hours = (int) (seconds / 3600);
            int minutes = (int) (seconds % 3600 / 60);
            long secondsLeft = seconds % 60;

            if (hours > 0) {
                startTimeView.setText(String.format("%02d:%02d:%02d", hours, minutes, secondsLeft));
            } else {
                startTimeView.setText(String.format("%02d:%02d", minutes, secondsLeft));

            }
        }
    }

    /**
     * Picks the unit from the whole number of 1024 steps. For 1536000 bytes the log ratio is about
     * 2.05, so the group is 2, and 1536000 / 1048576 ≈ 1.46 prints with one decimal as "1.5 MB".
     * Zero or negative sizes return "0" before log10 is taken.
     */
    public static String formatSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super finishes this activity and finishAffinity closes the task's other activities, so
        // Home_Activity starts as a fresh screen.
        finishAffinity();

        startActivity(new Intent(VideoPreview_Activity.this, Home_Activity.class));
        finish();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backclick) {
            onBackPressed();
        } else if (id == R.id.delete) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("You Want To Delete This Video?");
            builder.setCancelable(true);

            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // Only the file at videoPath is removed and the original at actualPath stays;
                    // going back then leads to the home screen.
                    File fdelete = new File(videoPath);
                    if (fdelete.exists()) {
                        fdelete.delete();
                    }
                    onBackPressed();
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }

            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else if (id == R.id.share) {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            Uri videoUri = null;
            try {

                // getUriForFile needs a FileProvider registered under this package-based authority
                // and throws if none is registered or the path is not covered. In that case the
                // catch still lets the chooser open with only the text.
                String authority = context.getPackageName() + ".provider";

                String shareText = getString(R.string.app_name) + " Create By Sample Studio :  https://play.google.com/store/apps/details?id=" + getPackageName();
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                videoUri = FileProvider.getUriForFile(context, authority, new File(videoPath));
                sendIntent.putExtra(Intent.EXTRA_STREAM, videoUri);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            sendIntent.setType("video/*");
            // Lets the receiving app read the content URI without storage access of its own.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_via)));
        }

    }

    @Override
    protected void onDestroy() {
        // Pausing first stops the updater loop before release, and setting the player to null
        // makes the other null checks skip it.
        if (player != null) {
            setPlayingState(false);
            player.release();
            player = null;
        }
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        if (player != null) {
            // Only a running video is remembered, so a paused one stays paused after resume.
            if (player.getPlayWhenReady()) {
                setPlayingState(false);
                wasPlaying = true;
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (player != null && wasPlaying) {
            // setPlayingState still waits for ready, so a resume before the first ready state does
            // not start playback.
            setPlayingState(true);
            wasPlaying = false;
        }
        super.onResume();
    }

    private class PlayerEventListener extends Player.DefaultEventListener {

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Compares references, so only a new track group array replaces the stored one.
            if (trackGroups != VideoPreview_Activity.this.trackGroups) {
                trackSelector.getCurrentMappedTrackInfo();
                VideoPreview_Activity.this.trackGroups = trackGroups;
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            // The ended state resets the bar and clock, pauses, and seeks to seekPosition 1. The first
            // ready state seeks to seekPosition and sets ready, which setPlayingState needs before it
            // will start. The idle and buffering states show the progress bar.
            switch (playbackState) {
                case Player.STATE_ENDED:
                    progressBar.setVisibility(View.GONE);
                    DebugLog.log(logTag, "inside on complition listener videoview");
                    updatesStopped = true;
                    // updateSeekBar keeps the bar at 0 until setPlayingState clears this flag on
                    // the next start.
                    ended = true;
                    seekBar.setProgress(0);
                    startTimeView.setText("00:00");
                    playIcon.setVisibility(View.VISIBLE);
                    player.setPlayWhenReady(false);
                    seekPosition = 1;
                    player.seekTo(seekPosition);
                    break;


                case Player.STATE_BUFFERING:
                    progressBar.setVisibility(View.VISIBLE);


                    break;
                case Player.STATE_READY:
                    DebugLog.log(logTag, "inside state-ready");
                    // Only the first ready seeks: each seek passes through buffering to ready again.
                    if (!ready) {
                        player.seekTo(seekPosition);
                    }
                    ready = true;
                    progressBar.setVisibility(View.GONE);

                    break;
                case Player.STATE_IDLE:
                    progressBar.setVisibility(View.VISIBLE);


                    break;
                default:
                    break;
            }
        }


    }
}
