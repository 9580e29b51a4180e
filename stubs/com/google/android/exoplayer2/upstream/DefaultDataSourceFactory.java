// Stand-in for ExoPlayer 2: the default data source factory. The player stand-in reads no data
// through it, so its arguments are not used.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
    }
}
