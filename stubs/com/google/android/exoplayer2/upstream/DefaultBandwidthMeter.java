// Stand-in for ExoPlayer 2: the default bandwidth meter, which is also a transfer listener. It measures nothing here.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {

    public DefaultBandwidthMeter() {
    }
}
