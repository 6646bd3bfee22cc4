/*
 * Waits, on Android O and later, for the first draw of a tracked activity's window, then runs a
 * one-time HardwareConfigState step. Activities are held weakly in a set, and after that first
 * frame a volatile flag makes every later call return at once.
 */
package com.bumptech.glide.manager;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.resource.bitmap.HardwareConfigState;
import com.bumptech.glide.util.Util;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

@RequiresApi(Build.VERSION_CODES.O)
final class FirstFrameWaiter implements FrameWaiter {
  /**
   * Weak keys let finished activities be collected; a failed add means a listener is already
   * registered for that activity.
   */
  final Set<Activity> a = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
  /**
   * Set once after the first frame and never reset; volatile so the early return sees it across
   * threads.
   */
  volatile boolean b;

  @Override
  public void a(Activity activity) {
    if (b) {
      return;
    }
    if (!a.add(activity)) {
      // Already waiting or already called.
      return;
    }

    final View topView = activity.getWindow().getDecorView();
    topView
        .getViewTreeObserver()
        .addOnDrawListener(
            new ViewTreeObserver.OnDrawListener() {
              @Override
              public void onDraw() {
                final ViewTreeObserver.OnDrawListener listener = this;
                Util.w(
                    new Runnable() {
                      @Override
                      public void run() {
                        HardwareConfigState.b().h();

                        // Once the flag is set, later calls return early; removing the listener
                        // and clearing the set keep the work from being set up again.
                        FirstFrameWaiter.this.b = true;
                        FirstFrameWaiter.b(topView, listener);
                        FirstFrameWaiter.this.a.clear();
                      }
                    });
              }
            });
  }

  static void b(
      View topView, ViewTreeObserver.OnDrawListener victim) {
    topView.getViewTreeObserver().removeOnDrawListener(victim);
  }
}
