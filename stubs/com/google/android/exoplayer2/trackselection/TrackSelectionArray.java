// Stand-in for ExoPlayer 2: the selected tracks. It holds none here; the player hands a new one to
// its listeners when the tracks change.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {

    public TrackSelectionArray() {
    }
}
