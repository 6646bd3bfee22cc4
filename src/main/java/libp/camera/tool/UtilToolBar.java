/*
 * Styles an Activity's status bar. It makes the bar transparent and lets content draw beneath it,
 * then lays a black overlay of a chosen alpha on top; it can also tint a caller-provided view
 * white or set a solid bar color. applyStatusBar fixes the order: hide any view tagged "TCOLOR",
 * set the icon flags and transparent color, then add or update the overlay tagged "TALPHA".
 * Overlays are found again by tag, so repeated calls reuse one view.
 */
package libp.camera.tool;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.graphics.ColorUtils;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.Utils;

public class UtilToolBar {
    /**
     * fr picks the whole decor view as parent, otherwise the content frame. The tag search covers
     * only that parent, so an overlay added under one is not found from the other.
     */
    private static void applyStatusBarAlpha(Activity act, int statusBarAlpha, boolean fr) {
        ViewGroup decorView;
        if (fr) {
            decorView = (ViewGroup) act.getWindow().getDecorView();
        } else {
            decorView = (ViewGroup) act.findViewById(android.R.id.content);
        }
        View fakeStatusBarView = decorView.findViewWithTag("TALPHA");
        if (fakeStatusBarView == null) {//防止重复添加
            // addView appends the overlay after the existing children, so it is drawn over them;
            // its height is the system status bar height.
            decorView.addView(createAlphaView(decorView.getContext(), statusBarAlpha));
        } else {
            if (fakeStatusBarView.getVisibility() == View.GONE) {
                fakeStatusBarView.setVisibility(View.VISIBLE);
            }
            fakeStatusBarView.setBackgroundColor(Color.argb(statusBarAlpha, 0, 0, 0));
        }
    }

    private static View createAlphaView(Context context, int alpha) {
        View fakeAlphaView = new View(context);
        fakeAlphaView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UtilToolBar.getStatusBarHeight()));
        fakeAlphaView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        fakeAlphaView.setTag("TALPHA");//用于再次查找已添加的视图
        return fakeAlphaView;
    }

    public static int getStatusBarHeight() {
        Resources resources = Utils.getApp().getResources();
        // getIdentifier returns 0 when the platform defines no such dimen, and
        // getDimensionPixelSize then throws Resources.NotFoundException.
        return resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
    }

    private static void hideColorView(Activity act) {
        ViewGroup decorView = (ViewGroup)act.getWindow().getDecorView();
        View colorView = decorView.findViewWithTag("TCOLOR");
        if(null==colorView){
            return;
        }
        colorView.setVisibility(View.GONE);
    }

    private static boolean isLightColor(int color) {
        // Relative luminance runs from 0 for black to 1 for white; 0.5 and above counts as light.
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

    public static void setImmersiveMode(Activity act) {
        View decorView = act.getWindow().getDecorView();
        act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // setSystemUiVisibility replaces all flags, so any light-status or layout flags set
        // earlier are dropped.
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public static void setStatusBarColor2(Activity act, int colorValue) {
        // The system paints a status bar color only with this flag added and translucent status
        // cleared.
        act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        act.getWindow().setStatusBarColor(colorValue);
        // 判断颜色是否为亮色，如果是亮色则设置状态栏文字颜色为深色
        if (UtilToolBar.isLightColor(colorValue)) {
            // The whole flag set is replaced here too, so the layout flags from
            // setLightStatusBarIcons are cleared.
            act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            act.getWindow().getDecorView().setSystemUiVisibility(0);
        }
    }

    public static void setStatusBarAlpha(Activity act, int alpha, boolean isLightStatusBar) {
        applyStatusBar(act, alpha, false, isLightStatusBar);
    }

    public static void applyStatusBar(Activity act, int alpha, boolean fr, boolean isLightStatusBar) {
        hideColorView(act);
        setLightStatusBarIcons(act,isLightStatusBar);
        applyStatusBarAlpha(act,alpha,fr);
    }

    public static void setStatusBarView(View statusBarView, int alpha, boolean isLightStatusBar) {
        // The view's context must be the Activity itself, or this cast fails. The view must
        // already have layout params, which are changed in place.
        Activity act=(Activity) statusBarView.getContext();
        statusBarView.setVisibility(View.VISIBLE);
        setLightStatusBarIcons(act,isLightStatusBar);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height=BarUtils.getStatusBarHeight();
        // White at the given alpha, unlike the black overlay from applyStatusBarAlpha.
        statusBarView.setBackgroundColor(Color.argb(alpha,255,255,255));
    }

    private static void setLightStatusBarIcons(Activity act, boolean isLightStatusBar) {
        Window window = act.getWindow();
        int flags;
        if (isLightStatusBar) {
            // 亮色状态栏，启用SYSTEM_UI_FLAG_LIGHT_STATUS_BAR使文字变深
            flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        } else {
            // 非亮色状态栏，不启用SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content extend under the bar while the insets
        // stay steady. With the transparent color set next, whatever is drawn beneath, such as the
        // overlay, shows as the bar.
        window.getDecorView().setSystemUiVisibility(flags);
        window.setStatusBarColor(Color.TRANSPARENT); // 设置状态栏为透明色
    }
}
