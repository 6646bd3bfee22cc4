/*
 * Draws a vertical or horizontal zoom scale: major ticks labelled, by default, from number at the
 * start of the axis down to 1 at the end, with nine minor ticks between each pair, and a bitmap
 * indicator at the selected tick index curPos. updateLayout computes the geometry (step size,
 * offsets, line lengths) from onMeasure, or on demand while indicatorRect is still null. Touches
 * map the coordinate along the axis to a tick index and report it to a ZoomMoveListener as start,
 * move and stop. setCurPos moves the indicator from code and reports only when asked. Setters that
 * change the tick count or orientation request a new layout because the geometry depends on them.
 */
package libp.camera.ui.ruler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SizeUtils;

import libp.camera.ui.R;

public class ViewZoomRuler extends View {
    private final Rect singleDigitBounds;
    private final Rect doubleDigitBounds;
    private final Rect unitBounds;
    private Paint paint;
    private TextPaint textPaint;
    /**
     * Pixel distance between neighbouring ticks along the axis; updateLayout spreads 10*(number-1)
     * intervals between startOffset and endOffset.
     */
    private float stepSize;
    private float longLineLength;
    private float shortLineLength;
    private float midLineLength;
    /**
     * Cross-axis coordinate where every tick line ends; lines grow from here toward the left edge
     * in portrait or the top edge in landscape, and labels sit on the other side.
     */
    private float lineCenter;
    /**
     * Axis coordinate of tick index 0, which carries the label number; touches before it are
     * clamped to it.
     */
    private float startOffset;
    private float endOffset;
    /**
     * Selected tick index, from 0 at startOffset up to 10*(number-1) at the last tick; this is the
     * value listeners receive.
     */
    private int curPos;      //表盘数字
    private int prePos;
    private int rulerColor;
    /**
     * Count of major ticks; while it is 0, onMeasure skips layout and onDraw draws nothing.
     */
    private int number;
    private boolean portrait; //true是竖向的

    /**
     * Bounds of the indicator bitmap; it is null until the first updateLayout, which is why the
     * on-demand layout checks test it.
     */
    private RectF indicatorRect;
    private int lineWidth; //刻度画笔宽度
    private int indicatorThickness; //指示器厚度
    private boolean indicatorShow; //指示器显示
    private Bitmap rulerBitmap;
    private boolean endLineShow; //边界线
    /**
     * When set, the next setCurPos call only clears it and is otherwise ignored.
     */
    private boolean notChangPos; //禁止改变指针位置
    /**
     * Optional label overrides indexed by value minus 1, so displayValues[0] replaces the label of
     * the last tick (1); labels beyond the array's length keep the default.
     */
    private int[] displayValues;
    /**
     * When true and displayValues does not cover a label, every label except 1 is doubled, e.g. 3
     * becomes 6.
     */
    private boolean fake;
    private ZoomMoveListener zoomMoveListener;

    public ViewZoomRuler(Context context) {
        this(context, null);
    }


    public ViewZoomRuler(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewZoomRuler(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        singleDigitBounds = new Rect();
        doubleDigitBounds = new Rect();
        unitBounds = new Rect();
        // Decoded once and reused for every indicator draw.
        rulerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mip_time_rule_line);

        portrait = true;
        lineWidth = SizeUtils.dp2px(0.8f);
        indicatorThickness = SizeUtils.dp2px(2);
        indicatorShow = false;
        notChangPos = false;

        // Colour and end-line flag come from the ViewRunTimeRuler attributes, defaulting to white
        // and shown; the paints are built afterwards so they pick up the colour.
        TypedArray ts = context.obtainStyledAttributes(attrs, R.styleable.ViewRunTimeRuler);
        rulerColor = ts.getColor(R.styleable.ViewRunTimeRuler_ruler_line_color, Color.WHITE);
        endLineShow = ts.getBoolean(R.styleable.ViewRunTimeRuler_ruler_end_line, true);
        ts.recycle();
        initPaints();
    }

    private void initPaints() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(rulerColor);

        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(SizeUtils.sp2px(12));
        textPaint.setColor(rulerColor);

