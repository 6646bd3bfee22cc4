/*
 * Checks under Robolectric that the motion-sensor guide's title, tip and selected tab follow the
 * page its view pager shows, first page 0 and then page 1.
 */
package libm.cameraapp.main.stream.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import libm.cameraapp.main.R;

/** The motion-sensor guide the live view opens: its text and tab follow the page shown. */
@RunWith(RobolectricTestRunner.class)
public class DetectionGuideActTest {

    @Test
    public void textAndTabFollowThePage() {
        // setup takes the activity through creation to resumed, so the first page's text is
        // already bound.
        DetectionGuideAct act = Robolectric.buildActivity(DetectionGuideAct.class).setup().get();
        assertEquals(act.getString(R.string.pir_avoid_situations) + ":", act.binding.tvGuideTitle.getText().toString());
        assertEquals(act.getString(R.string.pir_guide_1), act.binding.tvGuideTip.getText().toString());
        assertTrue(act.binding.tabAvoid.isSelected());

        act.binding.viewPager.setCurrentItem(1, false);
        // Idling the main looper runs any work the page change posted before the text is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(act.getString(R.string.pir_install_tip) + ":", act.binding.tvGuideTitle.getText().toString());
        assertEquals(act.getString(R.string.pir_guide_2), act.binding.tvGuideTip.getText().toString());
        assertTrue(act.binding.tabInstall.isSelected());
        // Only the shown page's tab stays selected.
        assertFalse(act.binding.tabAvoid.isSelected());
    }
}
