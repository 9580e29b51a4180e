/*
 * Drives VideoList_Activity's two tabs under Robolectric. Tests create files of chosen sizes and
 * modified times, open the screen, and wait for the tab's progress bar to vanish. They then lay
 * the screen out and read the day rows and each row's nested list of videos. The first tab groups
 * every video by day, newest day first, and opens the compressor. The second lists mp4 files under
 * the app's VideoCompressor folder, subfolders included, and opens the preview.
 */
package world.media.video.compressor;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.LocalDateTime;
import java.time.ZoneId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two tabs of the video list. */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    @Rule
    public TemporaryFolder videos = new TemporaryFolder();
    private VideoList_Activity screen;

    /**
     * setLength gives the file its size without writing data. The modified time is read in the
     * system time zone, so the day the screen groups by matches the given local time. mkdirs runs
     * first because the folder may be a new subfolder.
     */
    private static File video(File folder, String name, long size, LocalDateTime modified) throws IOException {
        File file = new File(folder, name);
        folder.mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        file.setLastModified(modified.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        return file;
    }

    private RecyclerView open(int listId, int progressId) throws Exception {
        // Host.setUp gets the temporary folder before the activity starts. The test then waits
        // until the progress view is GONE, taken as loading done. layOut is needed before the
        // RecyclerViews have child views to inspect.
        Host.setUp(videos.getRoot());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoList_Activity.class).putExtra("from", 0);
        screen = Robolectric.buildActivity(VideoList_Activity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(listId);
        View progress = screen.findViewById(progressId);
        Host.waitFor(() -> progress.getVisibility() == View.GONE);
        Host.layOut(screen);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void allVideosAreGroupedByDayNewestFirstAndOpenTheCompressor() throws Exception {
        File december = video(videos.getRoot(), "a.mp4", 1536, LocalDateTime.of(2025, 12, 24, 10, 0));
        video(videos.getRoot(), "b.mp4", 5_000_000, LocalDateTime.of(2026, 3, 5, 9, 30));
        video(videos.getRoot(), "c.mp4", 2048, LocalDateTime.of(2026, 3, 5, 18, 0));
        // Two files share one day and one sits alone on an older day, giving two day rows with the
        // newer day first.
        RecyclerView days = open(R.id.allvideolist, R.id.allfileprogressbar);

        assertEquals(2, days.getChildCount());
        assertEquals("March,05 2026", text(days.getChildAt(0), R.id.date));
        assertEquals("December,24 2025", text(days.getChildAt(1), R.id.date));
        RecyclerView march = days.getChildAt(0).findViewById(R.id.imagerecyclerview);
        // Sizes use powers of 1024: 5,000,000 bytes is about 4.77 MB, shown as 4.8 MB. 2048 is
        // exactly 2 KB, shown with no decimal, and 1536 below is 1.5 KB.
        assertEquals("4.8 MB", text(march.getChildAt(0), R.id.videosize));
        assertEquals("2 KB", text(march.getChildAt(1), R.id.videosize));
        assertEquals(View.GONE, screen.findViewById(R.id.noallvideofile).getVisibility());

        RecyclerView decemberDay = days.getChildAt(1).findViewById(R.id.imagerecyclerview);
        assertEquals("1.5 KB", text(decemberDay.getChildAt(0), R.id.videosize));
        FragmentManager fragments = screen.getSupportFragmentManager();
        Fragment all = fragments.getFragments().get(0);
        // Detaching and reattaching the fragment reloads the tab; the day must still hold two
        // items, so a reload does not add duplicates.
        fragments.beginTransaction().detach(all).commitNow();
        fragments.beginTransaction().attach(all).commitNow();
        Host.waitFor(() -> all.getView().findViewById(R.id.allfileprogressbar).getVisibility() == View.GONE);
        Host.layOut(screen);
        days = all.getView().findViewById(R.id.allvideolist);
        march = days.getChildAt(0).findViewById(R.id.imagerecyclerview);
        assertEquals(2, march.getAdapter().getItemCount());

        decemberDay = days.getChildAt(1).findViewById(R.id.imagerecyclerview);
        decemberDay.getChildAt(0).findViewById(R.id.image).performClick();
        Intent compressor = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoCompresser_Activity.class.getName(), compressor.getComponent().getClassName());
        // The compressor receives a file Uri of the clicked video under videouri, while the
        // preview tab below passes a plain path string under the same key.
        assertEquals(Uri.fromFile(december), compressor.getParcelableExtra("videouri"));
    }

    @Test
    public void noVideosShowsTheEmptyView() throws Exception {
        open(R.id.allvideolist, R.id.allfileprogressbar);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noallvideofile).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.allvideolist).getVisibility());
    }

    @Test
    public void compressedVideosListsTheAppFoldersMp4sAndOpenThePreview() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "VideoCompressor");
        File done = video(new File(folder, "old"), "done.mp4", 1536, LocalDateTime.of(2026, 1, 2, 8, 0));
        // The mp4 sits in a subfolder and a txt file sits beside it. Only the mp4 is listed, so
        // the search goes into subfolders and filters by extension.
        video(folder, "notes.txt", 10, LocalDateTime.of(2026, 1, 2, 8, 0));
        RecyclerView days = open(R.id.compressedvideolist, R.id.compressedfileprogressbar);
        TabLayout tabs = screen.findViewById(R.id.tabs);
        // Selecting the second tab shows its underline view and hides the first tab's; the screen
        // is then laid out again before its rows are read.
        tabs.getTabAt(1).select();
        assertEquals(View.VISIBLE, tabs.getTabAt(1).getCustomView().findViewById(R.id.lineview).getVisibility());
        assertEquals(View.GONE, tabs.getTabAt(0).getCustomView().findViewById(R.id.lineview).getVisibility());
        Host.layOut(screen);

        assertEquals("January,02 2026", text(days.getChildAt(0), R.id.date));
        RecyclerView day = days.getChildAt(0).findViewById(R.id.imagerecyclerview);
        assertEquals(1, day.getAdapter().getItemCount());
        day.getChildAt(0).findViewById(R.id.image).performClick();
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPreview_Activity.class.getName(), preview.getComponent().getClassName());
        assertEquals(done.getPath(), preview.getStringExtra("videouri"));
        // Opening the preview leaves the file in place.
        assertTrue(done.exists());
    }
}