        //仅对"40"和"4"测量,基本符合, 留有余量,不至于出现标尺太接近x
        textPaint.getTextBounds("4", 0, 1, singleDigitBounds);
        textPaint.getTextBounds("40", 0, 2, doubleDigitBounds);
        // The paint is left at 8sp after this; onDraw sets 12sp again before each label.
        textPaint.setTextSize(SizeUtils.sp2px(8));
        textPaint.getTextBounds("x", 0, 1, unitBounds);
    }

    private void updateLayout(int width, int height) {
        // Number of intervals, e.g. number 5 gives 40 intervals and 41 ticks.
        int count = (number - 1) * 10;
        if (portrait) {
            // Space before the first tick for its label; the half height is integer-divided before
            // scaling, e.g. a 15px "40" gives 7*2.5 = 17.
            int textHeight = (int) (doubleDigitBounds.height() / 2 * 2.5);
            // Space after the last tick for the "1" and its "x"; heights 15 and 8 give (7+8)*1.8 =
            // 27, so a 427px view has stepSize (427-17-27)/40 = 9.575.
            int bottomHeight = (int) ((singleDigitBounds.height() / 2 + unitBounds.height()) * 1.8);
            stepSize = (height - textHeight - bottomHeight) * 1f / count;
            endOffset = height - bottomHeight;
            startOffset = textHeight;
            // Starts at the first tick; onDraw moves it to curPos on every frame.
            indicatorRect = new RectF(0, startOffset, width, startOffset + indicatorThickness);
            longLineLength = width * 1f / 3;
            lineCenter = width * 1f / 2;
        } else {
            int textWidth = doubleDigitBounds.height() / 2 * 3;
            int bottomWidth = (int) ((singleDigitBounds.height() / 2 + unitBounds.height()) * 1.2);
            stepSize = (width - textWidth - bottomWidth) * 1f / count;
            endOffset = width - bottomWidth;
            startOffset = textWidth;
            indicatorRect = new RectF(startOffset, 0, startOffset + indicatorThickness, height);
            longLineLength = height * 1f / 3;
            lineCenter = height * 1f / 2;
        }
        shortLineLength = longLineLength / 2;
        midLineLength = longLineLength / 7 * 5;
    }

    /**
     * Maps an axis coordinate to a tick index; only when the index changes does it store the old
     * and new index and reposition the indicator.
     */
    private void updateIndicatorPos(float offset) {
        if (offset < startOffset) {
            offset = startOffset;
        }
        if (offset > endOffset) {
            offset = endOffset;
        }

        // Rounds up, so with startOffset 17 and stepSize 9.575 a touch at 40 gives 23/9.575 ≈ 2.4
        // and index 3.
        int index = (int) Math.ceil((offset - startOffset) / stepSize);

        if (index > 10 * (number - 1)) {
            index = 10 * (number - 1);
        } else if (index < 0) {
            index = 0;
        }

        // An unchanged index causes no redraw, and prePos keeps the older value.
        if (curPos != index) {
            float curOffset = startOffset + stepSize * index;
            prePos = curPos;
            curPos = index;
            //如果没有先调用onMeasure方法, indicatorRect为null
            if (indicatorRect == null) {
                updateLayout(getWidth(), getHeight());
            }
            if (portrait) {
                indicatorRect.top = curOffset - lineWidth;
                indicatorRect.bottom = curOffset + lineWidth;
            } else {
                indicatorRect.left = curOffset - lineWidth;
                indicatorRect.right = curOffset + lineWidth;
            }
            invalidate();
        }
    }

    public boolean isNotChangPos() {
        return notChangPos;
    }

    public boolean isPortrait() {
        return portrait;
    }

    /**
     * Positions outside 0..10*(number-1) are ignored, and the listener gets onZoomMove only when
     * onm is true.
     */
    public void setCurPos(int pos, boolean onm) {
        // A pending notChangPos swallows exactly this call and is cleared.
        if (notChangPos) {
            notChangPos = false;
            return;
        }
        if (pos < 0 || pos > 10 * (number - 1)) {
            return;
        }
        // Unlike touch handling, this does not check for a changed index, so prePos equals curPos
        // after setting the same pos twice.
        indicatorShow = true;
        prePos = curPos;
        curPos = pos;
        invalidate();
        if (zoomMoveListener != null && onm) {
            zoomMoveListener.onZoomMove(curPos);
        }
    }

    public int getCurPos() {
        return curPos;
    }

    public int getNumber() {
        return number;
    }

    public int getPrePos() {
        return prePos;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (number == 0) {
            return;
        }
        // Covers a draw that happens before any layout ran with a non-zero number.
        if (indicatorRect == null) {
            updateLayout(getWidth(), getHeight());
        }
        int count = (number - 1) * 10;
        for (int i = 0; i <= count; i++) {
            float offset = startOffset + i * stepSize;
            // Every fifth tick is a mid line and every tenth a long labelled one; the rest are
            // short.
            if (i % 5 == 0) {
                float lineLength = 0;
                if (i % 10 == 0) {
                    lineLength = longLineLength;
                    //绘制文本, 横向时，文本水平的, 竖向时，文本是垂直的
                } else {
                    lineLength = midLineLength;
                }
                if (portrait) {
                    canvas.drawRect(lineCenter - lineLength, offset, lineCenter, offset + lineWidth, paint);
                } else {
                    canvas.drawRect(offset, lineCenter - lineLength, offset + lineWidth, lineCenter, paint);
                }
                if (i % 10 == 0) {
                    // Labels count down: with number 5, i = 0 gives 5 and i = 40 gives 1.
                    int value = number - (i / 10);
                    int index = value - 1;

                    if (displayValues != null && index < displayValues.length) {
                        value = displayValues[index];
                    } else {
                        if (fake && index > 0) {
                            value = 2 * value;
                        }
                    }

                    // Values of 9 or more are placed using the "40" bounds, smaller ones using the
                    // "4" bounds.
                    int drawHeight = value >= 9 ? doubleDigitBounds.height() : singleDigitBounds.height();
                    int drawWidth = value >= 9 ? doubleDigitBounds.width() : singleDigitBounds.width();
                    //基准线
                    float left = portrait ? (lineCenter + drawHeight + SizeUtils.dp2px(3)) : (offset - 1f * drawWidth / 2 + lineWidth);
                    //基准线
                    float bottom = portrait ? (offset + 1f * drawWidth / 2 + lineWidth) : (lineCenter + drawHeight + SizeUtils.dp2px(3));

                    // Reset to 12sp because the "x" drawn below switches the paint to 8sp.
                    textPaint.setTextSize(SizeUtils.sp2px(12));
                    if (portrait) {
                        // In portrait the canvas turns -90 degrees around the baseline point so
                        // the number reads along the axis, and turns back afterwards so later
                        // ticks are unaffected.
                        canvas.rotate(-90, left, bottom);
                    }

                    //刻度较多时, 除1以外的奇数不显示
                    boolean anInt = !(displayValues == null && !fake && number > 10 && value != 1 && value % 2 != 0);

                    // anInt is false only with no displayValues, fake off, more than 10 ticks and
                    // an odd value other than 1, e.g. number 12 shows 1, 2, 4, …, 12; the "x"
                    // follows the same rule.
                    if (anInt) {
                        canvas.drawText(String.valueOf(value), left, bottom, textPaint);
                    }

                    if (portrait) {
                        canvas.rotate(90, left, bottom);
                    }

                    //画"x"
                    textPaint.setTextSize(SizeUtils.sp2px(8));
                    //基准线
                    float bottomX = !portrait ? left - unitBounds.width() : left;
                    // The "x" is placed one unit width before the number's start, which in
                    // portrait is lower along the rotated baseline, so it reads before the number
                    // in both orientations.
                    float rightX = portrait ? bottom + unitBounds.width() - 1 : bottom;

                    if (portrait) {
                        canvas.rotate(-90, bottomX, rightX);
                    }

                    if (anInt) {
                        canvas.drawText("x", bottomX, rightX, textPaint);
                    }
                    if (portrait) {
                        canvas.rotate(90, bottomX, rightX);
                    }
                }
            } else {
                if (portrait) {
                    canvas.drawRect(lineCenter - shortLineLength, offset, lineCenter, offset + lineWidth, paint);
                } else {
                    canvas.drawRect(offset, lineCenter - shortLineLength, offset + lineWidth, lineCenter, paint);
                }
            }
        }
        // The indicator is recomputed from curPos on every draw, so setCurPos needs no geometry of
        // its own.
        float curOffset = startOffset + curPos * stepSize;
        if (portrait) {
            // Optional border lines at both ends of the axis, spanning the cross size minus
            // lineWidth on each side.
            if (endLineShow) {
                canvas.drawRect(lineWidth, 0, getWidth() - lineWidth, lineWidth, paint);
                canvas.drawRect(lineWidth, getHeight() - lineWidth, getWidth() - lineWidth, getHeight(), paint);
            }
            indicatorRect.top = curOffset - lineWidth;
            indicatorRect.bottom = curOffset + lineWidth;
        } else {
            if (endLineShow) {
                canvas.drawRect(0, lineWidth, lineWidth, getHeight() - lineWidth, paint);
                canvas.drawRect(getWidth() - lineWidth, lineWidth, getWidth(), getHeight() - lineWidth, paint);
            }
            indicatorRect.left = curOffset - lineWidth;
            indicatorRect.right = curOffset + lineWidth;
        }
        // The indicator stays hidden until a touch, setCurPos or setIndicatorShow(true).
        if (indicatorShow) {
            canvas.drawBitmap(rulerBitmap, null, indicatorRect, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (number == 0) {
            return;
        }
        // Uses the sizes offered by the parent spec, not the resolved measured dimensions.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        updateLayout(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A listener can veto touches; the event is then not consumed.
        if (zoomMoveListener != null && zoomMoveListener.isTouchDisabled()) {
            return false;
        }
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            // Consuming ACTION_DOWN is what lets the later MOVE and UP events arrive; DOWN also
            // reveals the indicator.
            case MotionEvent.ACTION_DOWN:
                indicatorShow = true;
                updateIndicatorPos(portrait ? event.getY() : event.getX());
                if (zoomMoveListener != null) {
                    zoomMoveListener.onZoomStart(curPos);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                updateIndicatorPos(portrait ? event.getY() : event.getX());
                if (zoomMoveListener != null) {
                    zoomMoveListener.onZoomMove(curPos);
                }
                return true;
            // Reports the last index reached; the lift position itself does not move the
            // indicator.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (zoomMoveListener != null) {
                    zoomMoveListener.onZoomStop(curPos);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * A null array restores the default labels.
     */
    public void setDisplayValues(@Nullable int[] displayValues) {
        this.displayValues = displayValues;
        invalidate();
    }

    public void setFake(boolean fake) {
        if (this.fake == fake) {
            return;
        }
        this.fake = fake;
        invalidate();
    }

    public void setIndicatorShow(boolean indicatorShow) {
        this.indicatorShow = indicatorShow;
        invalidate();
    }

    public void setNotChangPos(boolean notChangPos) {
        this.notChangPos = notChangPos;
    }

    /**
     * stepSize depends on the tick count, so layout is requested; curPos is not clamped to the new
     * range.
     */
    public void setNumbers(int number) {
        if (this.number == number) {
            return;
        }
        this.number = number;
        requestLayout();
        invalidate();
    }


    public void setPortrait(boolean portrait) {
        if (this.portrait == portrait) {
            return;
        }
        this.portrait = portrait;
        // Orientation swaps which axis carries the ticks, so the geometry must be recomputed.
        requestLayout();
        invalidate();
    }

    public void setPrePos(int prePos) {
        this.prePos = prePos;
    }

    public void setRulerColor(int rulerColor) {
        if (this.rulerColor == rulerColor) {
            return;
        }
        this.rulerColor = rulerColor;
        paint.setColor(rulerColor);
        textPaint.setColor(rulerColor);
        invalidate();
    }


    public void setZoomMoveListener(ZoomMoveListener zoomMoveListener) {
        this.zoomMoveListener = zoomMoveListener;
    }

    /**
     * Every callback receives the tick index curPos, from 0 to 10*(number-1).
     */
    public interface ZoomMoveListener {

        void onZoomMove(int percent);

        boolean isTouchDisabled();

        void onZoomStop(int percent);

        void onZoomStart(int percent);
    }
}
