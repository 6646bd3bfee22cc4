/*
 * encrypt and encUrl differ only in the Base64 alphabet, and both are undone by the text decrypt,
 * which maps URL-safe characters back first. Every path goes through crypt, which returns null on
 * any cipher failure; the public methods turn that null into an empty string for text or pass it
 * on for bytes. Null plain text is treated as empty text.
 */
package libp.camera.tool;

import android.text.TextUtils;
import android.util.Base64;

import com.blankj.utilcode.util.Utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol's field encryption: AES/CBC/PKCS5Padding, text carried as Base64. The key and the
 * IV are settings (string resources aes_key and aes_iv, 16 characters each); the cloud server uses
 * the same ones. Decryption failures give "" for text and null for bytes.
 */
public class UtilAes {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String encrypt(String plain) {
        byte[] out = crypt(Cipher.ENCRYPT_MODE, (plain == null ? "" : plain).getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the output on one line, without a newline every 76 characters, so it fits
        // in headers and JSON.
        return out == null ? "" : Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * For URLs and headers: the same cipher text in the URL-safe Base64 alphabet.
     */
    public static String encUrl(String plain) {
        byte[] out = crypt(Cipher.ENCRYPT_MODE, (plain == null ? "" : plain).getBytes(StandardCharsets.UTF_8));
        // URL_SAFE swaps + and / for - and _; '=' padding is kept because NO_PADDING is not set.
        return out == null ? "" : Base64.encodeToString(out, Base64.NO_WRAP | Base64.URL_SAFE);
    }

    public static String decrypt(String cipherText) {
        if (TextUtils.isEmpty(cipherText)) return "";
        try {
            // both alphabets are read, so encUrl's output decrypts too
            byte[] in = Base64.decode(cipherText.replace('-', '+').replace('_', '/'), Base64.DEFAULT);
            byte[] out = crypt(Cipher.DECRYPT_MODE, in);
            return out == null ? "" : new String(out, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    public static byte[] decrypt(byte[] cipherBytes) {
        // Null or empty input returns null without touching the cipher.
        if (cipherBytes == null || cipherBytes.length == 0) return null;
        return crypt(Cipher.DECRYPT_MODE, cipherBytes);
    }

    private static byte[] crypt(int mode, byte[] in) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Key and IV are read again as UTF-8 bytes on every call; AES needs a 16-, 24- or
            // 32-byte key and CBC a 16-byte IV, otherwise init throws and the call returns null.
            byte[] key = Utils.getApp().getString(R.string.aes_key).getBytes(StandardCharsets.UTF_8);
            byte[] iv = Utils.getApp().getString(R.string.aes_iv).getBytes(StandardCharsets.UTF_8);
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            // A wrong key or damaged cipher text usually fails the padding check and throws, which
            // is caught below.
            return cipher.doFinal(in);
        } catch (Exception e) {
            UtilLog.logError(UtilAes.class.getSimpleName(), "crypt : " + e);
            return null;
        }
    }
}
