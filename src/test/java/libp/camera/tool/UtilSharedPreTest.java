/*
 * Exercises UtilSharedPre's static key-value calls and its per-tid hint flags against the
 * preferences storage Robolectric provides. It also checks UtilTime's two clock formatters with
 * fixed inputs and exact expected strings.
 */
package libp.camera.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilSharedPreTest {

    @Test
    public void valuesAndHintsRoundTripThroughThePreferencesFile() {
        UtilSharedPre.putString("SHARE_TOKEN_USER", "token-1");
        UtilSharedPre.putInt("count", 5);
        // getString2 returns the stored value when the key is present, and the given default once
        // the key is removed.
        assertEquals("token-1", UtilSharedPre.getString2("SHARE_TOKEN_USER", null));
        // an int stored under the key is read back as a long
        assertEquals(5L, UtilSharedPre.getLong("count", -1));
        // remove reports true for a key that was there.
        assertTrue(UtilSharedPre.remove("SHARE_TOKEN_USER"));
        assertEquals("none", UtilSharedPre.getString2("SHARE_TOKEN_USER", "none"));

        UtilSharedPre.dismissHint("tid-a");
        // Two tids are dismissed, so clearDismissedHints must restore tid-b, the one showHint did
        // not already restore.
        UtilSharedPre.dismissHint("tid-b");
        assertFalse(UtilSharedPre.shouldShowHint("tid-a"));
        UtilSharedPre.showHint("tid-a");
        assertTrue(UtilSharedPre.shouldShowHint("tid-a"));
        UtilSharedPre.clearDismissedHints();
        assertTrue(UtilSharedPre.shouldShowHint("tid-b"));
    }

    @Test
    public void durationsAreFormattedAsClockTimes() {
        // 3725 seconds is 1 h 2 min 5 s; formatHourMinute drops the seconds, and a negative count
        // shows as zero.
        assertEquals("01:02", UtilTime.formatHourMinute(3725, false));
        assertEquals("00:00", UtilTime.formatHourMinute(-5, false));
        // formatHms takes milliseconds: 3,725,000 ms is the same 1:02:05.
        assertEquals("01:02:05", UtilTime.formatHms(3725_000));
        assertEquals("00:00:00", UtilTime.formatHms(0));
    }
}
