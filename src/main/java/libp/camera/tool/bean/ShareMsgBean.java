/*
 * Public fields sit beside bean getters and setters, so both direct access and bean-style mapping
 * work, and Serializable lets it travel in an Intent or a Bundle. An unset type defaults to 0, so
 * such a bean reads as a share.
 */
package libp.camera.tool.bean;

import java.io.Serializable;

/**
 * A share push passed on the bus: type 0 means a device was shared with the user, any other value
 * that the share was taken back. The push's text is its content; getMessage reads the same text.
 */
public class ShareMsgBean implements Serializable {

    public int type;
    public String title;
    public String content;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMessage() {
        return content;
    }
}
