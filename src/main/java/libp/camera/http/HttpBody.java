/*
 * Wraps every server reply, so callers check code before they read data or msg.
 */
package libp.camera.http;

/**
 * The server's reply to every call: code 0 on success, a negative code otherwise (-401: the
 * sign-in has expired); data is the AES-encrypted payload until HttpObserver decrypts it.
 */
public class HttpBody<T> {

    public int code;

    public T data;

    public String msg;
}
