// Stand-in for ExoPlayer 2: a selection of tracks, and the factory type that track selectors take.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    /** Creates track selections. */
    interface Factory {
    }
}
