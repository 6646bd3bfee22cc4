/*
 * Persists simple settings in one private SharedPreferences file and records which hints the user
 * has closed. Each closed hint gets its own boolean key built from a prefix and the hint id. A
 * string set lists the same ids, so clearDismissedHints can find every such key without scanning
 * the file. Every writer tries a synchronous commit first and, when commit reports failure, queues
 * the same edit with apply.
 */
package libp.camera.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;

import java.util.HashSet;
import java.util.Set;

/**
 * Every accessor here reads and writes the single private preferences file "SHARE_NAME" through
 * the application context from Utils.getApp().
 */
public class UtilSharedPre {
    /**
     * Prepended to a hint id to form that hint's own dismissed flag key; for id "a1" the key is
     * "yb_hint_dismissed_a1".
     */
    private static final String KEY_HINT_DISMISSED_PREFIX = "yb_hint_dismissed_";
    /**
     * Key of the string set that lists every hint id whose flag dismissHint has written.
     */
    private static final String KEY_HINT_DISMISSED_TIDS = "yb_hint_dismissed_tids";

    /**
     * Null or empty ids are ignored. The flag is written first and the id is added to the set
     * afterwards, in two separate commits, so the pair is not stored as one atomic change.
     */
    public static void dismissHint(String hintTid) {
        if (TextUtils.isEmpty(hintTid)) return;
        // 写入已关闭标记
        putBoolean(KEY_HINT_DISMISSED_PREFIX + hintTid, true);
        // 同时更新元数据列表
        Set<String> tids = getDismissedIds();
        tids.add(hintTid);
        saveDismissedIds(tids);
    }

    /**
     * Returns def when the key is absent; like the other typed getters it relies on
     * SharedPreferences, which throws ClassCastException if the key holds a value of another type.
     */
    public static boolean getBoolean2(String key, boolean def) {
        Context context= Utils.getApp().getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
        return sp.getBoolean(key, def);
    }

    /**
     * The set returned by getStringSet must not be modified in place, so a copy is returned. A
     * missing set yields a new empty one, so callers can always add or remove and then save.
     */
    private static Set<String> getDismissedIds() {
        Set<String> ids = getPrefs().getStringSet(KEY_HINT_DISMISSED_TIDS, null);
        if (ids == null) return new HashSet<>();
        return new HashSet<>(ids);
    }

    public static int getInt2(String key, int def) {
        Context context=Utils.getApp().getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
        return sp.getInt(key, def);
    }

    /**
     * Reads the raw value through getAll instead of getLong, so a key stored as another Number
     * type, such as Integer or Float, still loads. That value is converted with longValue (a Float
     * 2.7 becomes 2) and rewritten as a long, so later reads take the Long path. Absent keys and
     * non-numeric values return def.
     */
    public static long getLong(String key, long def) {
        Context context=Utils.getApp().getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
        Long lonVal;
        Object obj = sp.getAll().get(key);
        if (null != obj) {
            if (obj instanceof Long) {
                return (long) obj;
            }
            if (obj instanceof Number) {
                lonVal = ((Number) obj).longValue();
                UtilSharedPre.putLong(key, lonVal);
                return lonVal;
            }

        }
        return def;
    }

    public static String getString2(String key, String def) {
        Context context=Utils.getApp().getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
        return sp.getString(key, def);
    }

    private static SharedPreferences getPrefs() {
        return Utils.getApp().getApplicationContext()
                .getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
    }

    public static void putBoolean(String key, boolean value) {
        Context context=Utils.getApp().getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        boolean result = editor.putBoolean(key, value).commit();
        if (!result) {
            editor.putBoolean(key, value).apply();
        }
    }

    private static void saveDismissedIds(Set<String> tids) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putStringSet(KEY_HINT_DISMISSED_TIDS, tids);
        if (!editor.commit()) {
            editor.apply();
        }
    }

    public static void putInt(String key, int value) {
        Context context=Utils.getApp().getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        boolean result = editor.putInt(key, value).commit();
        if (!result) {
            editor.putInt(key, value).apply();
        }

    }

    public static void putLong(String key, long value) {
        Context context=Utils.getApp().getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        boolean result = editor.putLong(key, value).commit();
        if (!result) {
            editor.putLong(key, value).apply();
        }

    }

    public static void putString(String key, String value) {
        Context context=Utils.getApp().getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        boolean result = editor.putString(key, value).commit();
        if (!result) {
            editor.putString(key, value).apply();
        }

    }
    

    /**
     * Returns the commit result, so it is false even when the fallback apply has queued the
     * removal.
     */
    public static boolean remove(String key) {
        Context context=Utils.getApp().getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        boolean result = editor.remove(key).commit();
        if (!result) {
            editor.remove(key).apply();
        }
        return result;
    }

    /**
     * One editor carries every removal so they land in a single write; only ids present in the set
     * have their flags cleared.
     */
    public static void clearDismissedHints() {
        Set<String> tids = getDismissedIds();
        SharedPreferences.Editor editor = getPrefs().edit();
        for (String tid : tids) {
            editor.remove(KEY_HINT_DISMISSED_PREFIX + tid);
        }
        editor.remove(KEY_HINT_DISMISSED_TIDS);
        if (!editor.commit()) {
            editor.apply();
        }
    }

    /**
     * 重新显示某个提示。
     * 这里直接删除 dismissed key，恢复默认 shouldShow=true 的语义。
     */
    public static void showHint(String hintTid) {
        if (TextUtils.isEmpty(hintTid)) return;
        remove(KEY_HINT_DISMISSED_PREFIX + hintTid);
        // 同时从元数据列表移除
        Set<String> tids = getDismissedIds();
        // The set is rewritten only when it actually held the id, which avoids a needless commit.
        if (tids.remove(hintTid)) {
            saveDismissedIds(tids);
        }
    }

    /**
     * Every put commits at once and falls back to apply only when that fails; this waits for
     * such queued writes to reach the disk.
     */
    public static boolean commit() {
        // Commits an edit with no changes, so no key is altered; the return value is that commit's
        // result.
        return getPrefs().edit().commit();
    }

    // the tid of the device bound last
    public static void saveTid(String tid) {
        putString("SHARE_BIND_TID", tid);
    }

    public static boolean shouldShowHint(String hintTid) {
        // tid为空时默认展示
        if (TextUtils.isEmpty(hintTid)) return true;
        // A hint that was never dismissed has no flag, so the false default makes this return
        // true.
        return !getBoolean2(KEY_HINT_DISMISSED_PREFIX + hintTid, false);
    }
}
