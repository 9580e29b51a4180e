/*
 * Binds a list of video files into grid cells, each showing a Glide-loaded thumbnail, a spinner
 * that is hidden once loading ends, and the file size in readable units. Tapping a thumbnail
 * reports three things to the optional listener: its position, a file URI built from its path, and
 * the mode given at construction. The list is held by reference, not copied.
 */
package world.media.video.compressor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import world.media.video.compressor.R;
import world.media.video.compressor.listener.OnVideoSelectedListener;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnVideoSelectedListener listener;
    private ArrayList<VideoEntry> videos;
    private Context context;
    private String tag;
    private Uri fileUri;

    private int mode;

    public VideoListAdapter(Context context, ArrayList<VideoEntry> videos, OnVideoSelectedListener listener, int mode) {
        tag = getClass().getName();
        this.context = context;
        this.videos = videos;
        this.listener = listener;
        this.mode = mode;
    }

    /**
     * Picks the unit as the floor of log base 1024 of the size, then divides by that power and
     * keeps at most one decimal. For 1536 bytes the log is about 1.06, so the unit is KB and 1536
     * / 1024 = 1.5, giving "1.5 KB".
     */
    public static String formatSize(long size) {

        // Zero or negative sizes give "0" with no unit, which also keeps Math.log10 away from
        // non-positive input.
        if (size <= 0)
            return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroup = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroup)) + " " + units[digitGroup];
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.carditemview, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        fileUri = Uri.fromFile(new File(videos.get(position).getPath()));


        // File.length returns 0 for a missing file, so such a cell shows "0".
        File file = new File(fileUri.getPath());
        
        ((VideoViewHolder) holder).sizeText.setText(formatSize(file.length()));
        // thumbnail(0.1f) first shows a tenth-size version while the full image loads.
        Glide.with(context).load(fileUri).thumbnail(0.1f).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                ((VideoViewHolder) holder).progressBar.setVisibility(View.GONE);
                // Returning false in either callback lets Glide go on with its default handling of
                // the target image view.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                ((VideoViewHolder) holder).progressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(((VideoViewHolder) holder).thumbnail);

        ((VideoViewHolder) holder).thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; with none set, taps do nothing.
                if (listener != null) {
                    // Uses the position captured when this cell was bound.
                    listener.onVideoSelected(position, Uri.fromFile(new File(videos.get(position).getPath())), mode);
                }
            }
        });
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private TextView durationText, sizeText;
        private ProgressBar progressBar;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.image);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
            sizeText = (TextView) itemView.findViewById(R.id.videosize);
            durationText = (TextView) itemView.findViewById(R.id.videoduration);
        }
    }

}
