/*
 * Both values are read at call time: the certificate from string resources and the signature from
 * shared preferences; getSignatureKey returns the same value as getValue.
 */
package libp.camera.tool;

import com.blankj.utilcode.util.Utils;

/**
 * Values for the secure connection and the image caches. The CA certificate (PEM) that UtilHttp
 * pins is a setting, the string resource ssl_ca_certificate; left empty, the system's trust is used.
 */
public class UtilSSLValue {

    public static String getCertificate() {
        return Utils.getApp().getString(R.string.ssl_ca_certificate);
    }

    /**
     * Glide signature for the server's images: it follows the signed-in session, so images cached
     * under one sign-in are fetched again after the next.
     */
    public static String getValue() {
        // With no stored session the value is empty, so all such images then share one cache
        // signature.
        return UtilSharedPre.getString2("SHARE_TOKEN_USER", "");
    }

    public static String getSignatureKey() {
        return getValue();
    }
}
