// Stand-in for ExoPlayer 2: a plain player with no decoding and no picture. It reads the media's
// duration through MediaMetadataRetriever and moves a position along the uptime clock while it plays,
// reporting its states to its listeners on the main thread.
package com.google.android.exoplayer2;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Play-when-ready starts off. After prepare, BUFFERING, a tracks change and READY are reported in
 * that order. The position advances only while play-when-ready is on and the state is READY. It
 * stops at the duration, where ENDED is reported once. A seek while ENDED returns the player to
 * READY. A duration that cannot be read counts as unknown: the position then advances without end.
 * Listeners hear only state changes, not changes of play-when-ready alone, and nothing after
 * release.
 */
public class SimpleExoPlayer implements Player {

    private static final long UNKNOWN_DURATION = -1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady = false;
    private long durationMs = UNKNOWN_DURATION;
    /** The position at baseTimeMs; while advancing, time since then is added to it. */
    private long basePositionMs;
    private long baseTimeMs;
    private boolean released;

    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            if (!isAdvancing()) {
                return;
            }
            if (getCurrentPosition() >= durationMs) {
                setState(STATE_ENDED);
            } else {
                scheduleEndCheck();
            }
        }
    };

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        if (!released) {
            listeners.add(listener);
        }
    }

    /**
     * Reads the duration of the source's media and turns to BUFFERING; a tracks change and READY
     * follow on the main thread. With resetPosition the position goes back to 0, dropping an
     * earlier seek; resetState does nothing here.
     */
    public void prepare(ExtractorMediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released) {
            return;
        }
        durationMs = readDurationMs(mediaSource.getUri());
        if (resetPosition) {
            moveTo(0);
        }
        setState(STATE_BUFFERING);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TrackGroupArray trackGroups = new TrackGroupArray();
                TrackSelectionArray trackSelections = new TrackSelectionArray();
                for (EventListener listener : new ArrayList<>(listeners)) {
                    listener.onTracksChanged(trackGroups, trackSelections);
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setState(STATE_READY);
            }
        });
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) {
            return;
        }
        rebase();
        this.playWhenReady = playWhenReady;
        scheduleEndCheck();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** The position in milliseconds, never past a known duration. */
    @Override
    public long getCurrentPosition() {
        long position = basePositionMs;
        if (isAdvancing()) {
            position += SystemClock.uptimeMillis() - baseTimeMs;
        }
        if (durationMs != UNKNOWN_DURATION && position > durationMs) {
            position = durationMs;
        }
        return position;
    }

    /** Moves the position. While ENDED this returns the player to READY (reported like any change). */
    @Override
    public void seekTo(long positionMs) {
        if (released) {
            return;
        }
        moveTo(positionMs);
        if (playbackState == STATE_ENDED) {
            setState(STATE_READY);
        }
        scheduleEndCheck();
    }

    /** There is only one window here, so the index is not used. */
    @Override
    public void seekTo(int windowIndex, long positionMs) {
        seekTo(positionMs);
    }

    /** Stops the player: the position holds, and listeners hear nothing more. */
    @Override
    public void release() {
        if (released) {
            return;
        }
        rebase();
        released = true;
        playbackState = STATE_IDLE;
        listeners.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }

    private boolean isAdvancing() {
        return !released && playWhenReady && playbackState == STATE_READY;
    }

    /** Fixes the current position as the new base, before anything that changes isAdvancing. */
    private void rebase() {
        basePositionMs = getCurrentPosition();
        baseTimeMs = SystemClock.uptimeMillis();
    }

    private void moveTo(long positionMs) {
        long position = Math.max(0, positionMs);
        if (durationMs != UNKNOWN_DURATION && position > durationMs) {
            position = durationMs;
        }
        basePositionMs = position;
        baseTimeMs = SystemClock.uptimeMillis();
    }

    /**
     * Changes the state and posts its report. Reports go out in the order of the changes, each
     * with the state it was made for.
     */
    private void setState(int state) {
        if (released || playbackState == state) {
            return;
        }
        rebase();
        playbackState = state;
        final int reportedState = state;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : new ArrayList<>(listeners)) {
                    listener.onPlayerStateChanged(playWhenReady, reportedState);
                }
            }
        });
        scheduleEndCheck();
    }

    /** Posts endCheck for the moment the position reaches a known duration, if it is advancing. */
    private void scheduleEndCheck() {
        mainHandler.removeCallbacks(endCheck);
        if (isAdvancing() && durationMs != UNKNOWN_DURATION) {
            long remaining = durationMs - getCurrentPosition();
            mainHandler.postDelayed(endCheck, Math.max(0, remaining));
        }
    }

    /**
     * The duration in milliseconds from METADATA_KEY_DURATION, or UNKNOWN_DURATION when it cannot
     * be read. A file Uri (or one with no scheme) is looked up by its path, any other by its text.
     */
    private static long readDurationMs(Uri uri) {
        String scheme = uri.getScheme();
        String source = scheme == null || scheme.equals("file") ? uri.getPath() : uri.toString();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(source);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? UNKNOWN_DURATION : Math.max(0, Long.parseLong(duration.trim()));
        } catch (RuntimeException e) {
            return UNKNOWN_DURATION;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing more to free
            }
        }
    }
}
