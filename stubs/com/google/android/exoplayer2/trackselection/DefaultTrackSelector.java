// Stand-in for ExoPlayer 2: the player's track selector. No tracks are mapped here.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
    }

    /** Always null: the player stand-in maps no tracks. */
    public MappedTrackInfo getCurrentMappedTrackInfo() {
        return null;
    }

    /** How tracks map to renderers; never filled in here. */
    public static final class MappedTrackInfo {

        private MappedTrackInfo() {
        }
    }
}
