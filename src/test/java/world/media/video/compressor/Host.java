/*
 * The host's part of the Android device that Robolectric stands in for: storage access granted
 * as a user would grant it, a media store listing the videos of one folder, media metadata read
 * from the real files through Debian's ffprobe, and the publisher's apps-front server (stand-in in
 * stubs/appsfront) whose host name a hosts file (-Djdk.net.hosts.file) points at this machine.
 * Used by AppLauncher and by the tests (call setUp in @Before, stopAppsFront in @After).
 * The two shadows are registered for every run in src/test/resources/robolectric.properties.
 */
package world.media.video.compressor;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import appsfront.AppsFrontServer;

public final class Host {

    private static AppsFrontServer appsFront;

    private Host() {
    }

    /** Grants storage access and makes the media store list the videos in {@code videosFolder}. */
    public static void setUp(File videosFolder) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new VideoStore(videosFolder));
    }

    /** Serves {@code data} (the apps-front JSON) at AppsFrontServer.URL; replaces a running one. */
    public static AppsFrontServer startAppsFront(File data) throws IOException {
        stopAppsFront();
        appsFront = AppsFrontServer.start(data);
        return appsFront;
    }

    public static void stopAppsFront() {
        if (appsFront != null) {
            appsFront.stop();
            appsFront = null;
        }
    }

    /** The apps shipped in src/test/resources/appsfront.json. */
    public static File defaultAppsData() {
        try {
            return new File(Host.class.getResource("/appsfront.json").toURI());
        } catch (Exception e) {
            return new File("src/test/resources/appsfront.json");
        }
    }

    /** Writes an H.264/AAC test clip with Debian's ffmpeg (320x240, 30 fps). */
    public static File makeClip(File out, int seconds) throws IOException, InterruptedException {
        return makeClip(out, seconds, "testsrc=size=320x240:rate=30");
    }

    /** Writes an H.264/AAC test clip of the given lavfi picture source. */
    public static File makeClip(File out, int seconds, String picture) throws IOException, InterruptedException {
        out.getAbsoluteFile().getParentFile().mkdirs();
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y",
                "-f", "lavfi", "-i", picture,
                "-f", "lavfi", "-i", "sine=frequency=440",
                "-t", String.valueOf(seconds), "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac",
                out.getAbsolutePath()).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("ffmpeg failed: " + output);
        }
        return out;
    }

    /** Runs the main looper's due tasks until the condition holds, for at most 30 s of real time. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Moves the clock on and runs the main thread's tasks one at a time: playback reposts its updater. */
    public static void play(long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** Measures and lays out the activity's views at the screen's size, as a frame would. */
    public static void layOut(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    /** ffprobe's answer for a file: "format.duration", "streams.stream.0.codec_type", …; null if unreadable. */
    static Map<String, String> probe(String path) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration,bit_rate:stream=codec_type,codec_name,width,height,avg_frame_rate",
                    "-of", "flat", path).redirectErrorStream(true).start();
            String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                return null;
            }
            Map<String, String> values = new LinkedHashMap<>();
            for (String line : output.split("\n")) {
                int eq = line.indexOf('=');
                if (eq > 0) {
                    values.put(line.substring(0, eq), line.substring(eq + 1).trim().replace("\"", ""));
                }
            }
            return values;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /** The probed streams in order, each as its own field map ("codec_type", "width", …). */
    static List<Map<String, String>> streams(Map<String, String> probed) {
        Map<Integer, Map<String, String>> byIndex = new TreeMap<>();
        for (Map.Entry<String, String> e : probed.entrySet()) {
            String[] parts = e.getKey().split("\\.");
            if (parts.length == 4 && parts[0].equals("streams")) {
                byIndex.computeIfAbsent(Integer.parseInt(parts[2]), k -> new LinkedHashMap<>())
                        .put(parts[3], e.getValue());
            }
        }
        return new ArrayList<>(byIndex.values());
    }

    static boolean isNumber(String s) {
        return s != null && s.matches("[0-9]+(\\.[0-9]+)?");
    }

    /**
     * Retriever that reads the real file: probes it and registers its metadata for that path. Like
     * the device's, it refuses a file that it can't read.
     */
    @Implements(MediaMetadataRetriever.class)
    public static class ProbedMetadataRetriever extends ShadowMediaMetadataRetriever {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            Map<String, String> probed = probe(path);
            if (probed == null) {
                throw new IllegalArgumentException("setDataSource failed: " + path);
            } else {
                String duration = probed.get("format.duration");
                if (isNumber(duration)) {
                    addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                            String.valueOf(Math.round(Double.parseDouble(duration) * 1000)));
                }
                String bitrate = probed.get("format.bit_rate");
                if (isNumber(bitrate)) {
                    addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, bitrate);
                }
                for (Map<String, String> stream : streams(probed)) {
                    if ("video".equals(stream.get("codec_type")) && isNumber(stream.get("width"))) {
                        addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, stream.get("width"));
                        addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, stream.get("height"));
                        break;
                    }
                }
            }
            super.setDataSource(path);
        }
    }

    /** Extractor that reads the real file's tracks (mime, size and integer frame rate for video). */
    @Implements(MediaExtractor.class)
    public static class ProbedMediaExtractor extends ShadowMediaExtractor {
        private List<MediaFormat> formats;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            Map<String, String> probed = probe(path);
            formats = null;
            if (probed != null) {
                formats = new ArrayList<>();
                for (Map<String, String> stream : streams(probed)) {
                    formats.add(format(stream));
                }
            }
            super.setDataSource(path);
        }

        private static MediaFormat format(Map<String, String> stream) {
            String type = stream.get("codec_type");
            String codec = stream.get("codec_name");
            String mime;
            if ("h264".equals(codec)) {
                mime = MediaFormat.MIMETYPE_VIDEO_AVC;
            } else if ("aac".equals(codec)) {
                mime = MediaFormat.MIMETYPE_AUDIO_AAC;
            } else {
                mime = type + "/" + codec;
            }
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, mime);
            if ("video".equals(type)) {
                if (isNumber(stream.get("width")) && isNumber(stream.get("height"))) {
                    format.setInteger(MediaFormat.KEY_WIDTH, Integer.parseInt(stream.get("width")));
                    format.setInteger(MediaFormat.KEY_HEIGHT, Integer.parseInt(stream.get("height")));
                }
                String[] rate = String.valueOf(stream.get("avg_frame_rate")).split("/");
                if (rate.length == 2 && isNumber(rate[0]) && isNumber(rate[1]) && Double.parseDouble(rate[1]) > 0) {
                    format.setInteger(MediaFormat.KEY_FRAME_RATE,
                            (int) Math.round(Double.parseDouble(rate[0]) / Double.parseDouble(rate[1])));
                }
            }
            return format;
        }

        @Implementation
        @Override
        protected int getTrackCount() {
            return formats != null ? formats.size() : super.getTrackCount();
        }

        @Implementation
        @Override
        protected MediaFormat getTrackFormat(int index) {
            return formats != null ? formats.get(index) : super.getTrackFormat(index);
        }
    }

    /** The media store: every video file in one folder, by its absolute path (column DATA). */
    public static class VideoStore extends ContentProvider {
        private static final List<String> VIDEO_EXTENSIONS =
                Arrays.asList("mp4", "3gp", "mkv", "webm", "mov", "avi", "m4v", "ts");
        private final File folder;

        public VideoStore(File folder) {
            this.folder = folder;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                            String sortOrder) {
            String[] columns = projection != null ? projection
                    : new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA};
            MatrixCursor cursor = new MatrixCursor(columns);
            File[] files = folder == null || !uri.getPath().contains("/video/") ? null : folder.listFiles();
            if (files == null) {
                return cursor;
            }
            Arrays.sort(files);
            long id = 0;
            for (File file : files) {
                String name = file.getName().toLowerCase(Locale.ROOT);
                String ext = name.substring(name.lastIndexOf('.') + 1);
                if (!file.isFile() || !VIDEO_EXTENSIONS.contains(ext)) {
                    continue;
                }
                id++;
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    if (MediaStore.Video.Media.DATA.equals(columns[i])) {
                        row[i] = file.getAbsolutePath();
                    } else if (MediaStore.Video.Media._ID.equals(columns[i])) {
                        row[i] = id;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
