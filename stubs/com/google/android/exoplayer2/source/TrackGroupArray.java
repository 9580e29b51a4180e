// Stand-in for ExoPlayer 2: the track groups of prepared media. It holds no tracks here; the player
// hands a new one to its listeners when the tracks change.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

    public TrackGroupArray() {
    }
}
