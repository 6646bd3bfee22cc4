/*
 * Holds the four values of one menu row; the fields are public and not final, so a row can be
 * changed after it is built.
 */
package libm.cameraapp.main.data;

/**
 * 我的页面菜单项
 */
public class DataMyItem {
    public int icon;
    public String text;
    /**
     * Shows the arrow at the end of the row.
     */
    public boolean isShowNext;
    /**
     * Shows the red unread dot.
     */
    public boolean isShowMsgPoint;

    public DataMyItem(int icon, String text, boolean isShowNext, boolean isShowMsgPoint) {
        this.icon = icon;
        this.text = text;
        this.isShowNext = isShowNext;
        this.isShowMsgPoint = isShowMsgPoint;
    }
}
