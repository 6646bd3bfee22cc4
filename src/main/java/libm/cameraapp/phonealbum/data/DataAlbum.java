/*
 * A mutable record shared by grid rows; the adapter reads and flips isCheck directly.
 */
package libm.cameraapp.phonealbum.data;

/**
 * One file of the album: its path (also the picture shown for it), the formatted length of a
 * video (empty for a picture) and whether it is checked for deletion.
 */
public class DataAlbum {
    public String cover;
    public String duration;
    public boolean isCheck;
}
