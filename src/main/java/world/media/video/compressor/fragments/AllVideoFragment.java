/*
 * Shows every video the media store lists for external storage, grouped by the day each file was
 * last modified, and opens the compressor for a tapped one. onCreateView inflates the layout,
 * takes its context, binds the views and starts AllVideoLoadTask. The task hides the list behind a
 * progress bar and fills videoFiles and videosByDate on a worker thread. Back on the main thread
 * it either builds a DateGroupAdapter over the map or shows the empty message. Those two fields
 * are the state that the background and main-thread steps share.
 */
package world.media.video.compressor.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import world.media.video.compressor.DebugLog;
import world.media.video.compressor.R;
import world.media.video.compressor.VideoCompresser_Activity;
import world.media.video.compressor.VideoList_Activity;
import world.media.video.compressor.VideoPreview_Activity;
import world.media.video.compressor.adapter.DateGroupAdapter;
import world.media.video.compressor.adapter.VideoEntry;

public class AllVideoFragment extends Fragment {
    private ProgressBar allVideoProgressBar;
    private Context context;
    private DateGroupAdapter adapter;
    private TextView emptyView;
    /**
     * Prefix lengths of the 14-digit yyyyMMddHHmmss stamp: 8 keeps yyyyMMdd, 6 keeps yyyyMM and 4
     * keeps yyyy, so the value passed to groupVideosByDate picks day, month or year groups.
     */
    private final int dayLength = 8, monthLength = 6, yearLength = 4;//taken for separating year month and day for grouping the video
    private RecyclerView videoList;
    private ArrayList<File> videoFiles = new ArrayList<>();
    /**
     * A TreeMap keeps the numeric keys ascending; since the digits run from year down to day,
     * ascending numbers also run from oldest to newest.
     */
    private Map<Long, ArrayList<VideoEntry>> videosByDate = new TreeMap<>();
    private String tag = this.getClass().getName();
    private void findViews(View v) {
        allVideoProgressBar = (ProgressBar) v.findViewById(R.id.allfileprogressbar);
        videoList = (RecyclerView) v.findViewById(R.id.allvideolist);
        emptyView = (TextView) v.findViewById(R.id.noallvideofile);
    }

    private void setupRecyclerView(RecyclerView videoList, Map<Long, ArrayList<VideoEntry>> videosByDate, int key) {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                // Width of the LayoutParams. This can be MATCH_PARENT, WRAP_CONTENT or a fixed size in pixels
                RecyclerView.LayoutParams.MATCH_PARENT,
                // Height of the LayoutParams. This can be MATCH_PARENT, WRAP_CONTENT or a fixed size in pixels
                RecyclerView.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(
                0,  // left
                0,  // top
                0,  // right
                0   // bottom
        );
        layoutManager.requestLayout();

        videoList.setLayoutManager(layoutManager);
        adapter = new DateGroupAdapter(context, videosByDate,key);
        // key1 equal to DebugLog.allVideoTitle opens VideoCompresser_Activity with the Uri itself
        // in the "videouri" extra; any other value opens VideoPreview_Activity with the Uri's path
        // string under the same extra name.
        adapter.setListener((position, videoPath, key1) -> {
            if (key1 == DebugLog.allVideoTitle) {
                DebugLog.log(tag, "selected video:" + position + "path:" + videoPath + "keytype:" + key1);
                Intent intent = new Intent(context, VideoCompresser_Activity.class);
                intent.putExtra("videouri", videoPath);
                startActivity(intent);
                // Positions 0, 3, 6 and so on give position % 3 == 0, so roughly one tap in three
                // also calls for an interstitial ad.
                if (position % 3 == 0)
                    VideoList_Activity.showInterstitialAd();
            } else {
                DebugLog.log(tag, "selected video:" + position + "path:" + videoPath);
                // play video file
                Intent intent = new Intent(context, VideoPreview_Activity.class);
                intent.putExtra("videouri", videoPath.getPath());
                startActivity(intent);
                if (position % 3 == 0)
                    VideoList_Activity.showInterstitialAd();
            }
        });
        videoList.setAdapter(adapter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.allvideofile_fragment, container, false);
        context = view.getContext();
        findViews(view);
        new AllVideoLoadTask().execute();
        return view;
    }


    /**
     * Formats each file's last-modified time as yyyyMMddHHmmss and parses its first key digits as
     * the map key. It then appends an entry with the full stamp and absolute path to that key's
     * list, creating the list the first time a key appears. With key 8, the stamps of two files
     * changed at different hours of one day differ only after the eighth digit, so both share one
     * yyyyMMdd key. Within a group, entries keep the input list's order.
     */
    private void groupVideosByDate(ArrayList<File> videos, Map<Long, ArrayList<VideoEntry>> videosByDate, int key) {
        DebugLog.log(tag, "arraysize:" + videos.size());
        for (int i = 0; i < videos.size(); i++) {
            File vid = new File(videos.get(i).getAbsolutePath());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Long videoDate = Long.parseLong(formatter.format(vid.lastModified()).substring(0, key));
            ArrayList<VideoEntry> vidsForCurrDate = videosByDate.get(videoDate);
            if (vidsForCurrDate == null) {
                vidsForCurrDate = new ArrayList<>();
                videosByDate.put(videoDate, vidsForCurrDate);
            }
            vidsForCurrDate.add(new VideoEntry(formatter.format(vid.lastModified()), vid.getAbsolutePath()));
        }
    }


    /**
     * Runs the query and grouping off the main thread; AsyncTask calls onPreExecute and
     * onPostExecute on the main thread, so only those two touch views.
     */
    private class AllVideoLoadTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            videoList.setVisibility(View.GONE);
            allVideoProgressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(String... strings) {
            // This fills videoFiles from the media store, then builds the day groups that the
            // adapter shows. Fresh containers on each run keep a reload from listing the same
            // files twice.
            videoFiles = new ArrayList<>();
            videosByDate = new TreeMap<>();
            queryMediaStore(Environment.getExternalStorageDirectory(), videoFiles);
            groupVideosByDate(videoFiles, videosByDate, dayLength);
            return null;
        }

        /**
         * An empty list hides both the list and the progress bar and shows the empty text;
         * otherwise a new adapter is built over the freshly grouped map, replacing any earlier
         * one.
         */
        protected void onPostExecute(Void result) {
            if(videoFiles.size()>0){
                DebugLog.log(tag,"inside if of onPostexecution:"+videoFiles.size());
                setupRecyclerView(videoList, videosByDate, DebugLog.allVideoTitle);
                videoList.setVisibility(View.VISIBLE);
                allVideoProgressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
            else{
                DebugLog.log(tag,"inside else of onPostexecution:"+videoFiles.size());
                emptyView.setVisibility(View.VISIBLE);
                videoList.setVisibility(View.GONE);
                allVideoProgressBar.setVisibility(View.GONE);
            }

            super.onPostExecute(result);
        }


    }
    /**
     * Reads only the DATA column, each row's file path, from the external video content URI with
     * no selection and no sort order, and appends one File per row in the provider's default
     * order. A null cursor leaves the list as it was.
     */
    public void queryMediaStore(File folder, ArrayList<File> videoFiles) {
        ContentResolver cr = context.getContentResolver();
        String[] projection = new String[]{
                MediaStore.Video.Media.DATA
        };
        Cursor videoCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        int videoCount;
        if (videoCursor != null) {
            videoCount = videoCursor.getCount();
            while (videoCursor.moveToNext()) {
                DebugLog.log(tag+"ABX",videoCursor.getString(0));
                videoFiles.add(new File(videoCursor.getString(0)));
            }
            videoCursor.close();
        }

    }
}
