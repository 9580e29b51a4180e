/*
 * Holds shared static flags and the two tab title numbers, and writes error-level lines under one
 * fixed tag only while enabled is true.
 */
package world.media.video.compressor;

import android.util.Log;

public class DebugLog {
    private static String LOG_TAG = "video123";

    public static int allVideoTitle, homeSource;
    public static int compressVideoTitle = 1;
    private static boolean enabled = true;
    public static boolean compressionDone;

    public static void log(String title, String msg) {

       if (enabled) {
           Log.e(LOG_TAG, title + " : " + msg);
        }
    }

}
