/*
 * Callback receiving a tapped item's position, its video Uri and a key.
 */
package world.media.video.compressor.listener;

import android.net.Uri;

public interface OnVideoSelectedListener {
    void onVideoSelected(int position, Uri videoPath, int key);
}
