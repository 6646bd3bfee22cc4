/*
 * Serializes network setup details into a QR payload string. toQRString reads every declared field
 * by reflection and orders them by their QRField number. For each set value it appends the number
 * in hex, a two-digit hex length and the value itself. Empty or null strings and zero numbers are
 * left out, so the payload holds only the fields that are set.
 */
package libp.camera.player.data;

import android.text.TextUtils;

import com.fenrevo.iotvideo.utils.qrcode.QRField;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 配网二维码信息
 */
public class DataBindQR {

    /**
     * The QRField number is both the sort key and the tag written before the value. Numbers above
     * 9 are written as one hex letter, so 11 becomes B.
     */
    @QRField(0)
    public String ssid;
    @QRField(1)
    public String pass;
    @QRField(2)
    public String enc;

    @QRField(4)
    public String language;
    @QRField(6)
    public String uid;
    @QRField(7)
    public String time;
    @QRField(9)
    public String timeZone;
    @QRField(11)
    public String region;

    // ascii 2
    private static String intToHexStr(int length) throws IllegalArgumentException {
        if (length < 16) {
            return "0" + Integer.toHexString(length).toUpperCase();
        } else if (length < 256) {
            return Integer.toHexString(length).toUpperCase();
        } else {
            throw new IllegalArgumentException("qr length 0-256");
        }
    }

    /**
     * 排序
     */
    private List<Field> sortFieldList(Field[] ary) {
        List<Field> list = new ArrayList<>();
        List<Field> fieldList = Arrays.asList(ary);
        // Walks tag numbers 0 to 255 and takes the first annotated field with each number. The
        // list ends up in tag order, and a second field with the same number is dropped. The walk
        // stops early once every declared field has been placed.
        for (int i = 0; i < 256; i++) {
            if (fieldList.size() == list.size()) {
                break;
            }
            for (Field v : fieldList) {
                QRField annotation = v.getAnnotation(QRField.class);
                if (null == annotation) {
                    continue;
                }
                if (annotation.value() == i) {
                    list.add(v);
                    break;
                }
            }
        }
        return list;
    }

    public String toQRString() {
        StringBuilder builder = new StringBuilder();
        Field[] declaredFields = getClass().getDeclaredFields();
        List<Field> fieldList = sortFieldList(declaredFields);
        for (Field field : fieldList) {
            QRField annotation = field.getAnnotation(QRField.class);
            if (null == annotation) {
                continue;
            }
            // Lets the reflective read succeed whatever the field's access modifier.
            field.setAccessible(true);
            try {
                String key = Integer.toHexString(annotation.value()).toUpperCase();
                Object value = field.get(this);
                if (value instanceof String) {
                    // For example, ssid "abc" gives 0 + 03 + abc = 003abc, and timeZone "8" gives
                    // 9018.
                    if (!TextUtils.isEmpty(value.toString())) {
                        builder.append(key);
                        int length = ((String) value).length();
                        builder.append(intToHexStr(length)).append(value);
                    }
                } else if (value instanceof Byte) {
                    if (((Byte) value).byteValue() != 0) {
                        builder.append(key);
                        int length = String.valueOf(value).length();
                        builder.append(intToHexStr(length)).append(value);
                    }
                } else if (value instanceof Short) {
                    if (((Short) value).shortValue() != 0) {
                        builder.append(key);
                        int length = String.valueOf(value).length();
                        builder.append(intToHexStr(length)).append(value);
                    }
                } else if (value instanceof Integer) {
                    if (((Integer) value).intValue() != 0) {
                        builder.append(key);
                        int length = String.valueOf(value).length();
                        builder.append(intToHexStr(length)).append(value);
                    }
                } else if (value instanceof Long) {
                    if (((Long) value).longValue() != 0) {
                        builder.append(key);
                        int length = String.valueOf(value).length();
                        builder.append(Integer.toHexString(length)).append(value);
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }
}
