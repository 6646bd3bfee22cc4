// Stand-in for AutoSize (me.jessyan.autosize, screen density adaptation; not served by the registry).
// Only the members the app calls, doing the density work in the plainest form.
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.DisplayMetrics;

import me.jessyan.autosize.internal.CancelAdapt;

public final class AutoSize {

    private static boolean initialized;

    private AutoSize() {
    }

    /**
     * Records the screen size once and adapts every activity created from then on (except those
     * that implement {@link CancelAdapt}) to the design size of {@link AutoSizeConfig}.
     */
    public static void checkAndInit(Application application) {
        if (initialized) {
            return;
        }
        initialized = true;
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        config.init(application);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof CancelAdapt) {
                    return;
                }
                onAdaptListener listener = config.getOnAdaptListener();
                if (listener != null) {
                    listener.onAdaptBefore(activity, activity);
                }
                boolean baseOnWidth = config.isBaseOnWidth();
                autoConvertDensity(activity, baseOnWidth ? config.getDesignWidthInDp() : config.getDesignHeightInDp(), baseOnWidth);
                if (listener != null) {
                    listener.onAdaptAfter(activity, activity);
                }
            }

            // In AutoSize the adaptation is applied again each time an activity starts. Here it is
            // applied only when the activity is created, so a started activity keeps whatever
            // density the last created one set.
            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Sets the density of the activity (and of the application) so that sizeInDp dp span the
     * screen width (baseOnWidth) or height. For example a 1080 px wide screen and 414 give a
     * density of 2.61, so a 414 dp wide view fills the width.
     */
    public static void autoConvertDensity(Activity activity, float sizeInDp, boolean baseOnWidth) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        DisplayMetrics activityMetrics = activity.getResources().getDisplayMetrics();
        if (config.getScreenWidth() <= 0 || config.getScreenHeight() <= 0) {
            config.init(activity.getApplication());
        }
        int screenSize = baseOnWidth ? config.getScreenWidth() : config.getScreenHeight();
        float density = screenSize / sizeInDp;
        float scaledDensity = config.isExcludeFontScale()
                ? density
                : density * (config.getInitScaledDensity() / config.getInitDensity());
        int densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        apply(activityMetrics, density, scaledDensity, densityDpi);
        apply(activity.getApplication().getResources().getDisplayMetrics(), density, scaledDensity, densityDpi);
    }

    private static void apply(DisplayMetrics metrics, float density, float scaledDensity, int densityDpi) {
        metrics.density = density;
        metrics.scaledDensity = scaledDensity;
        metrics.densityDpi = densityDpi;
    }
}
