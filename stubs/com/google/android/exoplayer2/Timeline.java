// Stand-in for ExoPlayer 2: a timeline of media windows. Only its Window holder is used, and it holds nothing here.
package com.google.android.exoplayer2;

public abstract class Timeline {

    /** Information about one window of a timeline; nothing is filled in here. */
    public static final class Window {

        public Window() {
        }
    }
}
