/*
 * A horizontal time ruler over one day of seconds (0 to 86400) that the user drags, flings and
 * pinches to pick a time, marked by a fixed line at the view's center. One linear mapping ties the
 * state together: scrollOffset = (currentTime - timeOrigin) / unitSecond * unitWidth, where the
 * zoom level picks unitSecond and label spacing from three parallel tables. Drags, flings and
 * scrollToTime all pass through clampOffsetAndUpdateTime, which bounds the offset and derives
 * currentTime from it. onDraw then paints the shaded range before the minimum selectable time,
 * highlighted time parts, ticks with labels, and the center line.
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
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;
import java.util.List;

import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilTime;
import libp.camera.ui.R;

/**
 * 时间轴线
 * 以一天的时间（0 到 86400 秒）为刻度范围，偏移量与时间成线性关系
 */
public class ViewRunTimeRuler extends View {

    private final String tag = ViewRunTimeRuler.class.getSimpleName();

    // 刻度相关
    private int gradationColor;                         // 刻度颜色
    private float gradationWidth;                       // 线宽
    private float secondLength;                         // 秒刻度长度
    private float minuteLength;                         // 分刻度长度
    private float hourLength;                           // 时刻度长度
    private int gradationTextColor;                     // 刻度文本颜色
    private float gradationTextSize;                     // 刻度文本大小
    private float gradationTextGap;                         // 刻度文本距刻度间距
    private boolean drawOneDay;                         // 是否限制在一天范围内绘制

    // 视图相关
    private final int topPadding = SizeUtils.dp2px(3);      // 上内距
    private int viewHeight;                             // 视图高度
    private int viewWidth;                              // 视图宽度

    // 默认比例尺相关
    private final float labelTextSize = SizeUtils.dp2px(6);  // 秒刻度文本大小
    private int centerX;                                // 视图中线X坐标
    /**
     * Pixels per second at scale 1.0. For example, a minute spans SizeUtils.dp2px(20) units, so one
     * second spans a twentieth of that divided by 60.
     */
    private final float pixelsPerSecond = SizeUtils.dp2px(20) / 60.0F;    //获取每秒所占的像素点.
    /**
     * Current zoom factor. onScale keeps it between the smallest and largest entries of
     * scaleLevels, and it starts at scaleLevels[8].
     */
    private float scale;                                // 比例
    private int unitSecond;                             // 每额定宽度对应的秒数
    private float unitWidth;                            // 刻度单位目宽
    /**
     * Pixel distance of currentTime from timeOrigin; drawing subtracts it from centerX so the
     * current time sits under the center line.
     */
    private float scrollOffset;                         // 比例尺相对X轴的偏移量
    private int visibleUnitCount;                       // 当前比例尺下可显示刻度数量
    private int visibleSeconds;                         // 当前比例尺下每屏可显示秒数
    private int lastX;                                  // 最后一次手指的x轴坐标
    private int lastY;                                  // 最后一次手指的y轴坐标
    private Scroller scroller;                          // 滑动器
    private boolean moving;                             // 是否在滑动
    private boolean scaling;                            // 是否在缩放
    private int lastDownX;                              // 最后一次按下坐标
    // 时间线相关
    private long timeOrigin;                            // 时间原点
    /**
     * Seconds, normally within 0..86400. It is derived from scrollOffset during drags and flings,
     * and set directly by setTimeIndex, setSelectableRange and the end of scrollToTime.
     */
    private long currentTime;                           // 时间轴上的当前时间.
    private long minSelectableTime;                     // 最小可选时间
    private boolean selectableEnabled;                  // 是否启用最小可选时间限制
    private boolean selectionLocked;                    // 是否锁定选中区域
    /**
     * Makes the load-more callback fire once per boundary hit; setSelectableRange clears it when
     * the minimum, its enabled state or the lock changes.
     */
    private boolean loadMoreRequested;                  // 是否已经通知加载更多数据
    /**
     * Zero means no programmatic scroll is pending, so a scrollToTime(0) ends with the
     * offset-derived time, the same as a plain fling.
     */
    private long scrollTargetTime;                      // 滑动过程中要调到的目标时间
    // 时间段高亮 list
    private final List timePartList;
    /**
     * Decoded once here and stretched into centerLineRect by drawCenterLine.
     */
    private final Bitmap lineBitmap;
    private TextPaint centerTextPaint;
    private Paint linePaint;
    private TextPaint labelPaint;           // 秒刻度文本画笔
    private ScaleGestureDetector scaleDetector;
    private final float labelHalfWidth;     // 下面的时间文字 的一半距离
    /**
     * Index into the three parallel tables below; every change of scale must recompute it through
     * findScaleIndex so the tick and label intervals match.
     */
    private int scaleIndex = 8; //当前缩放焦距值获取的下标;
    private Rect centerLineRect;        //中间高亮线的位置
    /**
     * unitSeconds, labelIntervalSeconds and scaleLevels are read at the same index. For example,
     * index 8 means scale 0.125, a tick every 180 s and an HH:MM label every 1800 s. Each label
     * interval is a whole multiple of its tick interval, so labels land on ticks.
     */
    private static final int[] unitSeconds = new int[]{1, 5, 10, 10, 20, 30, 60, 120, 180, 360, 600,};  // 各级比例尺下刻度间的秒数
    private static final int[] labelIntervalSeconds = new int[]{60, 60, 60, 120, 240, 360, 600, 1200, 1800, 3600, 7200,};
    /**
     * The descending order is required by the binary search in findScaleIndex; onScale clamps
     * scale between the first entry (14.0) and the last (0.04).
     */
    private static final float[] scaleLevels = new float[]{14.0f, 6.0f, 3.6f, 1.8f, 1.5f, 0.8f, 0.4f, 0.25f, 0.125f, 0.07f, 0.04f,};  // 各级比例尺的缩放系数
    /**
     * Touch slop and fling speed limits from ViewConfiguration, already scaled for the screen
     * density.
     */
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;

