/*
 * Lays a ViewRocker out at 400×400 without a window, feeds it a touch sequence through
 * onTouchEvent and checks the listener events in order.
 */
package libp.camera.ui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewRockerTest {

    /**
     * Uses the current uptime as both down time and event time. The event comes from a pool and is
     * recycled once the view has handled it, so the view must not keep it.
     */
    private static void touch(ViewRocker rocker, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        rocker.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void reportsADirectionOnlyPastSeventyPercentOfTheTravelAndOnlyOnChange() {
        ViewRocker rocker = new ViewRocker(ApplicationProvider.getApplicationContext(), null);
        // measure and layout give the view its 400×400 size before any touch; the radius of 200 in
        // the comment below is half of that size.
        rocker.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rocker.layout(0, 0, 400, 400);
        List<String> events = new ArrayList<>();
        rocker.setOnRockerListener(new ViewRocker.OnRockerListener() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onDirectionChanged(ViewRocker.Direction direction, double angle) {
                events.add(direction + "@" + (int) angle);
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }
        });

        // radius 200, knob 60: the knob travels at most 134 px, and 98 px is the first that counts
        touch(rocker, MotionEvent.ACTION_DOWN, 200, 200);
        // 50 px right of centre is under the 98 px threshold, so no direction is reported.
        touch(rocker, MotionEvent.ACTION_MOVE, 250, 200);
        // 130 px right is past the threshold, so the rocker reports right at angle 0.
        touch(rocker, MotionEvent.ACTION_MOVE, 330, 200);
        // 190 px right and 10 px down is about 3°, still right, so nothing new is reported.
        touch(rocker, MotionEvent.ACTION_MOVE, 390, 210);
        // 190 px straight down gives angle 90: angles grow clockwise from the right because y
        // grows downward. It is a new direction, so it is reported.
        touch(rocker, MotionEvent.ACTION_MOVE, 200, 390);
        touch(rocker, MotionEvent.ACTION_UP, 200, 390);

        assertEquals(List.of("start", "DIRECTION_RIGHT@0", "DIRECTION_DOWN@90", "finish"), events);
    }
}
