/*
 * Holds media entries as simple name, path and thumbnail records, with two process-wide static
 * lists, one for all items and one for the current selection, that any code can read or replace.
 */
package world.media.video.compressor.Service;

import java.util.ArrayList;

public class MediaRegistry {

    public static class MediaItem {

        /**
         * Static, so every caller sees the same list; setItems swaps the list reference rather
         * than copying its entries.
         */
        public static ArrayList<MediaItem> items = new ArrayList<>();
        public static ArrayList<MediaItem> selectedItems = new ArrayList<>();
        String thumbnail = "";

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        String name = "";

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        String path = "";

        public static void setItems(ArrayList<MediaItem> items) {
            MediaItem.items = items;
        }
        public static void setSelectedItems(ArrayList<MediaItem> items){
            MediaItem.selectedItems = items;

        }
    }
}
