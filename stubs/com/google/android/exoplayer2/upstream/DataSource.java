// Stand-in for ExoPlayer 2: reads media data, and the factory type that media sources take.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    /** Creates data sources. */
    interface Factory {
    }
}
