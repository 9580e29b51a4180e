// Stand-in for ExoPlayer 2: the player interface, its playback states and its event listener types.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {

    /** No media is prepared, or the player was released. */
    int STATE_IDLE = 1;
    /** The media is being prepared; the position does not advance. */
    int STATE_BUFFERING = 2;
    /** The media can play: with play-when-ready on, the position advances. */
    int STATE_READY = 3;
    /** The position reached the end of the media. */
    int STATE_ENDED = 4;

    /** Receives the player's events, always on the main thread. */
    interface EventListener {

        /** Called when the playback state changes (not when only play-when-ready changes). */
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);
    }

    /** An EventListener whose methods do nothing; subclasses override the ones they need. */
    abstract class DefaultEventListener implements EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }
    }

    void addListener(EventListener listener);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    long getCurrentPosition();

    void seekTo(long positionMs);

    void seekTo(int windowIndex, long positionMs);

    void release();
}
