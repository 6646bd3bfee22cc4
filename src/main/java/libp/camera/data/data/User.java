/*
 * Holds the account data the server returns, which Room keeps as the single row of the user table;
 * the columns follow the fields one to one. Room reads and writes most fields through the getters
 * and setters. domainName and isNewUserState are read and written directly as public fields.
 */
package libp.camera.data.data;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * The signed-in user as the server returns it, and the single row of the Room table "user".
 * delayPattern is the push quiet setting (0 none, -1 always, else seconds) and delayTime, in
 * seconds, when it ends.
 */
@Entity(tableName = "user")
public class User implements Serializable {

    /**
     * Primary key. Because UtilMyRoom clears the table before each insert, at most one row stays.
     */
    @PrimaryKey
    private long id;
    private String phone;
    private String email;
    private String token;
    private long tAccessId;
    private String tAccessToken;
    private String avatarUrl;
    /**
     * Public with no accessors; DaoUser_Impl reads and writes this field and isNewUserState
     * directly.
     */
    public String domainName;
    public int isNewUserState;
    private int delayPattern;
    private long delayTime;
    /**
     * Kept in the table as INTEGER 1 or 0 and read back as != 0.
     */
    private boolean logPush;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getTAccessId() {
        return tAccessId;
    }

    public void setTAccessId(long tAccessId) {
        this.tAccessId = tAccessId;
    }

    public String getTAccessToken() {
        return tAccessToken;
    }

    public void setTAccessToken(String tAccessToken) {
        this.tAccessToken = tAccessToken;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getDelayPattern() {
        return delayPattern;
    }

    public void setDelayPattern(int delayPattern) {
        this.delayPattern = delayPattern;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    // the server asks for the app's logs to be uploaded
    public boolean isLogPush() {
        return logPush;
    }

    public void setLogPush(boolean logPush) {
        this.logPush = logPush;
    }
}
