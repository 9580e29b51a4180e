// Stand-in for FFmpeg for Android: declared by FFmpeg.loadBinary for a device that cannot run ffmpeg.
// Never thrown here: a missing ffmpeg program is reported through onFailure instead.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {

    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