    public ViewRunTimeRuler(Context context) {
        this(context, null);
    }

    public ViewRunTimeRuler(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewRunTimeRuler(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 默认操作数据
        scale = scaleLevels[8];
        // Starts at zoom level 8. On a screen where dp2px(20) is 60, pixelsPerSecond is 1, so
        // unitWidth = 0.125 * 1 * 180 = 22.5 px per tick. The visibleUnitCount of 60 holds only
        // until onMeasure recomputes it from the real width.
        unitSecond = unitSeconds[8];
        unitWidth = scale * pixelsPerSecond * unitSecond;
        visibleUnitCount = 60;
        visibleSeconds = visibleUnitCount * unitSecond;
        //时间集合

        timePartList = new ArrayList();
        // 加载高光 图片
        lineBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mip_time_rule_line);
        // Order matters: initPaints reads the text size and color loaded by readAttributes, and
        // labelHalfWidth needs the labelPaint created in initPaints.
        readAttributes(context, attrs);
        initPaints(context);
        initScaleDetector(context);
        labelHalfWidth = labelPaint.measureText("00") * 0.5f;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // Aligns scrollOffset with the starting currentTime, which is the field default until a
        // setter changes it.
        syncOffsetToTime();
    }

    /**
     * Animates from the offset of the current time to the offset of the target time, using the
     * Scroller's default duration; computeScroll then moves and clamps scrollOffset each frame and
     * snaps to scrollTargetTime at the end. Example with unitSecond 180 and unitWidth 22.5: going
     * from 3600 to 7200 starts at x 450 and moves by 450.
     */
    public void scrollToTime(long time) {
        long now = currentTime;
        int startX = (int) ((float) (now - timeOrigin) / unitSecond * unitWidth);
        scrollTargetTime = time;
        scroller.startScroll(
                startX,
                0,
                (int) ((float) (time - timeOrigin) / unitSecond * unitWidth - startX),
                0
        );
        invalidate();
    }

    /**
     * Clamps the minimum to 0..86400, so -5 becomes 0 and 90000 becomes 86400. The load-more flag
     * is cleared when the minimum or enabled state changes, or when a lock is lifted, so the
     * boundary callback can fire again. A current time before an enabled minimum is pushed forward
     * and the offset resynced.
     */
    public void setSelectableRange(long minSelectableSecond, boolean enabled, boolean lockArea) {
        long selectable = Math.max(0, Math.min(86400L, minSelectableSecond));
        boolean minChanged = selectable != minSelectableTime || enabled != selectableEnabled;
        boolean unlocked = selectionLocked && !lockArea;
        minSelectableTime = selectable;
        selectableEnabled = enabled;
        selectionLocked = lockArea;
        if (minChanged || unlocked) {
            loadMoreRequested = false;
        }
        if (enabled && currentTime < selectable) {
            currentTime = selectable;
            syncOffsetToTime();
        }
        postInvalidate();
    }

