// Stand-in for FFmpeg for Android: hears whether the ffmpeg program can be run. Both methods are empty.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onSuccess() {
    }

    public void onFailure() {
    }
}
