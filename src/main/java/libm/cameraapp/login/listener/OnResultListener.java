/*
 * An empty call delivers an empty array, not null.
 */
package libm.cameraapp.login.listener;

/**
 * Hands back the result of a picker; the values are positional and each caller documents their
 * order.
 */
public interface OnResultListener {
    void onResult(Object... r);
}
