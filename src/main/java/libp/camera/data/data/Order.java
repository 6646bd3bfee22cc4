/*
 * Holds one order's status, validity window and display price as public fields, with no logic.
 */
package libp.camera.data.data;

import java.io.Serializable;

/**
 * A cloud or data package order. tStartTime/tEndTime are in seconds; payPrice starts with its
 * currency sign, e.g. "$9.99".
 */
public class Order implements Serializable {

    public int status;
    public long tStartTime;
    public long tEndTime;
    public String payPrice;
}
