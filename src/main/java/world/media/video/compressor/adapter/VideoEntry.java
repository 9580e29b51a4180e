/*
 * Pairs a video path with a yyyyMMddHHmmss timestamp string and orders entries by that timestamp,
 * oldest first. The string is parsed afresh on every getDate call.
 */
package world.media.video.compressor.adapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

// this class is used by the VideoListAdapter
public class VideoEntry implements Comparable {
    private String timestamp;
    private String path;

    public VideoEntry(String timestamp, String path) {
        this.timestamp = timestamp;
        this.path = path;
    }

    public int compareByDate(final VideoEntry object) {
        return getDate().compareTo(object.getDate());
    }

    public String getPath() {
        return this.path;
    }

    public Date getDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = null;
        try {
            date = formatter.parse(timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A timestamp that fails to parse prints a stack trace and yields null.
        return date;
    }

    @Override
    public int compareTo(Object o) {
        // Casts its argument, so it only accepts VideoEntry objects.
        return compareByDate((VideoEntry)o);
    }
}
