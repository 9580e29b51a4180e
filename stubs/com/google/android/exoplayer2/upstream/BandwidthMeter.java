// Stand-in for ExoPlayer 2: estimates the bandwidth of loads. Nothing is measured here.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
