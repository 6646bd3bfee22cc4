/*
 * Holds six int permission switches for a user the device is shared with; UserAuthConverters
 * stores the whole set in Room as one JSON text column.
 */
package libp.camera.data.data;

import java.io.Serializable;

/**
 * What a user a device is shared with may do; each switch is 1 (allowed) or 0.
 */
public class UserAuthConfig implements Serializable {

    public int sd_play;
    public int cloud_play;
    public int push;
    public int ptz;
    public int talk;
    public int setting;
}
