/*
 * Seek bar that shows its progress as a percentage in a popup floating above the thumb. The popup
 * is inflated and measured once at construction. It is shown whenever a global layout finds the
 * bar visible, moved on each progress change by the internal change listener, and dismissed when
 * the bar is hidden or detached. Touches are not handled, so progress comes from code calls such
 * as setProgress.
 */
package libp.camera.ui.seek;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.blankj.utilcode.util.SizeUtils;

import java.util.Locale;

import libp.camera.tool.UtilLog;
import libp.camera.ui.R;

public class ViewPopSeekBar extends AppCompatSeekBar {

    private TextView progressText;
    private PopupWindow popupWindow;
    private View popupView;

    public ViewPopSeekBar(Context context) {
        super(context);
        init();
    }

    public ViewPopSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewPopSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Offset from the bar's bottom-left corner, as PopupWindow.update with an anchor view expects.
     */
    private Point getFollowHintOffset() {
        int thumbX = getHintX(getProgress());
        int y = getVerticalOffset();
        return new Point(thumbX, y);
    }

    private int getRealHeight() {
        return getHeight() - getPaddingBottom() - getPaddingTop();
    }

    /**
     * Lifts the popup above the bar: content height 40 and popup height 30 give -70, and callers
     * subtract another 4dp.
     */
    private int getVerticalOffset() {
        return -(getRealHeight() + popupView.getMeasuredHeight());
    }

    /**
     * With width 300, no padding, max 100 and progress 50, progressToX gives 150; a 60px-wide
     * popup on a 40px-high bar gives 150 - 30 + 20 = 140, and callers add another 8dp.
     */
    private int getHintX(int progress) {
        return progressToX(progress) - popupView.getMeasuredWidth() / 2 + getRealHeight() / 2;
    }

    private void init() {
        createPopup();
        setupAttachListener();
        // SeekBar keeps a single change listener, so a later setOnSeekBarChangeListener call
        // replaces this one and the popup stops following.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressText.setText(String.format(Locale.ENGLISH, "%d%%", progress));
                Point point = getFollowHintOffset();
                // Width and height of -1 keep the popup's current size.
                popupWindow.update(ViewPopSeekBar.this, point.x + SizeUtils.dp2px(8),
                        point.y - SizeUtils.dp2px(4), -1, -1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showPopup();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false ignores every touch, so the thumb cannot be dragged and touch never
        // starts tracking here.
        return false;
    }

    private void createPopup() {
        popupView = LayoutInflater.from(getContext()).inflate(R.layout.ui_seek_popup, null);
        progressText = popupView.findViewById(R.id.tv_pop_seek_progress);
        progressText.setText(String.format(Locale.ENGLISH, "%d%%", getProgress()));
        // Measured once with unspecified specs, so the offsets use the size of the initial text;
        // longer text later does not move the popup. The text is set first: a measured text view
        // with no layout params, as the inflated root here, throws on setText.
        popupView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
    }

    /**
     * Linear map of progress onto the content width between the paddings.
     */
    protected int progressToX(int progress) {
        return (int) (progress * (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) (getMax()));
    }

    /**
     * 监听生命周期, 动态调整pop hint位置
     */
    private void setupAttachListener() {
        // Runs on every global layout; showing is posted so it happens after the current layout
        // pass, and failures are logged instead of thrown.
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> {
            if (isShown()) {
                post(() -> {
                    try {
                        showPopup();
                    } catch (Exception e) {
                        UtilLog.logError(ViewPopSeekBar.class.getSimpleName(), " showPopupInternally e : " + e);
                    }
                });
            } else if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        };
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The listener is registered only while attached, on this window's view tree
                // observer.
                getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                // Dismissing here keeps the popup from staying on screen after the bar leaves its
                // window.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * 展示popup和hint
     */
    private void showPopup() {
        Point point = getFollowHintOffset();
        // showAtLocation opens the window at 0,0 and returns early if it is already showing;
        // update then moves it over the thumb relative to the bar.
        popupWindow.showAtLocation(ViewPopSeekBar.this, Gravity.NO_GRAVITY, 0, 0);
        popupWindow.update(ViewPopSeekBar.this, point.x + SizeUtils.dp2px(8),
                point.y - SizeUtils.dp2px(4), -1, -1);
    }
}
