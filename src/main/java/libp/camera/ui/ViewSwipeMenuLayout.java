/*
 * Scrolls its own content left to reveal the trailing children. onMeasure fixes menuWidth as their
 * summed width; touches, setExpand and onLayout all keep the scroll within 0..menuWidth, and
 * onLayout restores the stored expand state after every layout. onInterceptTouchEvent decides when
 * a horizontal drag belongs to this view, and onTouchEvent moves the content and settles it.
 */
package libp.camera.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 侧滑菜单：第一个子 View 是内容，其余子 View 依次排在它右边作为菜单，左滑露出菜单。
 * 松手时滑出超过菜单宽度一半则展开，否则收起；由手势引起的展开/收起通知 {@link OnExpandListener}。
 */
public class ViewSwipeMenuLayout extends ViewGroup {

    private final int touchSlop;
    /**
     * Recomputed on each measure; it stays 0 with no visible trailing children, leaving nothing to
     * reveal.
     */
    private int menuWidth;
    private boolean expand;
    private float downX;
    /**
     * X of the previous event, used for the step-by-step drag, while downX stays at the touch-down
     * point for the slop test.
     */
    private float lastX;
    private boolean dragging;
    private OnExpandListener expandListener;

    public ViewSwipeMenuLayout(Context context) {
        this(context, null);
    }

    public ViewSwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            if (i == 0) {
                // The first child gets the full width exactly and sets the row height, which the
                // menu children are then measured to at their natural width.
                measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
                height = child.getMeasuredHeight();
            } else {
                measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                menuWidth += child.getMeasuredWidth();
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        scrollTo(expand ? menuWidth : 0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal travel beyond the system touch slop counts, so taps still reach
                // the children.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left raises the scroll: scrollX 0, lastX 300 and x 260 give 40,
                // which is then clamped to 0..menuWidth.
                int scroll = (int) (getScrollX() + lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(menuWidth, scroll)), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Integer halving sets the threshold: with menuWidth 150 it is 75, so a scroll of
                // 76 opens and 75 closes.
                boolean open = getScrollX() > menuWidth / 2;
                setExpand(open);
                if (expandListener != null) {
                    expandListener.onExpand(open, this);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
        // Jumps without animation; before the first measure menuWidth is 0, and onLayout later
        // applies the stored state.
        scrollTo(expand ? menuWidth : 0, 0);
    }

    public boolean isExpand() {
        return expand;
    }

    public void close() {
        setExpand(false);
    }

    public void setOnExpandListener(OnExpandListener listener) {
        this.expandListener = listener;
    }

    public interface OnExpandListener {
        void onExpand(boolean expanded, ViewSwipeMenuLayout menuView);
    }
}
