/*
 * Holds the server domain for an account's region.
 */
package libp.camera.data.data;

import java.io.Serializable;

/**
 * The server region an account belongs to.
 */
public class Region implements Serializable {

    public String serverDomain;
}
