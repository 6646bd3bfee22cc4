/*
 * Holds one help entry: a number label, its text, and an action type taken from the ACTION_
 * constants. The two-argument constructor sets the action to ACTION_NONE.
 */
package libm.cameraapp.main.data;

public class DeviceHelpBean {
    public String numText;
    public String content;

    public static final int ACTION_NONE = 0;
    public static final int ACTION_TECHNICAL_GUIDE = 1;
    public static final int ACTION_CUSTOMER_SERVICE = 2;
    public static final int ACTION_WARRANTY_CUSTOMER_SERVICE = 3;

    public int actionType;

    public DeviceHelpBean(String numText, String content, int actionType) {
        this.numText = numText;
        this.content = content;
        this.actionType = actionType;
    }

    public DeviceHelpBean(String numText, String content) {
        this(numText, content, ACTION_NONE);
    }
}
