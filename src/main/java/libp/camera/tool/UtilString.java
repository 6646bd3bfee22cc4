/*
 * Each round encodes the UTF-8 bytes of the previous result; times of 0 or less returns the text
 * unchanged, with null as empty. Each round adds about a third, e.g. 3 bytes become 4 characters.
 */
package libp.camera.tool;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Text for the binding QR code: Base64 applied the given number of times, so that any Wi-Fi name
 * or password ends up as plain ASCII.
 */
public class UtilString {

    public static String encode(String text, int times) {
        String out = text == null ? "" : text;
        for (int i = 0; i < times; i++) {
            out = Base64.encodeToString(out.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        }
        return out;
    }
}
