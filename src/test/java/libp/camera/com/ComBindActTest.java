/*
 * Drives a small ComBindAct subclass through its whole Robolectric lifecycle. It checks that the
 * base class inflates the typed binding and that initViews runs, which is what puts "title" into
 * tvTitle. It also checks that views passed to setClickListeners reach onClick and that the screen
 * is registered with UtilActivity under its page name. On destroy the base class must dispose the
 * disposables it holds, null the binding and unregister the screen.
 */
package libp.camera.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import libp.camera.com.databinding.ComDialogSimpleBinding;
import libp.camera.tool.UtilActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ComBindActTest {

    /** A screen as the app writes them: a layout id, a page name and click handling. */
    public static class SimpleAct extends ComBindAct<ComDialogSimpleBinding> {
        int clicks;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so it is already in force when the base class
            // builds the content, and AppCompat views need an AppCompat theme.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        public int getLayoutId() {
            return R.layout.com_dialog_simple;
        }

        @Override
        public String getPageName() {
            return "SimpleAct";
        }

        @Override
        public void initViews() {
            binding.tvTitle.setText("title");
            // Registers btnOk so its clicks are routed to onClick below.
            setClickListeners(binding.btnOk);
        }

        @Override
        public void onClick(View v) {
            // Compares by identity with the bound button, so clicks from any other registered view
            // leave the counter alone.
            if (v == binding.btnOk) {
                clicks++;
            }
        }
    }

    @Test
    public void screenInflatesItsBindingAndReactsToAClick() {
        ActivityController<SimpleAct> controller = Robolectric.buildActivity(SimpleAct.class).setup();
        SimpleAct act = controller.get();

        // the binding comes from the data binding mapper chain and is typed by the screen
        assertEquals("title", act.binding.tvTitle.getText().toString());
        // tv_title's parent being the binding root shows the activity's content view is the
        // binding's own inflated tree.
        assertSame(act.binding.getRoot(), act.findViewById(R.id.tv_title).getParent());
        // UtilActivity keys live screens by the value getPageName returns, here "SimpleAct".
        assertSame(act, UtilActivity.getInstance().getActivity("SimpleAct"));

        act.binding.btnOk.performClick();
        assertEquals(1, act.clicks);

        // An undisposed entry put into the screen's container; it must be disposed after destroy,
        // which proves the base class clears the container on teardown.
        Disposable pending = Disposables.empty();
        act.disposables.add(pending);
        // Runs the teardown in its real order; only after destroy are the binding and the registry
        // entry expected to be gone.
        controller.pause().stop().destroy();
        assertTrue(pending.isDisposed());
        assertNull(act.binding);
        assertNull(UtilActivity.getInstance().getActivity("SimpleAct"));
    }
}
