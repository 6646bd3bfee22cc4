/*
 * Wraps either a date or a DataAlbum so that one list holds both row kinds. The section adapter
 * calls isHeader to choose the header or the file layout.
 */
package libm.cameraapp.phonealbum.data;

import com.chad.library.adapter.base.entity.JSectionEntity;

/**
 * A row of the album grid: a day's header (date only) or one of that day's files.
 */
public class DataAlbumSection extends JSectionEntity {
    private final boolean isHeader;
    public String date;
    public DataAlbum albumItem;

    public DataAlbumSection(boolean isHeader, String date, DataAlbum albumItem) {
        this.isHeader = isHeader;
        this.date = date;
        this.albumItem = albumItem;
    }

    @Override
    public boolean isHeader() {
        return isHeader;
    }
}
