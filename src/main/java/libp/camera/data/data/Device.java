/*
 * Holds one camera's settings and status. Room stores the fields not marked @Ignore as columns and
 * converts authConfig through UserAuthConverters. The @Ignore fields live only on the object in
 * memory. The boolean helpers turn the stored integer codes into yes or no answers, so callers
 * need not compare the codes themselves. Because the class is Serializable, the whole object can
 * be put in a Bundle or an Intent.
 */
package libp.camera.data.data;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import java.io.Serializable;

/**
 * A camera as the server lists it, and a row of the Room table "device" (DaoDevice_Impl reads and
 * writes the 18 stored columns). The fields marked @Ignore come with the server's reply only.
 */
@Entity(tableName = "device")
@TypeConverters(UserAuthConverters.class)
public class Device implements Serializable {
    /**
     * Primary key; an insert replaces any stored row with the same id.
     */
    @PrimaryKey
    private long id;
    private String devType;
    private String devName;
    /**
     * Warranty flag stored as an int; only 1 counts as extended in isExtendedWarranty().
     */
    private int isExtendedWarranty;
    private String tid;
    private long nid;
    private String iccid;
    private int role;
    private long lastCloudEndTime;
    private int ownership;
    private int platform;
    private int canBuyCloud;
    private String password;
    private String productId;
    /**
     * Stored as a plain int column; the netMode codes are listed at is4G().
     */
    private int tVersion;
    private int netMode;
    /**
     * Has no column type of its own: UserAuthConverters turns it into the TEXT column authConfig
     * and back.
     */
    private UserAuthConfig authConfig;
    private long lastLoginTime;

    // token and address the device reports while it is being bound
    @Ignore
    public String devToken;
    @Ignore
    public String ipAddr;

    // free cloud storage offer: 1 offered, 2 taken; freeContent names the package
    @Ignore
    public int freeCloud;
    @Ignore
    public String freeContent;

    // two lenses in one body (two snapshots side by side) / several cameras joined into one view
    // the time zone the device reported when its details were read
    @Ignore
    public String timezone;

    /**
     * Not stored in the table, so a device read back from Room has false here, as does splicing.
     */
    @Ignore
    private boolean binocular;
    @Ignore
    private boolean splicing;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public int getIsExtendedWarranty() {
        return isExtendedWarranty;
    }

    public void setIsExtendedWarranty(int isExtendedWarranty) {
        this.isExtendedWarranty = isExtendedWarranty;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public long getNid() {
        return nid;
    }

    public void setNid(long nid) {
        this.nid = nid;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public long getLastCloudEndTime() {
        return lastCloudEndTime;
    }

    public void setLastCloudEndTime(long lastCloudEndTime) {
        this.lastCloudEndTime = lastCloudEndTime;
    }

    public int getOwnership() {
        return ownership;
    }

    public void setOwnership(int ownership) {
        this.ownership = ownership;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public int getCanBuyCloud() {
        return canBuyCloud;
    }

    public void setCanBuyCloud(int canBuyCloud) {
        this.canBuyCloud = canBuyCloud;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getTVersion() {
        return tVersion;
    }

    public void setTVersion(int tVersion) {
        this.tVersion = tVersion;
    }

    public int getNetMode() {
        return netMode;
    }

    public void setNetMode(int netMode) {
        this.netMode = netMode;
    }

    public UserAuthConfig getAuthConfig() {
        return authConfig;
    }

    public void setAuthConfig(UserAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    /**
     * netMode is the device's reported deviceNetMode + 1 (DeviceFragment compares the two):
     * 1 Wi-Fi, 2 the 4G module, 3 wired.
     */
    public boolean is4G() {
        // Any other code, including 0 for a field that was never set, gives false.
        return netMode == 2;
    }

    /**
     * platform tells whose SIM card is inside: 0 one the user brought, 1 a card supplied with
     * the device, 2 a supplied card of the LiangXun network.
     */
    public boolean isInternalSim() {
        // Counts both supplied-card codes, 1 and 2; isInternalLiangXunSim narrows the check to 2
        // alone.
        return platform != 0;
    }

    public boolean isInternalLiangXunSim() {
        return platform == 2;
    }

    public boolean isExtendedWarranty() {
        // Only exactly 1 counts as extended; 0 or any other value does not.
        return isExtendedWarranty == 1;
    }

    public boolean isMoreChanel(int cameraNum) {
        // Uses only its argument, not this device: 1 camera gives false, and 2 or more give true.
        return cameraNum > 1;
    }

    public boolean isBinocular() {
        return binocular;
    }

    public boolean isSplicing() {
        return splicing;
    }
}
