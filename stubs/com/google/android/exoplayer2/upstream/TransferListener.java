// Stand-in for ExoPlayer 2: hears of data transfers. Nothing is transferred here.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
