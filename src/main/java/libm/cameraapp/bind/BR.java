/*
 * Integer identifiers naming the bindable variables that data-binding layouts reference.
 */
package libm.cameraapp.bind;

public class BR {
    public static final int device = 1;

    public static final int scanNid = 4;

    public static final int qrCode = 5;

    public static final int wifiMode = 6;

}
