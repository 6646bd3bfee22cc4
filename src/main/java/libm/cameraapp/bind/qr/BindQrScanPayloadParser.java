/*
 * Turns scanned QR text into a BindQrScanPayload. Both public entry points go through parseAny,
 * which tries a JSON object first and then the legacy "key=value" text, and then each applies its
 * own required-field check: parse needs nid and devType, parseAp needs apName. Every failure path
 * logs and returns null, so callers only need a null check.
 */
package libm.cameraapp.bind.qr;

import android.text.TextUtils;

import libm.cameraapp.bind.data.BindQrScanPayload;

import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilLog;

import org.json.JSONObject;

public final class BindQrScanPayloadParser {
    /**
     * Used for device-binding scans; returns null for empty input, for text neither format
     * accepts, or for a result lacking nid or devType, even when apName is present.
     */
    public static BindQrScanPayload parse(String rawText) {
        BindQrScanPayload payload = parseAny(rawText);
        if (payload == null) {
            return null;
        }
        // A JSON object with absent keys still parses, because optString yields an empty string,
        // so this check is what rejects such objects.
        if (TextUtils.isEmpty(payload.nid) || TextUtils.isEmpty(payload.devType)) {
            UtilLog.logError(BindQrScanPayloadParser.class.getSimpleName(),
                    "parse fail, nid/devType empty");
            return null;
        }
        return payload;
    }

    /**
     * Accepts any payload whose apName is set, whatever nid and devType hold; legacy text carrying
     * only the apName/apPwd keys passes here but fails parse.
     */
    public static BindQrScanPayload parseAp(String rawText) {
        BindQrScanPayload payload = parseAny(rawText);
        if (payload == null) {
            return null;
        }
        if (TextUtils.isEmpty(payload.apName)) {
            UtilLog.logError(BindQrScanPayloadParser.class.getSimpleName(),
                    "ap parse fail, apName empty");
            return null;
        }
        return payload;
    }

    /**
     * JSON is tried first, so legacy parsing runs only when the text is not a valid JSON object.
     */
    private static BindQrScanPayload parseAny(String rawText) {
        if (TextUtils.isEmpty(rawText)) {
            return null;
        }
        BindQrScanPayload payload = parseJson(rawText);
        if (payload != null) {
            return payload;
        }
        payload = parseLegacy(rawText);
        if (payload != null) {
            return payload;
        }
        UtilLog.logError(BindQrScanPayloadParser.class.getSimpleName(),
                "parse fail, unsupported qr payload");
        return null;
    }

    private static BindQrScanPayload parseJson(String rawText) {
        try {
            // Any text that is not a JSON object throws here and falls to the catch; missing keys
            // become "" for strings and 0 for id.
            JSONObject object = new JSONObject(rawText);
            return new BindQrScanPayload(
                    object.optString("devName"),
                    object.optString("devToken"),
                    object.optString("nid"),
                    object.optString("devType"),
                    object.optLong("id"),
                    object.optString("ipAddr"),
                    object.optString("tid"),
                    object.optString("apName"),
                    object.optString("apPwd")
            );
        }
        catch (Exception e) {
            // Logged on every non-JSON scan, valid legacy text included, so this message alone
            // does not mean the scan failed.
            UtilLog.logError(BindQrScanPayloadParser.class.getSimpleName(),
                    "json parse error : " + e.getMessage());
            return null;
        }
    }

    private static BindQrScanPayload parseLegacy(String rawText) {
        if (TextUtils.isEmpty(rawText)) {
            return null;
        }

        // Both markers of a pair must appear; "nid=X&devType=Y" sets only hasNid, while
        // "...&apName=A&apPwd=B" sets hasAp.
        boolean hasNid = rawText.contains("nid=") && rawText.contains("&devType=");
        boolean hasAp = rawText.contains("&apName=") && rawText.contains("&apPwd=");
        if (!hasNid && !hasAp) {
            return null;
        }

        String nid = "";
        String devType = "";
        String apName = "";
        String apPwd = "";

        if (hasNid) {
            int nidStartIndex = rawText.indexOf("&devType=");
            // devType runs up to the "&apName=" marker when AP keys follow, else to the end; e.g.
            // "nid=N&devType=T&apName=A&apPwd=P" gives nid "N" and devType "T".
            int devTypeEndIndex = hasAp ? rawText.indexOf("&apName=") : rawText.length();
            nid = rawText.substring(rawText.indexOf("nid=") + "nid=".length(), nidStartIndex);
            devType = rawText.substring(nidStartIndex + "&devType=".length(), devTypeEndIndex);
            // Both values first go through UtilAes.decrypt; an empty result is treated as a failed
            // decryption below.
            String decodedNid = UtilAes.decrypt(nid);
            String decodedDevType = UtilAes.decrypt(devType);
            // 解密失败时，长度符合明文格式的值按原文使用
            if (TextUtils.isEmpty(decodedNid) && nid.length() == 24) {
                decodedNid = nid;
            }
            // When decryption yields nothing, a 24-character nid or a devType of at most 6
            // characters is kept as written; otherwise the value stays empty and the payload is
            // rejected further down.
            if (TextUtils.isEmpty(decodedDevType) && devType.length() <= 6) {
                decodedDevType = devType;
            }
            nid = decodedNid;
            devType = decodedDevType;
        }

        if (hasAp) {
            int apNameStartIndex = rawText.indexOf("&apName=");
            int apPwdStartIndex = rawText.indexOf("&apPwd=");
            // apPwd must follow apName because apName is read up to the apPwd marker; a reversed
            // order would give an invalid substring range.
            if (apPwdStartIndex <= apNameStartIndex) {
                UtilLog.logError(BindQrScanPayloadParser.class.getSimpleName(),
                        "legacy parse fail, ap key invalid");
                return null;
            }
            apName = rawText.substring(apNameStartIndex + "&apName=".length(), apPwdStartIndex).trim();
            // apPwd takes the rest of the text; both AP values are trimmed, so surrounding spaces
            // or line breaks from the scan are dropped.
            apPwd = rawText.substring(apPwdStartIndex + "&apPwd=".length()).trim();
        }

        if (hasNid && (TextUtils.isEmpty(nid) || TextUtils.isEmpty(devType))) {
            UtilLog.logError(BindQrScanPayloadParser.class.getSimpleName(),
                    "legacy parse fail, nid/devType invalid");
            return null;
        }
        if (hasAp && TextUtils.isEmpty(apName)) {
            UtilLog.logError(BindQrScanPayloadParser.class.getSimpleName(),
                    "legacy parse fail, apName empty");
            return null;
        }

        // Legacy text only carries these four fields; the others are filled with "" and id 0.
        return new BindQrScanPayload("", "", nid, devType, 0L, "", "", apName, apPwd);
    }
}
