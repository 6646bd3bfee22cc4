/*
 * Checks DialogDeviceHelp shown on a bare AppCompat FragmentActivity: the offline title and its
 * seven-row list, and the callback and dismissal from the sixth row. It also covers the
 * low-battery title with its left drawable, and that this title comes back after the activity is
 * recreated. show builds the host, shows the dialog under the tag help and idles the main looper
 * so its view exists before a test reads it.
 */
package libm.cameraapp.main.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;

import libm.cameraapp.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DialogDeviceHelpTest {

    private static DialogDeviceHelp show(boolean lowPower, boolean extendedWarranty) {
        // Utils.init hands the application to the blankj utilities.
        Utils.init(RuntimeEnvironment.getApplication());
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before setup, as AppCompat widgets need an AppCompat theme when the
        // views are created.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        FragmentActivity host = controller.setup().get();
        DialogDeviceHelp dialog = new DialogDeviceHelp(host, lowPower, extendedWarranty);
        dialog.show(host.getSupportFragmentManager(), "help");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void offlineHelpListsSevenRowsAndTheGuideRowCallsBack100() {
        DialogDeviceHelp dialog = show(false, false);
        View root = dialog.getView();
        assertEquals(root.getContext().getString(R.string.device_offline),
                ((TextView) root.findViewById(R.id.tvHelpTitle)).getText().toString());
        RecyclerView rv = root.findViewById(R.id.rvHelp);
        // Measured and laid out at 1080x1920 by hand so its view holders exist for
        // findViewHolderForAdapterPosition.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        assertEquals(7, rv.getAdapter().getItemCount());

        int[] called = {-1};
        dialog.setOnClickCallBack(id -> called[0] = id);
        // Position 5 is the sixth row, numbered "6. ".
        View row6 = rv.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("6. ", ((TextView) row6.findViewById(R.id.tvNum)).getText().toString());
        row6.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sixth row passes id 100 to the callback and also dismisses the dialog, so isAdded is
        // false.
        assertEquals(100, called[0]);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void lowPowerShowsTheLowBatteryTitle() {
        DialogDeviceHelp dialog = show(true, false);
        TextView title = dialog.getView().findViewById(R.id.tvHelpTitle);
        assertEquals(title.getContext().getString(R.string.low_battery_warning_notice), title.getText().toString());
        // Index 0 of getCompoundDrawables is the left drawable.
        assertNotNull(title.getCompoundDrawables()[0]);
    }

    @Test
    public void aTurnedScreenShowsTheLowPowerHelpAgain() {
        Utils.init(RuntimeEnvironment.getApplication());
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        FragmentActivity host = controller.setup().get();
        new DialogDeviceHelp(host, true, false).show(host.getSupportFragmentManager(), "help");
        shadowOf(Looper.getMainLooper()).idle();

        // the phone is turned: the activity and its dialog are made again from the saved state
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The restored dialog is the host's only fragment.
        DialogDeviceHelp dialog = (DialogDeviceHelp) controller.get().getSupportFragmentManager().getFragments().get(0);
        TextView title = dialog.getView().findViewById(R.id.tvHelpTitle);
        assertEquals(title.getContext().getString(R.string.low_battery_warning_notice), title.getText().toString());
    }
}
