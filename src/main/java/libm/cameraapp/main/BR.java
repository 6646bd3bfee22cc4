/*
 * Ids for binding variables, passed to setVariable and notifyPropertyChanged; ALL is 0.
 */
package libm.cameraapp.main;

public class BR {
    public static final int ALL = 0;

    public static final int LISTENER = 3;
    public static final int STATE = 7;
    public static final int ITEM = 2;
    public static final int VIEW_MODEL = 8;
}
