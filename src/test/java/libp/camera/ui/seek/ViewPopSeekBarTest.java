/*
 * Robolectric test checking that a popup shown once the seek bar is laid out closes when a parent
 * of the bar, not the bar itself, becomes GONE.
 */
package libp.camera.ui.seek;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewPopSeekBarTest {

    @Test
    public void thePercentPopupGoesAwayWhenAParentOfTheBarIsHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(new ViewPopSeekBar(activity), new FrameLayout.LayoutParams(400, 40));
        activity.setContentView(parent);
        // Runs queued main-looper tasks so layout and any posted popup show finish before the
        // popup is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        // the bar itself stays visible
        parent.setVisibility(View.GONE);
        // Idles again so the visibility change is processed first; without it the assertion could
        // run before the popup reacts.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
    }
}
