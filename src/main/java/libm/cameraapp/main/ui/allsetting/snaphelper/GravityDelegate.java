/*
 * Computes snap targets and scroll offsets for a RecyclerView with a LinearLayoutManager, lining
 * items up to one of four gravities. attachToRecyclerView must run first: it stores the
 * RecyclerView that findSnapView and the distance methods read, and it sets the RTL flag for START
 * and END. It registers the scroll listener only when a snap listener exists. findSnapView picks
 * the child nearest the gravity edge and records its adapter position, and
 * calculateDistanceToFinalSnap returns the x and y scroll needed to align that view. When
 * scrolling later goes idle, the listener reports the recorded position once.
 */
package libm.cameraapp.main.ui.allsetting.snaphelper;

import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.text.TextUtilsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

public class GravityDelegate {
    /**
     * One of Gravity.START, END, TOP or BOTTOM, as the constructor enforces; it selects both the
     * helper axis and which edge is measured.
     */
    private int gravity;
    /**
     * Both helpers are created lazily from the first layout manager passed in and then reused,
     * even if a later call passes a different layout manager.
     */
    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;
    /**
     * When false, findNearestView returns null once isAtEdge reports the list already at its edge,
     * so no snap happens there.
     */
    private boolean snapToEdge;
    private GravitySnapHelper.SnapListener snapListener;
    private RecyclerView recyclerView;
    /**
     * Only assigned in attachToRecyclerView, and only for START and END; for TOP and BOTTOM it
     * stays false, so vertical snapping always measures as left-to-right.
     */
    private boolean isRtl;
    /**
     * snapPending and snapPosition carry a result from findSnapView to the scroll listener:
     * pending is set whenever a view was found, and the position is that view's adapter position,
     * which may be RecyclerView.NO_POSITION.
     */
    private boolean snapPending;
    private int snapPosition;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Reports only on reaching idle with a pending snap, so dragging and settling states
            // never trigger the callback.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && snapPending && snapListener != null) {
                if (snapPosition != RecyclerView.NO_POSITION) {
                    snapListener.onSnap(snapPosition);
                }
                // Cleared even when the position was NO_POSITION, so a stale result is not
                // reported on a later idle.
                snapPending = false;
            }
        }
    };

    public GravityDelegate(
            int gravity,
            boolean snapToEdge,
            GravitySnapHelper.SnapListener snapListener
    ) {
        // Only the four exact constants are accepted; combined flags such as START | TOP match
        // none of them and throw.
        if (gravity == Gravity.START || gravity == Gravity.END
                || gravity == Gravity.BOTTOM || gravity == Gravity.TOP) {
            this.snapToEdge = snapToEdge;
            this.gravity = gravity;
            this.snapListener = snapListener;
        } else {
            throw new IllegalArgumentException(
                    "Invalid gravity value. Use START | END | BOTTOM | TOP constants");
        }
    }

    private int distanceToEnd(View target, LinearLayoutManager layoutManager, OrientationHelper helper) {
        // 首尾 item 且 RecyclerView 不裁剪 padding 时，需计入 padding
        int pos = recyclerView.getChildLayoutPosition(target);
        // Padding is counted only for the item at the end of the layout in the current direction,
        // and only when the RecyclerView draws into its padding; the test mirrors distanceToStart
        // with the RTL checks swapped.
        if (((pos == 0 && (isRtl || layoutManager.getReverseLayout()))
                || (pos == layoutManager.getItemCount() - 1
                && ( !isRtl || layoutManager.getReverseLayout()))) && !recyclerView.getClipToPadding()) {
            int endMargin = helper.getDecoratedEnd(target);
            // The threshold is end minus half the end padding. Example: end 1000 and
            // endAfterPadding 960 give a threshold of 980, so a decorated end of 970 returns 970 -
            // 960 = 10, while 990 falls to the else branch and returns 990 - 1000 = -10.
            if(endMargin < helper.getEnd() - ((helper.getEnd() - helper.getEndAfterPadding()) / 2)) {
                return endMargin - helper.getEndAfterPadding();
            } else {
                return helper.getDecoratedEnd(target) - helper.getEnd();
            }
        }
        // Otherwise the distance is the view's decorated end minus the helper's end, negative when
        // the view ends before it.
        return helper.getDecoratedEnd(target) - helper.getEnd();
    }

    private int distanceToStart(View target, LinearLayoutManager layoutManager, OrientationHelper helper) {
        int pos = recyclerView.getChildLayoutPosition(target);
        if (((pos == 0 && (!isRtl || layoutManager.getReverseLayout()))
                || (pos == layoutManager.getItemCount() - 1
                && (isRtl || layoutManager.getReverseLayout()))) && !recyclerView.getClipToPadding()) {
            int startMargin = helper.getDecoratedStart(target);
            // Example with startAfterPadding 40: a decorated start of 30 is at least 20, so the
            // result is 30 - 40 = -10, while a decorated start of 10 is returned unchanged.
            return startMargin >= helper.getStartAfterPadding() / 2 ?
                    startMargin - helper.getStartAfterPadding() : startMargin;
        }
        // Otherwise the distance is the decorated start itself, measured from the helper's zero
        // coordinate rather than from the padded start.
        return helper.getDecoratedStart(target);
    }

    private View findNearestView(
            LinearLayoutManager layoutManager,
            OrientationHelper helper,
            boolean isStart
    ) {
        if (layoutManager.getChildCount() == 0) return null;
        if (isAtEdge(layoutManager) && !snapToEdge) return null;

        View closestView = null;
        int closest = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            int distance;
            // START in LTR and END in RTL both measure the child's start from zero; every other
            // combination measures the gap between the child's end and the helper's end. Because
            // isRtl is false for vertical gravities, TOP uses starts and BOTTOM uses ends.
            if ((isStart && !isRtl) || (!isStart && isRtl)) {
                distance = Math.abs(helper.getDecoratedStart(child));
            } else {
                distance = Math.abs(helper.getDecoratedEnd(child) - helper.getEnd());
            }
            // The strict comparison keeps the earliest child on a tie, so with equal distances the
            // lower child index wins.
            if (distance < closest) {
                closest = distance;
                closestView = child;
            }
        }
        return closestView;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    /**
     * For START or TOP (not reversed) and END or BOTTOM (reversed), the edge is the last item
     * being fully visible. For every other case it is the first item.
     */
    private boolean isAtEdge(LinearLayoutManager layoutManager) {
        if ((!layoutManager.getReverseLayout() && gravity == Gravity.START)
                || (layoutManager.getReverseLayout() && gravity == Gravity.END)
                || (!layoutManager.getReverseLayout() && gravity == Gravity.TOP)
                || (layoutManager.getReverseLayout() && gravity == Gravity.BOTTOM)) {
            return layoutManager.findLastCompletelyVisibleItemPosition()
                    == layoutManager.getItemCount() - 1;
        } else {
            return layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
        }
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.setOnFlingListener(null);
            if (gravity == Gravity.START || gravity == Gravity.END) {
                // The direction is taken from Locale.ENGLISH, not from the RecyclerView or the
                // device locale.
                int direction = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.ENGLISH);
                isRtl = direction == View.LAYOUT_DIRECTION_RTL;
            }
            // Without a snap listener nothing is registered, so findSnapView still sets
            // snapPending but nothing ever consumes it.
            if (snapListener != null) {
                recyclerView.addOnScrollListener(scrollListener);
            }
            // Must be stored before findSnapView or calculateDistanceToFinalSnap runs, since both
            // read it through the distance and position lookups.
            this.recyclerView = recyclerView;
        }
    }

    public int[] calculateDistanceToFinalSnap(
            @NonNull RecyclerView.LayoutManager layoutManager,
            @NonNull View targetView
    ) {
        int[] out = new int[2];
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            if (linearLayoutManager.canScrollHorizontally()) {
                // Horizontal snapping aligns starts for START in LTR or END in RTL, and ends
                // otherwise, matching the choice findNearestView makes.
                if ((isRtl && gravity == Gravity.END) || (!isRtl && gravity == Gravity.START)) {
                    out[0] = distanceToStart(
                            targetView,
                            linearLayoutManager,
                            getHorizontalHelper(linearLayoutManager)
                    );
                } else {
                    out[0] = distanceToEnd(
                            targetView,
                            linearLayoutManager,
                            getHorizontalHelper(linearLayoutManager)
                    );
                }
            } else {
                out[0] = 0;
            }

            if (linearLayoutManager.canScrollVertically()) {
                // Any gravity other than TOP uses the end on the vertical axis, including START or
                // END when the layout manager scrolls vertically.
                if (gravity == Gravity.TOP) {
                    out[1] = distanceToStart(
                            targetView,
                            linearLayoutManager,
                            getVerticalHelper(linearLayoutManager)
                    );
                } else {
                    out[1] = distanceToEnd(
                            targetView,
                            linearLayoutManager,
                            getVerticalHelper(linearLayoutManager)
                    );
                }
            } else {
                out[1] = 0;
            }
        }
        // For a layout manager that is not a LinearLayoutManager both entries stay 0, so no snap
        // scroll results.
        return out;
    }

    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // Returns before snapPending is touched, so for other layout managers an earlier pending
        // snap is kept.
        if (!(layoutManager instanceof LinearLayoutManager)) return null;
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        View child = null;

        switch (gravity) {
            case Gravity.START:
                child = findNearestView(
                        linearLayoutManager,
                        getHorizontalHelper(linearLayoutManager),
                        true
                );
                break;
            case Gravity.END:
                child = findNearestView(
                        linearLayoutManager,
                        getHorizontalHelper(linearLayoutManager),
                        false
                );
                break;
            case Gravity.TOP:
                child = findNearestView(
                        linearLayoutManager,
                        getVerticalHelper(linearLayoutManager),
                        true
                );
                break;
            case Gravity.BOTTOM:
                child = findNearestView(
                        linearLayoutManager,
                        getVerticalHelper(linearLayoutManager),
                        false
                );
                break;
        }
        // Set on every search so the scroll listener can report the result at idle; a null result
        // clears any earlier pending snap.
        snapPending = child != null;
        if (child != null) {
            // onSnap receives the adapter position; it can be NO_POSITION, which the listener
            // skips.
            snapPosition = recyclerView.getChildAdapterPosition(child);
        }
        return child;
    }
}
