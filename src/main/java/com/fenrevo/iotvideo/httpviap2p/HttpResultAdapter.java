/*
 * Rewrites VAS query replies whose payloads arrive as Base64, zlib-compressed data into plain JSON
 * before they reach callers. transformVasResult picks a converter by request path. The playback
 * list reply carries a bitmap of recorded 4-second slices, which is turned into an array of
 * start/end segments, and the complete event list v2 reply carries compressed JSON, which is
 * parsed back into an object. Both converters share decompress and copy msg, code and requestId
 * into a new object, and replies without the expected data member are returned unchanged.
 */
package com.fenrevo.iotvideo.httpviap2p;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenrevo.iotvideo.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * 用于VAS查询结果的转换
 */
public class HttpResultAdapter {
    private static final String TAG = "HttpResultAdapter";

    /**
     * Decodes Base64 and inflates with a default Inflater, which expects a zlib header. Returns
     * null for empty input, malformed data, or a stream that ends before the compressed data is
     * finished.
     */
    public static byte[] decompress(String gzipStr) {
        if (TextUtils.isEmpty(gzipStr)) {
            return null;
        }
        byte[] input = Base64.decode(gzipStr, Base64.DEFAULT);
        Inflater decompress = new Inflater();
        decompress.setInput(input, 0, input.length);
        // The buffer size is only an estimate of 2.2 times the Base64 text length, e.g. 1000
        // characters give 2200 bytes; the loop writes as many chunks as needed, so larger output
        // still fits.
        int outLength = (int) (gzipStr.length() * 2.2f);
        LogUtils.i(TAG, "decompress gzipStr length:" + gzipStr.length() + "; outLength:" + outLength);
        byte[] buf = new byte[outLength];
        ByteArrayOutputStream output = new ByteArrayOutputStream(outLength);
        try {
            while (!decompress.finished()) {
                int len = decompress.inflate(buf);
                if (len > 0) {
                    output.write(buf, 0, len);
                } else if (decompress.needsInput() || decompress.needsDictionary()) {
                    LogUtils.e(TAG, "decompress exception:incomplete compressed data");
                    return null;
                }
            }
        } catch (DataFormatException e) {
            LogUtils.e(TAG, "decompress exception:" + e.getMessage());
            return null;
        } finally {
            // Releases the inflater's native memory on every path, including the early returns.
            decompress.end();
        }
        byte[] content = output.toByteArray();
        LogUtils.i(TAG, "uncompress size decompress data length:" + content.length);
        return content;
    }

    private static JsonObject transformTsListResult(final JsonObject res) {
        LogUtils.i(TAG, "transformTsListResult:" + res);
        if (!res.has("data") || !res.getAsJsonObject("data").has("list")) { // 接口返回错误
            return res;
        }
        JsonObject result = new JsonObject();
        result.add("msg", res.get("msg"));
        result.add("code", res.get("code"));
        result.add("requestId", res.get("requestId"));
        JsonArray data = new JsonArray();
        String encryptVal = res.getAsJsonObject("data").get("list").getAsString();
        if (TextUtils.isEmpty(encryptVal)) {
            result.add("data", data);
            return result;
        }
        byte[] decompressData = decompress(encryptVal);
        if (null == decompressData || decompressData.length <= 0) {
            result.add("data", data);
            return result;
        }
        int tsCount = 0;
        int length = decompressData.length;
        // startTime is the time of the first bit; each bit covers timeOffset (4) seconds and each
        // byte covers smallGroup (32) seconds.
        long startTime = res.getAsJsonObject("data").get("startTime").getAsLong();
        long timeOffset = 4;
        long smallGroup = 8 * timeOffset;
        List<JsonObject> tsList = new ArrayList<JsonObject>();
        long endTime = 0;
        // 每个bit代表一个4秒的时间片，连续的时间片合并为一段
        for (int index = 0; index < length; ++index) {
            int tmp = (int) (decompressData[index] & 0xff);
            // An all-zero byte has no recorded slices, so its whole 32-second group is skipped at
            // once.
            if (tmp <= 0) {
                startTime += smallGroup;
                continue;
            }
            // Bits are read from the most significant down, so bit 7 is the earliest slice of the
            // byte.
            for (int count = 7; count >= 0; --count) {
                int step = (tmp >> count) & 1;
                if (step > 0) {
                    ++tsCount;
                    // A slice starting exactly where the last segment ended extends that segment.
                    // The nonzero check stops a first slice at time 0 from matching the initial
                    // endTime of 0 when no segment exists yet. Example: startTime 1000 and byte
                    // 0xC0 give [1000,1004]; then bit 6 sees startTime 1004 == endTime and widens
                    // it to [1000,1008].
                    if (startTime == endTime && 0 != startTime) {
                        endTime += timeOffset;
                        JsonObject tmpData = tsList.get(tsList.size() - 1);
                        tmpData.remove("end");
                        tmpData.addProperty("end", endTime);
                    } else {
                        JsonObject timeJson = new JsonObject();
                        endTime = startTime + timeOffset;
                        timeJson.addProperty("start", startTime);
                        timeJson.addProperty("end", endTime);
                        tsList.add(timeJson);
                    }
                }
                // Time advances for every bit, set or not, so the gaps between segments keep their
                // true times.
                startTime += timeOffset;
            }
        }
        LogUtils.i(TAG, "count:" + tsCount);
        for (JsonObject ts : tsList) {
            data.add(ts);
        }
        tsList.clear();
        // When no bit was set, data is left out of the result entirely, unlike the empty-string
        // and failed-decompression paths, which add an empty array.
        if (data.size() > 0) {
            result.add("data", data);
        }
        return result;
    }

    private static JsonObject transformTsListResultV2(final JsonObject res) {
        LogUtils.i(TAG, "transformTsListResultV2:" + res);
        if (!res.has("data")) {
            return res;
        }
        JsonObject result = new JsonObject();
        result.add("msg", res.get("msg"));
        result.add("code", res.get("code"));
        result.add("requestId", res.get("requestId"));

        JsonObject tmp = new JsonObject();
        // Here data itself is the compressed string, not an object holding a list.
        String encryptVal = res.get("data").getAsString();
        if (TextUtils.isEmpty(encryptVal)) {
            result.add("data", tmp);
            return result;
        }

        byte[] decompressData = decompress(encryptVal);
        if (null == decompressData || decompressData.length <= 0) {
            result.add("data", tmp);
            return result;
        }
        // The bytes are decoded with the platform default charset and must form a JSON object, or
        // getAsJsonObject throws.
        String jsonString = new String(decompressData);
        LogUtils.i(TAG, "jsonString == " + jsonString);
        tmp = new JsonParser().parse(jsonString).getAsJsonObject();
        result.add("data", tmp);
        return result;
    }

    /**
     * Any other path, and an empty or null path, passes the reply through untouched.
     */
    public static JsonObject transformVasResult(String reqUrl, JsonObject res) {
        if (!TextUtils.isEmpty(reqUrl)) {
            switch (reqUrl) {
                case "/vas/playback/list":
                    res = transformTsListResult(res);
                    break;
                case "/vas/event/completelistv2":
                    res = transformTsListResultV2(res);
                    break;
                default:
                    break;
            }
        }
        return res;
    }
}
