// Stand-in for ExoPlayer 2: media read from a Uri. It only keeps the Uri, which the player reads.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource {

    private final Uri uri;

    private ExtractorMediaSource(Uri uri) {
        this.uri = uri;
    }

    /** The Uri of the media (for the player stand-in). */
    public Uri getUri() {
        return uri;
    }

    /** Creates media sources; the data source factory is not used here. */
    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri);
        }
    }
}
