/*
 * Pans one view inside its parent by setting translationX and translationY, keeping the offset
 * within bounds taken from the view's layout gaps and its current scale. Drags arrive through
 * onScroll and flings through FlingAnimation; both feed scrollBy, which negates the gesture
 * distances and clamps each axis in scrollX and scrollY. initBounds captures sizes and gaps on the
 * first onDown, and setScale must then be told of every scale change so the bounds and offset
 * follow the view. The optional listener receives translation changes and tap events and can veto
 * drags or flings.
 */
package libp.camera.tool.desture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.dynamicanimation.animation.FlingAnimation;
import androidx.dynamicanimation.animation.FloatPropertyCompat;

public class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * The scale last passed to setScale. A value of 1 means unscaled, and scrollBy uses this to
     * decide whether panning is free or limited to overflowing axes.
     */
    private float scaleFactor=1.0f;

    /**
     * Current translation on each axis; negative values lie left of or above the layout position.
     */
    private float offsetX=0f;
    private float offsetY=0f;

    //当前scale
    private float scaledWidth=0f;
    private float scaledHeight=0f;

    //上次scale
    private float prevScaledWidth=0f;
    private float prevScaledHeight=0f;

    //是否初始化了
    private boolean isInitialized=false;

    //view的初始宽高
    private int baseWidth=0;
    private int baseHeight=0;

    //父view的宽高
    private int parentWidth=0;
    private int parentHeight=0;

    //向左/向上可偏移的距离
    private float maxOffsetX=0f;
    private float maxOffsetY=0f;

    //向右/向下可偏移的距离
    private float minOffsetX=0f;
    private float minOffsetY=0f;


    private FlingAnimation flingAnimationX;
    private FlingAnimation flingAnimationY;

    private float lastFlingX=0f;
    private float lastFlingY=0f;

    private final View view;
    private final ViewGroup parentView;

    private ScrollEventListener scrollListener;

    private boolean scrollEnabled = false;

    ScrollGestureListener(View view, ViewGroup parentView) {
        this.view = view;
        this.parentView = parentView;
    }

    private void startFlingX(float velocityX) {
        if (flingAnimationX == null) {
            // getValue always returns 0, so each animation frame passes the change in the
            // animation's running value since the previous frame to scrollBy.
            FloatPropertyCompat<View> property = new FloatPropertyCompat<View>("translationX") {
                @Override
                public float getValue(View object) {
                    return 0f;
                }

                @Override
                public void setValue(View view, float value) {
                    // The delta is negated because scrollBy negates again, so the view moves in
                    // the fling's direction. isFling suppresses per-frame listener callbacks.
                    scrollBy(-(value - lastFlingX), 0, false);
                    lastFlingX = value;
                }
            };
            flingAnimationX = new FlingAnimation(view, property);
        }
        // The animation starts from getValue's 0, so resetting lastFlingX keeps the first frame's
        // delta from including the previous fling's end value.
        lastFlingX = 0f;
        // Once the view reaches a bound, later frames are clamped, but the animation keeps running
        // until its velocity decays.
        flingAnimationX.setStartVelocity(velocityX)
                .setFriction(7f)
                .start();
    }

    private void startFlingY(float velocityY) {
        if (flingAnimationY == null) {
            FloatPropertyCompat<View> property = new FloatPropertyCompat<View>("translationY") {
                @Override
                public float getValue(View object) {
                    return 0f;
                }

                @Override
                public void setValue(View view, float value) {
                    scrollBy(0, -(value - lastFlingY), false);
                    lastFlingY = value;
                }
            };
            flingAnimationY = new FlingAnimation(view, property);
        }
        lastFlingY = 0f;
        flingAnimationY.setStartVelocity(velocityY)
                .setFriction(7f)
                .start();
    }


    private void scrollX(float distanceX, boolean isFling) {
        // Moves freely while the new offset stays inside the bound in the drag direction, and
        // otherwise snaps to that bound. Example: with maxOffsetX 50 and offsetX -40, a distance
        // of -20 gives |-60| >= 50, so offsetX becomes -50. A zero distance matches no branch but
        // still notifies the listener.
        if ((distanceX < 0 && Math.abs(offsetX + distanceX) < maxOffsetX)||(distanceX > 0 && offsetX+distanceX < minOffsetX)) {
            offsetX += distanceX;
            view.setTranslationX(offsetX);
        }else if(distanceX < 0 && Math.abs(offsetX + distanceX) >= maxOffsetX){
            offsetX = - maxOffsetX;
            view.setTranslationX(offsetX);
        }else if(distanceX > 0 && offsetX+distanceX >= minOffsetX){
            offsetX = minOffsetX;
            view.setTranslationX(offsetX);
        }

        if (scrollListener != null && !isFling) {
            scrollListener.onTranslationXChanged(view.getTranslationX());
        }
    }

    private void scrollY(float distanceY, boolean isFling) {
        // Same rule as scrollX, applied on the vertical axis.
        if ((distanceY < 0 && Math.abs(offsetY + distanceY) < maxOffsetY)||(distanceY > 0 && offsetY+distanceY < minOffsetY)) {
            offsetY += distanceY;
            view.setTranslationY(offsetY);
        }else if(distanceY < 0 && Math.abs(offsetY + distanceY) >= maxOffsetY){
            offsetY = - maxOffsetY;
            view.setTranslationY(offsetY);
        } else if(distanceY > 0 && offsetY+distanceY >= minOffsetY){
            offsetY = minOffsetY;
            view.setTranslationY(offsetY);
        }

        if (scrollListener != null && !isFling) {
            scrollListener.onTranslationYChanged(view.getTranslationY());
        }
    }


    /**
     * Runs once, on the first onDown, after the view has been laid out; later layout changes are
     * not re-read. At scale 1 the view can slide until it touches the parent's edges. Example: a
     * parent 400 wide with the view from left 100 to right 300 gives 100 each way.
     */
    public void initBounds() {
        if (!isInitialized) {
            isInitialized = true;

            //初始偏移量
            maxOffsetX = view.getLeft();
            maxOffsetY = view.getTop();

            minOffsetX = parentView.getWidth() - view.getRight();
            minOffsetY = parentView.getHeight() - view.getBottom();


            // 拿到view的初始宽高
            baseWidth= view.getWidth();
            baseHeight= view.getHeight();

            // 设置初始值
            prevScaledWidth = baseWidth;
            prevScaledHeight = baseHeight;
            scaledWidth = baseWidth;
            scaledHeight = baseHeight;

            // 拿到父容器的初始宽高
            parentWidth = parentView.getWidth();
            parentHeight = parentView.getHeight();
        }
    }

    public void scrollBy(float distanceX, float distanceY,boolean isFling) {
        // onScroll distances are old position minus new, so negating them gives the finger's
        // movement direction, matching the sign of translation.
        distanceX=-distanceX;
        distanceY=-distanceY;
        // Unscaled and with scrolling not enabled, both axes pan within the gaps. Otherwise an
        // axis pans only when its scaled size exceeds the parent, so with scrollEnabled and a view
        // that fits, nothing moves.
        if (!scrollEnabled && !(scaleFactor > 1.0f)) {
            scrollX(distanceX,isFling);
            scrollY(distanceY,isFling);
        } else {
            //当前缩放view宽度大于父容器
            if(scaledWidth>parentWidth){
                scrollX(distanceX,isFling);
            }
            //当前缩放view高度大于父容器
            if(scaledHeight>parentHeight){
                scrollY(distanceY,isFling);
            }
        }
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    public void setScale(float scale) {
        // Until initBounds has run, base and parent sizes are 0, so the scaled sizes are 0 and
        // only the fitting branches run, leaving the plain layout gaps as bounds.
        scaledWidth=baseWidth*scale;
        scaledHeight=baseHeight*scale;
        //当前缩放view宽度没有大于父容器
        if(scaledWidth<=parentWidth) {
            if (scrollEnabled) {
                offsetX = 0f;
                view.setTranslationX(0f);
            }
            // 设置横向可滑动的偏移量
            maxOffsetX = view.getLeft() - (scaledWidth - baseWidth) / 2;
            minOffsetX = parentView.getWidth() - view.getRight() - (scaledWidth - baseWidth) / 2;

            // When growth leaves the offset past the new bound, it is moved back toward center by
            // half the growth since the previous call.
            if (scale > scaleFactor && offsetX < 0 && Math.abs(offsetX) > maxOffsetX) {
                float addX = (scaledWidth - prevScaledWidth) / 2;
                view.setTranslationX(view.getTranslationX() + addX);
                offsetX = offsetX + addX;
            } else if (scale > scaleFactor && offsetX > 0 && offsetX > minOffsetX) {
                float addX = (scaledWidth - prevScaledWidth) / 2;
                view.setTranslationX(view.getTranslationX() - addX);
                offsetX = offsetX - addX;
            }
        //当前缩放view宽度大于父容器
        }else{
            // Once the view is wider than the parent, the bounds become how far it overhangs each
            // parent edge. Example: parent 400, view from 100 to 300, base 200 and scale 3 give a
            // half growth of 200, so maxOffsetX is 200 - 100 = 100 and minOffsetX is 200 - 100 =
            // 100.
            maxOffsetX = (scaledWidth - baseWidth) / 2 - (parentView.getWidth() - view.getRight());
            minOffsetX = (scaledWidth - baseWidth) / 2 - view.getLeft();
            // When shrinking, an offset past the reduced overhang is pulled back by half the
            // shrink since the previous call.
            if (scale < scaleFactor && offsetX < 0 && Math.abs(offsetX) > maxOffsetX) {
                float addX = (prevScaledWidth - scaledWidth) / 2;
                view.setTranslationX(view.getTranslationX() + addX);
                offsetX = offsetX + addX;
            } else if (scale < scaleFactor && offsetX > 0 && offsetX > minOffsetX) {
                float addX = (prevScaledWidth - scaledWidth) / 2;
                view.setTranslationX(view.getTranslationX() - addX);
                offsetX = offsetX - addX;
            }
        }

        //当前缩放view高度没有大于父容器高度
        if(scaledHeight<=parentHeight) {
            maxOffsetY = view.getTop() - (scaledHeight - baseHeight) / 2;
            minOffsetY = parentView.getHeight() - view.getBottom() - (scaledHeight - baseHeight) / 2;
            if (scrollEnabled) {
                offsetY = 0f;
                view.setTranslationY(0f);
            }
            if (scale > scaleFactor && offsetY < 0 && Math.abs(offsetY) > maxOffsetY) {
                float offset_top = (scaledHeight - prevScaledHeight) / 2;
                view.setTranslationY(view.getTranslationY() + offset_top);
                offsetY = offsetY + offset_top;
            } else if (scale > scaleFactor && offsetY > 0 && offsetY > minOffsetY) {
                float offset_top = (scaledHeight - prevScaledHeight) / 2;
                view.setTranslationY(view.getTranslationY() - offset_top);
                offsetY = offsetY - offset_top;
            }
        //当前缩放view高度大于父容器高度
        }else{
            maxOffsetY = (scaledHeight - baseHeight) / 2 - (parentView.getHeight() - view.getBottom());
            minOffsetY = (scaledHeight - baseHeight) / 2 - view.getTop();
            if (scale < scaleFactor && offsetY < 0 && Math.abs(offsetY) > maxOffsetY) {
                float offset_top = (prevScaledHeight - scaledHeight) / 2;
                view.setTranslationY(view.getTranslationY() + offset_top);
                offsetY = offsetY + offset_top;
            } else if (scale < scaleFactor && offsetY > 0 && offsetY > minOffsetY) {
                float offset_top = (prevScaledHeight - scaledHeight) / 2;
                view.setTranslationY(view.getTranslationY() - offset_top);
                offsetY = offsetY - offset_top;
            }
        }
        // The listener receives both translations here even when they are unchanged.
        if (scrollListener != null) {
            scrollListener.onTranslationXChanged(view.getTranslationX());
            scrollListener.onTranslationYChanged(view.getTranslationY());
        }
        // 设置之前的值
        prevScaledWidth = scaledWidth;
        prevScaledHeight = scaledHeight;
        scaleFactor=scale;
    }

    public void setScrollEventListener(ScrollEventListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        if (scrollListener != null) {
            scrollListener.onDoubleTap();
        }
        return super.onDoubleTap(event);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        if (scrollListener != null) {
            scrollListener.onDown(event);
        }
        // GestureDetector delivers later scroll and fling events only when onDown returns true.
        initBounds();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A vetoing listener stops the fling; otherwise each axis with nonzero velocity gets its
        // own animation.
        if (scrollListener != null && scrollListener.shouldInterceptFling()) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
        if (velocityY != 0) {
            startFlingY(velocityY);
        }
        if (velocityX != 0) {
            startFlingX(velocityX);
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (scrollListener != null && scrollListener.shouldInterceptScroll()) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
        // A new drag cancels running flings so that the finger and an animation do not move the
        // view at the same time.
        if (flingAnimationY != null && flingAnimationY.isRunning()) {
            flingAnimationY.cancel();
        }
        if (flingAnimationX != null && flingAnimationX.isRunning()) {
            flingAnimationX.cancel();
        }
        scrollBy(distanceX,distanceY,false);

        // Returns true when a horizontal drag has reached the bound on its side or when the scale
        // is exactly 1; otherwise it returns the superclass result.
        if ((distanceX < 0 && Math.abs(offsetX)>= maxOffsetX)||(distanceX > 0 && offsetX>=minOffsetX)||scaleFactor==1) {
            return true;
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // Fires the view's click handling before the listener hears of the tap.
        view.performClick();
        if (scrollListener != null) {
            scrollListener.onSingleTapConfirmed(event);
        }
        return super.onSingleTapConfirmed(event);
    }

    /**
     * Translation callbacks come from drags and setScale, not from fling frames; the two intercept
     * checks are polled on every scroll or fling event.
     */
    public interface ScrollEventListener {
        void onTranslationXChanged(float translationX);
        void onTranslationYChanged(float translationY);
        boolean shouldInterceptScroll();
        boolean shouldInterceptFling();

        void onDoubleTap();
        void onDown(MotionEvent event);
        void onSingleTapConfirmed(MotionEvent event);
    }
}
