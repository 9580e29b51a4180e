// Stand-in for FFmpeg for Android: hears how one ffmpeg command runs. Every method is empty.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    /** One line of ffmpeg's output, without its line end. */
    public void onProgress(String message) {
    }

    /** ffmpeg exited with 0; the message is its whole output. */
    public void onSuccess(String message) {
    }

    /** ffmpeg exited otherwise or could not be run; the message is its whole output. */
    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