    /**
     * 根据缩放系数查找对应的比例尺下标
     */
    private int findScaleIndex(float scale) {
        // Binary search over the descending scaleLevels for the index whose level is at or below
        // scale and whose previous level is above it. Tracing scale 0.125: location 5 (0.8) is too
        // large, so i becomes 6; location 8 satisfies 0.125 <= 0.125 < 0.25 and is returned. Scale
        // 14.0 narrows j until location reaches 0, which ends the loop with 0; scale 0.04 ends
        // with i and j both 10.
        int i = 0;
        int j = scaleLevels.length - 1;
        int location = (j + i) >> 1;
        do {
            if (scale >= scaleLevels[location] && scale < scaleLevels[location - 1]) {
                return location;
            }
            if (scale >= scaleLevels[location - 1]) {
                j = location;
            } else {
                i = location + 1;
            }
            location = (j + i) >> 1;
        } while (i < j && location != 0);
        return location;
    }

    /**
     * 初始化画笔
     */
    private void initPaints(Context context) {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        centerTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        centerTextPaint.setTextSize(gradationTextSize);
        centerTextPaint.setColor(gradationTextColor);

        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setColor(Color.GRAY);
        scroller = new Scroller(context);
    }

    /**
     * 读取属性
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // Each attribute falls back to the default shown when absent. recycle returns the
        // TypedArray, so nothing may be read from it afterwards.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TimeRulerView);
        gradationColor = array.getColor(R.styleable.TimeRulerView_gradationColor, Color.GRAY);
        gradationWidth = array.getDimension(R.styleable.TimeRulerView_gradationWidth, SizeUtils.dp2px(1));
        secondLength = array.getDimension(R.styleable.TimeRulerView_secondLen, SizeUtils.dp2px(6));
        minuteLength = array.getDimension(R.styleable.TimeRulerView_minuteLen, SizeUtils.dp2px(12));
        hourLength = array.getDimension(R.styleable.TimeRulerView_hourLen, SizeUtils.dp2px(16));
        gradationTextColor = array.getColor(R.styleable.TimeRulerView_gradationTextColor, Color.parseColor("#333333"));
        gradationTextSize = array.getDimension(R.styleable.TimeRulerView_gradationTextSize, SizeUtils.dp2px(10));
        gradationTextGap = array.getDimension(R.styleable.TimeRulerView_gradationTextGap, SizeUtils.dp2px(4));
        drawOneDay = array.getBoolean(R.styleable.TimeRulerView_isDrawOneDay, true);
        array.recycle();
    }

    /**
     * 初始化尺寸手势识别器
     */
    private void initScaleDetector(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Spreading fingers (factor above 1) raises scale toward 14.0 and pinching lowers
                // it toward 0.04. Here min holds the largest level and max the smallest, and a
                // gesture already at its limit is ignored.
                float scaleFactor = detector.getScaleFactor();
                float min = scaleLevels[0];
                float max = scaleLevels[scaleLevels.length - 1];

                // 已到达缩放边界时不再处理
                if (scaleFactor > 1.0f && scale >= min) {
                    return true;
                }
                if (scaleFactor < 1.0f && scale <= max) {
                    return true;
                }
                // After clamping, the level index, tick interval, tick width and visible span are
                // rebuilt, and scrollOffset is recomputed from currentTime so the time under the
                // center line stays put while zooming. For example, scale 0.2 maps to index 8,
                // which keeps 180 s ticks but makes each one 0.2 * pixelsPerSecond * 180 wide.
                float tempScale = scale * scaleFactor;
                scale = Math.max(max, Math.min(min, tempScale));
                scaleIndex = findScaleIndex(scale);
                unitSecond = unitSeconds[scaleIndex];
                unitWidth = scale * pixelsPerSecond * unitSecond;
                visibleUnitCount = (int) (viewWidth / unitWidth + 2.0f);
                visibleSeconds = visibleUnitCount * unitSecond;
                scrollOffset = (float) (currentTime - timeOrigin) / unitSecond * unitWidth;
                invalidate();
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // While true, ACTION_MOVE does not drag, so a two-finger zoom does not also
                // scroll.
                scaling = true;
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                scaling = false;
            }
        });
    }

    /**
     * 获取 minSelectableTime 对应的偏移像素值
     * 用于拖拽时限制滚轮不能滑到最小可选时间之前
     */
    private float getMinSelectableDistance() {
        return (float) (minSelectableTime - timeOrigin) / unitSecond * unitWidth;
    }

    /**
     * 根据 currentTime 同步 scrollOffset
     */
    private void syncOffsetToTime() {
        scrollOffset = (float) (currentTime - timeOrigin) / unitSecond * unitWidth;
    }

    /**
     * 限制偏移量范围，并据此更新当前时间
     */
    private void clampOffsetAndUpdateTime() {
        // The offset is bounded only in one-day mode, between the minimum selectable offset (or 0)
        // and the offset of 86400 s. Going below the minimum also raises the load-more boundary
        // callback before the clamp.
        if (drawOneDay) {
            float maxOffset = 86400 / unitSecond * unitWidth;
            float minOffset = selectableEnabled ? getMinSelectableDistance() : 0;
            if (selectableEnabled && scrollOffset < minOffset) {
                notifyLoadMoreBoundary();
            }
            scrollOffset = Math.min(maxOffset, Math.max(minOffset, scrollOffset));
        }
        // 根据偏移量计算当前时间
        long timeOffset = (int) (scrollOffset / unitWidth * unitSecond);
        // The offset is turned back into seconds and truncated. For example, offset 460 at 22.5 px
        // per 180 s gives 460 / 22.5 * 180 = 3680 past timeOrigin.
        currentTime = timeOrigin + timeOffset;
        postInvalidate();
    }

    private void notifyLoadMoreBoundary() {
        // The callback is suppressed while the range is disabled or locked, and after one delivery
        // until setSelectableRange clears loadMoreRequested. The flag is set only when a listener
        // exists, so a listener registered later can still receive the callback.
        if (!selectableEnabled || selectionLocked || loadMoreRequested) {
            return;
        }
        OnLoadMoreBoundaryListener listener = loadMoreListener;
        if (listener != null) {
            loadMoreRequested = true;
            listener.onLoadMoreBoundary();
        }
    }

    /**
     * 绘制刻度
     */
    private void drawTicks(Canvas canvas) {
        canvas.save();
        linePaint.setColor(gradationColor);
        linePaint.setStrokeWidth(gradationWidth);
        //象素 和秒 的比例
        float pixelsPerSecond = unitWidth / unitSecond;
        // 当前比例尺下时间文本的间隔秒数
        int labelSeconds = labelIntervalSeconds[scaleIndex];
        // 对齐到文本间隔的当前时间
        long textOffset = currentTime - (currentTime % labelSeconds);
        // 相对时间原点的秒数
        long startTime = textOffset - timeOrigin;
        // 从当前时间前一屏可显示的秒数处开始绘制
        startTime -= visibleSeconds;
        // Drawing starts one visible span before the label-aligned current time. Example with
        // timeOrigin 0, currentTime 4000, index 8 and visibleSeconds 9000: textOffset = 4000 -
        // 4000 % 1800 = 3600 and start = 3600 - 9000 = -5400, which one-day mode raises to 0 so
        // nothing is drawn before the day begins.
        if (startTime < 0 && drawOneDay) {
            startTime = 0;
        }
        // 时间转换成偏移量
        float startX = centerX - scrollOffset + (startTime * pixelsPerSecond);
        // The first end is one visible span past the aligned time. This first check uses startTime
        // < 86400, while the loop test uses <= so that the closing 86400 tick is still drawn.
        long endTime = textOffset - timeOrigin + visibleSeconds;
        boolean isDraw = drawOneDay && startTime < 86400L && startTime < endTime;
        isDraw |= (!drawOneDay && startTime < endTime);
        float textTop = topPadding + gradationTextGap + gradationTextSize;
        // Each pass draws a pair of ticks, one hanging below the label band and one rising from
        // the bottom edge. Their length depends on whether the second is a whole hour, a whole
        // minute, or neither, and each pass then steps one unitSecond and one unitWidth to the
        // right.
        while (isDraw) {
            long seconds = startTime + timeOrigin;
            // 时刻度
            if (seconds % 3600 == 0) {
                canvas.drawLine(startX, textTop, startX, textTop + hourLength, linePaint);
                canvas.drawLine(startX, viewHeight - hourLength, startX, viewHeight, linePaint);
            } else if (seconds % 60 == 0) {
                // 分刻度
                canvas.drawLine(startX, textTop, startX, textTop + minuteLength, linePaint);
                canvas.drawLine(startX, viewHeight - minuteLength, startX, viewHeight, linePaint);
            } else {
                // 秒刻度和普通刻度
                canvas.drawLine(startX, textTop, startX, textTop + secondLength, linePaint);
                canvas.drawLine(startX, viewHeight - secondLength, startX, viewHeight, linePaint);
            }
            // 重要的刻度上的文本
            long textSeconds = seconds % labelSeconds;
            if (textSeconds != 0) {
                switch (scaleIndex) {
                    case 0:
                    case 1:
                        // 每10秒显示一次秒数
                        if (seconds % 10 == 0) {
                            float secondTextWidth = startX - labelHalfWidth;
                            String secondText = UtilTime.formatSeconds(textSeconds);
                            canvas.drawText(secondText, secondTextWidth, textTop - topPadding, labelPaint);
                        }
                        break;
                    case 2:
                        if (seconds % 30 == 0) {
                            float secondTextWidth = startX - labelHalfWidth;
                            String secondText = UtilTime.formatSeconds(textSeconds);
                            canvas.drawText(secondText, secondTextWidth, textTop - topPadding, labelPaint);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // The flag passed to formatHourMinute is true only when the app's ui_load_success
                // string equals this literal, so the HH:MM format depends on which string
                // resources are active.
                String language = Utils.getApp().getString(R.string.ui_load_success);
                String timeText = UtilTime.formatHourMinute(seconds, language.equals("تحميل بنجاح"));
                float adjustment = centerTextPaint.measureText(timeText) / 2;
                canvas.drawText(timeText, startX - adjustment, topPadding + gradationTextSize, centerTextPaint);
            }
            startTime = startTime + unitSecond;
            startX = startX + unitWidth;
            // The end bound is recomputed on each pass with 2 s of slack; at index 0 it is widened
            // to 1.4 visible spans.
            endTime = (visibleSeconds + textOffset - timeOrigin + 2);
            if (scaleIndex == 0) {
                endTime = (long) (textOffset - timeOrigin + (visibleSeconds * 1.4));
            }
            isDraw = drawOneDay && startTime <= 86400L && startTime < endTime;
            isDraw |= (!drawOneDay && startTime < endTime);
        }
        canvas.restore();
    }

    /**
     * 绘制视图中线
     */
    private void drawCenterLine(Canvas canvas) {
        // centerLineRect is built in onMeasure, so this relies on a measure pass having run first.
        canvas.drawBitmap(lineBitmap, null, centerLineRect, linePaint);
    }

    /**
     * 绘制最小可选时间之前的遮罩区域
     */
    private void drawSelectedRange(Canvas canvas) {
        // Shades from the left edge up to the x of minSelectableTime, clamped to the view and kept
        // below the label band; a locked selection uses a darker translucent black. Nothing is
        // drawn while the range is disabled or before the view is measured.
        if (!selectableEnabled || viewWidth <= 0) {
            return;
        }
        float pixelsPerSecond = unitWidth / unitSecond;
        float startX = centerX - scrollOffset + (minSelectableTime - timeOrigin) * pixelsPerSecond;
        startX = Math.max(0, Math.min(viewWidth, startX));
        linePaint.setColor(Color.parseColor(selectionLocked ? "#3D000000" : "#33000000"));
        float timeTop = topPadding + gradationTextGap + gradationTextSize;
        if (viewHeight > timeTop) {
            canvas.drawRect(0, timeTop, startX, viewHeight, linePaint);
        }
    }

    /**
     * 绘制时间部分，每个时间部分绘制时添加颜色块
     */
    private void drawTimeParts(Canvas canvas) {
        if (timePartList == null || timePartList.size() == 0) {
            return;
        }
        // 时间线居中
        float topSpanPadding = topPadding + gradationTextGap + gradationTextSize;
        // Each part becomes one thick horizontal stroke that fills the area below the label band,
        // centered at sy.
        float lineHeight = Math.max(0, viewHeight - topSpanPadding);
        float sy = topSpanPadding + (lineHeight / 2);
        linePaint.setStrokeWidth(lineHeight);
        float pixelsPerSecond = unitWidth / unitSecond;
        for (int i = 0, size = timePartList.size(); i < size; i++) {
            // Both ends are clamped to currentTime ± visibleSeconds, so long spans are cut to
            // about one screen on each side and a part wholly outside collapses to a zero-length
            // line. Parts with no color use translucent white.
            DataTimeLight part = (DataTimeLight) timePartList.get(i);
            //设置颜色
            linePaint.setColor(Color.parseColor(TextUtils.isEmpty(part.color) ? "#88FFFFFF" : part.color));
            // 将 落入时间轴范围内的  画出来
            long startSecond = Math.min(Math.max(part.startTime, currentTime - visibleSeconds), currentTime + visibleSeconds);
            long endSecond = Math.min(Math.max(part.endTime, currentTime - visibleSeconds), currentTime + visibleSeconds);
            float sx = centerX - scrollOffset + (startSecond - timeOrigin) * pixelsPerSecond;
            float ex = centerX - scrollOffset + (endSecond - timeOrigin) * pixelsPerSecond;
            canvas.drawLine(sx, sy, ex, sy, linePaint);
        }
    }

    public long getCurrentTime() {
        return currentTime;
    }

    /**
     * Returns the live list that drawTimeParts reads, so changes to it show up at the next redraw.
     */
    public List<DataTimeLight> getTimePartList() {
        return timePartList;
    }

    /**
     * Reads the table by scaleIndex, which matches the unitSecond field after any zoom.
     */
    public int getUnitSecond() {
        return unitSeconds[scaleIndex];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clipping to the measured size keeps strokes inside the view. The draw order puts the
        // shaded range and the time parts beneath the ticks, with the center line on top.
        int save = canvas.save();
        canvas.clipRect(0, 0, viewWidth, viewHeight);
        // 先绘制最小可选时间之前的遮罩
        drawSelectedRange(canvas);
        // 绘制当前时间段的高亮效果
        drawTimeParts(canvas);
        // 绘制刻度
        drawTicks(canvas);
        // 绘制线
        drawCenterLine(canvas);
        // 重置画布
        canvas.restoreToCount(save);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes the size the parent offers, except that an AT_MOST height becomes 58 dp.
        // It also derives centerX, the visible tick count (width / unitWidth + 2, e.g. 1080 / 22.5
        // + 2 = 50 ticks, or 9000 s at 180 s each) and a 2 dp center line rect centered on
        // centerX.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // With wrap_content the height is fixed at SizeUtils.dp2px(58).
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            viewHeight = SizeUtils.dp2px(58);
        }
        int measureWidth = viewWidth;
        int measureHeight = viewHeight;
        centerX = measureWidth >> 1;
        visibleUnitCount = (int) (viewWidth / unitWidth + 2.0f);
        visibleSeconds = visibleUnitCount * unitSecond;
        setMeasuredDimension(measureWidth, measureHeight);
        int lineLeft = centerX - SizeUtils.dp2px(1);
        centerLineRect = new Rect(lineLeft, 0, lineLeft + SizeUtils.dp2px(2), viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event feeds the scale detector and then the velocity tracker. deltaX and deltaY
        // are measured from the previous event's position, which is why lastX and lastY are
        // updated on every path, including the early return.
        int index = event.getActionIndex();
        int pointerId = event.getPointerId(index);
        int action = event.getActionMasked();
        int actionIndex = event.getAction();
        int pointerCount = event.getPointerCount();
        int currentX = (int) event.getX();
        int currentY = (int) event.getY();
        int deltaX = currentX - lastX;
        int deltaY = currentY - lastY;
        // 缩放手势检测
        scaleDetector.onTouchEvent(event);

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                moving = false;
                lastDownX = currentX;
                // A new touch stops a running fling or scrollToTime and clears scrollTargetTime,
                // so computeScroll will not snap to a stale target.
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                    scrollTargetTime = 0;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!scaling) {
                    if (!moving) {
                        // X轴偏移量大于阈值且比Y轴大，才判定为水平滑动，避免与上下滑动冲突
                        boolean isHorizontal = Math.abs(currentX - lastDownX) > touchSlop
                                && Math.abs(deltaX) > Math.abs(deltaY);
                        if (isHorizontal) {
                            moving = true;
                        } else {
                            lastX = currentX;
                            lastY = currentY;
                            return true;
                        }
                    }
                    // Dragging right (positive deltaX) lowers the offset and moves to earlier
                    // times. The minimum check here runs even when drawOneDay is off, whereas
                    // clampOffsetAndUpdateTime checks it only in one-day mode.
                    scrollOffset -= deltaX;
                    // 滑动边界：不能小于最小可选时间
                    if (selectableEnabled && scrollOffset < getMinSelectableDistance()) {
                        scrollOffset = getMinSelectableDistance();
                        notifyLoadMoreBoundary();
                    }
                    clampOffsetAndUpdateTime();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (!scaling && moving) {
                    // Velocity is in pixels per second, capped at the system maximum. The fling
                    // runs with negated velocity because a rightward swipe must lower the offset,
                    // and its range reaches one day's width past the current offset, with the
                    // lower bound at the minimum selectable offset (or 0) in one-day mode. A slow
                    // release reports currentTime at once; a fling reports it from computeScroll
                    // when it ends.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int xVelocity = (int) velocityTracker.getXVelocity();
                    if (Math.abs(xVelocity) >= minFlingVelocity) {
                        // Fling（惯性滑动）
                        int maxX = (int) (scrollOffset + 86400.0F / unitSecond * unitWidth);
                        int minX;
                        if (drawOneDay) {
                            // 最小值为 minSelectableTime 对应的偏移量
                            minX = selectableEnabled ? (int) getMinSelectableDistance() : 0;
                        } else {
                            minX = (int) (scrollOffset + (-86400.0F / unitSecond * unitWidth));
                        }
                        scroller.fling(
                                (int) scrollOffset,
                                0,
                                -xVelocity,
                                0,
                                minX,
                                maxX,
                                0,
                                0
                        );
                        postInvalidate();
                    } else if (timeChangeListener != null && moving) {
                        timeChangeListener.onTimeChanged(currentTime);
                    }
                }
                break;
            }
            // A second finger turns the gesture into a zoom and cancels drag detection.
            case MotionEvent.ACTION_POINTER_DOWN:
                moving = false;
                scaling = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                scaling = false;
                // When one of two fingers lifts, the horizontal-drag threshold is measured from
                // the finger that remains.
                int newPointerIndex = (index == 0 ? 1 : 0);
                lastDownX = (int) event.getX(newPointerIndex);
                break;
            default:
                break;
        }
        lastX = currentX;
        lastY = currentY;
        return true;
    }

    /**
     * moving is cleared on ACTION_DOWN and when a second finger goes down, but not on ACTION_UP,
     * so it stays true after a drag ends. setTimeIndex does not move the ruler while it is true,
     * and this setter lets callers clear it.
     */
    public void setMoving(boolean moving) {
        this.moving = moving;
    }

    public interface OnTimeChangeListener {
        void onTimeChanged(long second);
    }

    public interface OnLoadMoreBoundaryListener {
        void onLoadMoreBoundary();
    }

    private OnTimeChangeListener timeChangeListener;
    private OnLoadMoreBoundaryListener loadMoreListener;

    public void setOnChangedListener(OnTimeChangeListener listener) {
        timeChangeListener = listener;
    }

    public void setOnLoadMoreBoundaryListener(OnLoadMoreBoundaryListener listener) {
        loadMoreListener = listener;
    }

    /**
     * 滚动 相关
     */
    @Override
    public void computeScroll() {
        // Each frame of a fling or scrollToTime copies the Scroller position into scrollOffset and
        // clamps it, which also updates currentTime.
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrX();
            clampOffsetAndUpdateTime();
            // ① 惯性滚动 / 平滑滚动结束
            if (scroller.isFinished()) {
                if (timeChangeListener != null) {
                    // 如果是 scrollToTime 触发的
                    if (scrollTargetTime != 0) {
                        currentTime = scrollTargetTime;
                        scrollTargetTime = 0;
                    }
                    timeChangeListener.onTimeChanged(currentTime);
                }
            }
        }
    }

    /**
     * Accepts only 0..86400 and drops other values. While a drag is in progress only currentTime
     * changes, so the ruler does not jump under the finger. Each call is logged with a debug tag.
     */
    public void setTimeIndex(long targetTime) {
        UtilLog.logDebug("ijkPlayerTest", " currentTime : " + targetTime);
        if (targetTime >= 0 && targetTime <= 86400L) {
            this.currentTime = targetTime;
            if (!moving) {
                syncOffsetToTime();
                postInvalidate();
            }
        }
    }
}
