/*
 * Lists the .mp4 files under the app's own folder on external storage, grouped by the day each was
 * last modified, and opens a player for a tapped one. onCreateView sets context, binds the views,
 * builds compressedFolderPath and then starts CompressedVideoLoadTask. The task walks the folder
 * tree on a worker thread into videoFiles and groups the files into videosByDate. Then, on the
 * main thread, it either sets up the RecyclerView or shows the empty message.
 */
package world.media.video.compressor.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import world.media.video.compressor.DebugLog;
import world.media.video.compressor.R;
import world.media.video.compressor.VideoCompresser_Activity;
import world.media.video.compressor.VideoList_Activity;
import world.media.video.compressor.VideoPreview_Activity;
import world.media.video.compressor.adapter.DateGroupAdapter;
import world.media.video.compressor.adapter.VideoEntry;

public class CompressedVideoFragment extends Fragment {

    private String compressedFolderPath;
    private ProgressBar progressBar;
    private Context context;
    private DateGroupAdapter adapter;
    private RecyclerView videoList;
    private TextView emptyView;
    private ArrayList<File> videoFiles;
    private Map<Long, ArrayList<VideoEntry>> videosByDate;
    private final int dayLength = 8, monthLength = 6, yearLength = 4;//taken for separating year month and day for grouping the video
    private String tag = this.getClass().getName();

    /**
     * Both containers start empty so they are never null; each load run replaces them anyway.
     */
    public CompressedVideoFragment(){
        videoFiles = new ArrayList<>();
        videosByDate = new TreeMap<>();
    }

    private void findViews(View v) {
        progressBar = (ProgressBar) v.findViewById(R.id.compressedfileprogressbar);
        videoList = (RecyclerView) v.findViewById(R.id.compressedvideolist);
        emptyView = (TextView) v.findViewById(R.id.nocompressedfile);
        // The folder name is read from string resources through context, so onCreateView must
        // assign context before it calls findViews.
        compressedFolderPath = Environment.getExternalStorageDirectory() + File.separator + context.getResources().getString(R.string.app_folder);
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
        // key1 picks the target: DebugLog.allVideoTitle opens the compressor with the Uri itself,
        // and any other value opens VideoPreview_Activity with the Uri's path string.
        adapter.setListener((position, videoPath, key1) -> {
            if (key1 == DebugLog.allVideoTitle) {
                DebugLog.log(tag, "selected video:" + position + "path:" + videoPath + "keytype:" + key1);
                Intent intent = new Intent(context, VideoCompresser_Activity.class);
                intent.putExtra("videouri", videoPath);
                startActivity(intent);
                // Positions 0, 3, 6 and so on pass position % 3 == 0, so about one tap in three
                // also requests an interstitial ad.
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
        View view = inflater.inflate(R.layout.fragment_compress_video, container, false);
        context = view.getContext();
        findViews(view);
        new CompressedVideoLoadTask().execute();
        return view;
    }

    /**
     * Walks the folder tree depth first. It adds each file whose absolute path ends in lowercase
     * ".mp4", so ".MP4" names are skipped, and it recurses into directories rather than adding
     * them.
     */
    private void collectMp4Files(File folder, ArrayList<File> videoFiles) {
        File[] files = folder.listFiles();
        // the folder may not exist yet or may be unreadable
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                collectMp4Files(file, videoFiles);
                DebugLog.log(tag,"inside for if");
            } else if (file.getAbsolutePath().endsWith(".mp4")) {
                videoFiles.add(file);
                DebugLog.log(tag,"inside for else");
            }
        }
        // Sorts the whole shared list in reverse File natural order, that is descending pathname,
        // at the end of every call including nested ones. The top-level call's sort sets the final
        // order and with it the order inside each day group, so ".../b.mp4" comes before
        // ".../a.mp4".
        Collections.sort(videoFiles, Collections.reverseOrder());
    }

    /**
     * Buckets files by the first key digits of their yyyyMMddHHmmss modified stamp, creating a
     * list for each new key and appending an entry with the full stamp and path. With key 8, any
     * two files changed on the same day share one yyyyMMdd key.
     */
    private void groupVideosByDate(ArrayList<File> videos, Map<Long, ArrayList<VideoEntry>> videosByDate,int key) {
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
     * Scans and groups off the main thread; AsyncTask runs onPreExecute and onPostExecute on the
     * main thread, so only those two touch views.
     */
    private class CompressedVideoLoadTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            videoList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(String... strings) {
            // These are reset on each run because collectMp4Files and groupVideosByDate only
            // append, so reusing the old containers would list files twice.
            videoFiles=new ArrayList<>();
            videosByDate = new TreeMap<>();
            File videoFolder = new File(compressedFolderPath);
            collectMp4Files(videoFolder, videoFiles);
            groupVideosByDate(videoFiles, videosByDate, dayLength);
            return null;
        }

        /**
         * With no files, only the empty text stays visible; otherwise a fresh adapter is built
         * over the new map, marked with DebugLog.compressVideoTitle.
         */
        protected void onPostExecute(Void result) {
            if(videoFiles.size()>0){
                setupRecyclerView(videoList, videosByDate, DebugLog.compressVideoTitle);
                videoList.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
            else{
                emptyView.setVisibility(View.VISIBLE);
                videoList.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            super.onPostExecute(result);
        }


    }
}
