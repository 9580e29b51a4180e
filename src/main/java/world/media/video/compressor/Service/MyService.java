package world.media.video.compressor.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;

import world.media.video.compressor.DebugLog;

/**
 * Runs beside a compression and keeps its output path. Stopped before the compression finished,
 * that is while DebugLog.compressionDone is still false, it removes the unfinished output file.
 */
public class MyService extends Service {
    private String outputFilePath;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            outputFilePath = intent.getStringExtra("outputfilepath");
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (!DebugLog.compressionDone && outputFilePath != null) {
            new File(outputFilePath).delete();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
