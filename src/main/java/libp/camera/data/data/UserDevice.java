/*
 * Holds one row of the device list, pairing the device and user with this user's role, permissions
 * and the live state the device reports.
 */
package libp.camera.data.data;

import java.io.Serializable;

/**
 * One entry of the user's device list: the device with this user's role on it (0 owner, 1 shared
 * with them) and its live state. online: 1 online, 0 offline, -1 not known yet; battery values
 * are -1 until the device reports them.
 */
public class UserDevice implements Serializable {

    public Device device;
    public User user;
    public int role;
    public UserAuthConfig authConfig;
    public int cameraNum;
    public int online;
    public String mccInfo;
    public int batteryStatus = -1;
    public float batteryPercent = -1f;
    public long sdState = -1;
    public boolean isUpdate;
    public String remark;

    /**
     * Only role 0 counts as host, so a device shared with this user (role 1) always returns false.
     */
    public boolean isHost() {
        return role == 0;
    }
}
