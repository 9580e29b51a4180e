/*
 * Shows videos grouped by a numeric date key, one card per group. Each card gets a header built
 * from the key's digits and a nested two-column grid, whose own adapter is a fresh
 * VideoListAdapter made at each bind and lists that group's VideoEntry items. The selection
 * listener and mode are handed down to each nested adapter when a card binds. So setListener must
 * be called before cards are bound, or taps in those cards reach no listener.
 */
package world.media.video.compressor.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import world.media.video.compressor.DebugLog;
import world.media.video.compressor.R;
import world.media.video.compressor.listener.OnVideoSelectedListener;

public class DateGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnVideoSelectedListener listener;
    private Context context;
    /**
     * Group keys in display order, which is the map's key iteration order reversed; row position
     * indexes this list.
     */
    private ArrayList<Long> dates;
    private Map<Long, ArrayList<VideoEntry>> groups;
    private VideoListAdapter videoAdapter;
    private int mode;
    /**
     * Zero-based, so a two-digit month value n maps to months[n - 1].
     */
    private String[] months = {"January", "February", "March", "April", "May", "June", "July", "August", "September"
            , "October", "November", "December"};
    private Map<Long, ArrayList<VideoEntry>> sortedGroups;
    private String tag;

    public DateGroupAdapter(Context context, Map<Long, ArrayList<VideoEntry>> groups, int mode) {
        tag = getClass().getName();
        dates = new ArrayList<>();
        this.context = context;
        this.groups = groups;
        sortedGroups = new TreeMap<>(this.groups);
        this.mode = mode;
        for (Long e : groups.keySet())
            dates.add(e);
        Collections.reverse(dates);
    }

    @Override
    public int getItemCount() {
        // Matches dates.size(), since dates holds exactly the map's keys.
        return groups.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout, parent, false);
        return new DateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The key's decimal digit count picks the header form: 4 digits are read as yyyy, 6 as
        // yyyyMM and 8 as yyyyMMdd, and any other length leaves the header text as it was.
        String date = dates.get(position).toString();

        int length = date.length();
        if (length == 4) { // Yearly video list

            String year = date.substring(0, 4);
            ((DateViewHolder) holder).dateText.setText("Year: " + year);

        } else if (length == 6) { //Monthly Video List

            String year = date.substring(0, 4);
            // For example, month digits "03" give months[2], "March".
            int monthnum = Integer.parseInt(date.substring(4, 6));
            ((DateViewHolder) holder).dateText.setText(months[monthnum - 1] + " " + year);

        } else if (length == 8) { //Daily video list
            String year = date.substring(0, 4);
            int monthnum = Integer.parseInt(date.substring(4, 6));
            String month = months[monthnum - 1];
            // The day keeps both its digits, so a leading zero is shown.
            String day = date.substring(6, 8);
            ((DateViewHolder) holder).dateText.setText(month + "," + day + " " + year);


        }
        DebugLog.log(tag, "length of long:" + length + " Value:" + date);
        ArrayList<VideoEntry> list = groups.get(dates.get(position));
        DebugLog.log(tag, "Myobjectlength" + list.size());

        // Built at every bind with whatever listener and mode this adapter holds at that moment.
        videoAdapter = new VideoListAdapter(context, list, listener, mode);
        ((DateViewHolder) holder).imageList.setAdapter(videoAdapter);

        for (int i = 0; i < list.size(); i++) {
            DebugLog.log(tag, "Myobjectlength path:" + list.get(i).getPath());
        }
    }

    /**
     * Only read when a card binds, so a change reaches only the cards bound afterwards.
     */
    public void setListener(OnVideoSelectedListener listener) {
        this.listener = listener;
    }

    private class DateViewHolder extends RecyclerView.ViewHolder {

        private TextView dateText;
        private RecyclerView imageList;

        public DateViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.date);
            imageList = itemView.findViewById(R.id.imagerecyclerview);
            imageList.setLayoutManager(new GridLayoutManager(context, 2));
        }
    }
}
