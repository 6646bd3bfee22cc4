/*
 * Both fields are public and mutable, so a list can move the selection by flipping b in place.
 */
package libm.cameraapp.login.bean;

/**
 * One server address of the environment list; b tells whether it is the selected one.
 */
public class EnvDataBean {
    public boolean b;
    public String url;

    public EnvDataBean(boolean b, String url) {
        this.b = b;
        this.url = url;
    }
}
