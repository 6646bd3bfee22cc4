/*
 * Draws a circular joystick and turns single-finger drags into one of eight compass directions for
 * an OnRockerListener. onMeasure sets the center, the disc radius and the knob radius, and the
 * touch and draw steps all read them, so it has to run before touches mean anything. onTouchEvent
 * starts a gesture on down and passes each down and move point through clampToRadius, which keeps
 * the knob inside the disc and calls dispatchDirection. On up or cancel it ends the gesture and
 * sends the knob back to the center. onDraw paints either the two bitmaps or, in preset mode, a
 * flat disc with four arrows, a highlighted sector and an optional central setting button.
 */
package libp.camera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 触摸杆
 */
public class ViewRocker extends View {
    /**
     * Disc background, drawn scaled into areaDestRect outside preset mode; set by loadAttributes
     * or setAreaBackground.
     */
    private Bitmap areaBitmap;
    private Bitmap rockerBitmap;
    /**
     * Half of the view's shorter side, set in onMeasure; the disc radius used for drawing,
     * clamping and direction thresholds.
     */
    private int rockerRadius;
    /**
     * Knob radius, 30% of rockerRadius; it also sizes the direction dead zone, the ripple and the
     * non-edit setting-button radius.
     */
    private int pointRadius;

    /**
     * Number of equal steps the knob's travel (rockerRadius - pointRadius) is split into;
     * dispatchDirection reports only from step 7 up.
     */
    private final int segmentCount = 10;

    private final Paint areaPaint;
    private final Paint rockerPaint;
    private final Point centerPoint;
    /**
     * Knob center in view pixels; (0,0) marks it as unset, and onDraw replaces that with the
     * center.
     */
    private Point rockerPoint;
    private Point lastPoint;

    private final Rect areaSrcRect;
    private Rect areaDestRect;
    private final Rect rockerSrcRect;
    private final Rect settingButtonSrcRect;

    /**
     * Last direction reported to the listener; reset to CENTER at each gesture start and end, so
     * the first qualifying direction of every gesture is reported.
     */
    private Direction currentDirection = Direction.DIRECTION_CENTER;

    /**
     * Switches onDraw to the flat disc with arrows, and makes a touch-down highlight the touched
     * sector.
     */
    private boolean presetMode = false;
    /**
     * Read only under presetMode: shows the setting button instead of the knob and lets touches on
     * it reach the click listener.
     */
    private boolean presetEditMode = false;
    private Bitmap settingButtonBitmap;
    private String settingButtonText;
    /**
     * Set when a down lands on the setting button; cleared on every up and cancel path.
     */
    private boolean settingButtonPressed = false;
    private OnSettingButtonClickListener settingButtonClickListener;
    /**
     * Start time in ms of drawRipple's 150 ms fade.
     */
    private long animStartTime;
    private Point rippleCenter;
    private boolean started = false;
    private boolean finished = false;
    /**
     * Sector painted in the highlight color while a preset-mode press is held; only the four
     * cardinal arrows can show it.
     */
    private Direction highlightedDirection = Direction.DIRECTION_CENTER;
    /**
     * Lets the up and cancel paths reset the highlight and redraw only when a highlight was set.
     */
    private boolean directionHighlighted = false;

    public ViewRocker(Context context, AttributeSet attrs) {
        super(context, attrs);

        // loadAttributes has to run first, because the source rectangles below read the bitmaps'
        // sizes.
        loadAttributes(context, attrs);

        /*
            预设按钮的名称
         */
        settingButtonText = context.getString(R.string.setting);

        areaPaint = new Paint();
        areaPaint.setAntiAlias(true);

        rockerPaint = new Paint();
        rockerPaint.setAntiAlias(true);

        centerPoint = new Point();
        rockerPoint = new Point();
        lastPoint = new Point();
        rippleCenter = new Point();
        // Each source rectangle spans the whole bitmap, so drawBitmap scales the full image into
        // its destination.
        areaSrcRect = new Rect(0, 0, areaBitmap.getWidth(), areaBitmap.getHeight());
        rockerSrcRect = new Rect(0, 0, rockerBitmap.getWidth(), rockerBitmap.getHeight());
        settingButtonSrcRect = new Rect(0, 0, settingButtonBitmap != null ? settingButtonBitmap.getWidth() : 0, settingButtonBitmap != null ? settingButtonBitmap.getHeight() : 0);
    }

    /**
     * Takes an image attribute only if it is a BitmapDrawable; any other drawable type, or a
     * missing attribute, falls back to a bundled mipmap, and the setting-button fallback reuses
     * the knob image.
     */
    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RockerView);

        /*
            摇杆区域的背景
         */
        Drawable areaBackground = typedArray.getDrawable(R.styleable.RockerView_areaBackground);
        if (areaBackground instanceof BitmapDrawable) {
            areaBitmap = ((BitmapDrawable) areaBackground).getBitmap();
        }
        if (areaBitmap == null) {
            areaBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mip_rocker_bg);
        }

        /*
            摇杆中心点的样式
         */
        Drawable rockerBackground = typedArray.getDrawable(R.styleable.RockerView_rockerBackground);
        if (rockerBackground instanceof BitmapDrawable) {
            rockerBitmap = ((BitmapDrawable) rockerBackground).getBitmap();
        }
        if (rockerBitmap == null) {
            rockerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mip_rocker_point);
        }

        /*
            预设按钮样式
         */
        Drawable settingButtonBackground = typedArray.getDrawable(R.styleable.RockerView_settingButtonBackground);
        if (settingButtonBackground instanceof BitmapDrawable) {
            settingButtonBitmap = ((BitmapDrawable) settingButtonBackground).getBitmap();
        }
        if (settingButtonBitmap == null) {
            settingButtonBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mip_rocker_point);
        }

        // Returns the TypedArray to the system; this must come after the last read from it.
        typedArray.recycle();
    }

    /**
     * A size given in EXACTLY mode is used as is; AT_MOST and UNSPECIFIED both become 400 px.
     * Example: 400x300 gives center (200,150), rockerRadius 150, pointRadius 45 and areaDestRect
     * (50,0)-(350,300).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode != MeasureSpec.EXACTLY) {
            width = 400;
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            height = 400;
        }

        centerPoint.set(width / 2, height / 2);
        rockerRadius = (width > height) ? (height / 2) : (width / 2);
        pointRadius = (int) (rockerRadius * 0.3);
        areaDestRect = new Rect(
                centerPoint.x - rockerRadius,
                centerPoint.y - rockerRadius,
                centerPoint.x + rockerRadius,
                centerPoint.y + rockerRadius);
        // Resetting to (0,0) marks the knob unset, so the next onDraw places it at the new center.
        rockerPoint.set(0, 0);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // In preset edit mode a down on the setting button is consumed here, before
                // beginRocker, so the listener gets no onStart for it.
                if (presetMode) {
                    if (presetEditMode && isInSettingButton(x, y)) {
                        settingButtonPressed = true;
                        return true;
                    }
                    // directionOf has a dead zone of 1.5 knob radii around the center, and a press
                    // inside it highlights nothing.
                    Direction d = directionOf(x, y);
                    if (d != Direction.DIRECTION_CENTER) {
                        highlightedDirection = d;
                        directionHighlighted = true;
                        invalidate();
                    }
                }
                beginRocker();
                Point newPoint = new Point((int) event.getX(), (int) event.getY());
                // The limit is rockerRadius - 6, so the knob stays a few pixels inside the disc
                // edge; clampToRadius also reports the direction.
                Point point = clampToRadius(centerPoint, newPoint, rockerRadius - 6, pointRadius);
                rockerPoint = point;
                moveRocker(rockerPoint.x, rockerPoint.y);
                break;
            case MotionEvent.ACTION_MOVE:
                float mx = event.getX();
                float my = event.getY();
                Point newPoint1 = new Point((int) mx, (int) my);
                Point point1 = clampToRadius(centerPoint, newPoint1, rockerRadius - 6, pointRadius);
                rockerPoint = point1;
                moveRocker(rockerPoint.x, rockerPoint.y);
                break;
            // A finished setting-button tap calls the listener and performClick, then returns
            // early and skips the knob reset below.
            case MotionEvent.ACTION_UP:
                if (presetMode) {
                    if (presetEditMode && settingButtonPressed && isInSettingButton(x, y)) {
                        OnSettingButtonClickListener l = settingButtonClickListener;
                        if (l != null) {
                            l.onSettingButtonClick();
                        }
                        performClick();
                        settingButtonPressed = false;
                        return true;
                    }
                    if (directionHighlighted) {
                        highlightedDirection = Direction.DIRECTION_CENTER;
                        directionHighlighted = false;
                        invalidate();
                    }
                    settingButtonPressed = false;
                }
                // 抬起后与取消时一样复位摇杆
            case MotionEvent.ACTION_CANCEL:
                // Cleared here too, because ACTION_CANCEL can end a gesture without ACTION_UP.
                settingButtonPressed = false;
                if (presetMode && directionHighlighted) {
                    highlightedDirection = Direction.DIRECTION_CENTER;
                    directionHighlighted = false;
                    invalidate();
                }
                // onFinish runs before the knob is moved back, and currentDirection returns to
                // CENTER for the next gesture.
                endRocker();
                moveRocker(centerPoint.x, centerPoint.y);
                break;
        }

        // The raw screen position of a single-finger down is stored here and compared with the up
        // position in the branch below.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_POINTER_UP
                && event.getPointerCount() == 1) {
            mServerTouchDownRawX = event.getRawX();
            mServerTouchDownRawY = event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_POINTER_UP && event.getPointerCount() == 1
                && Math.abs(event.getRawX() - mServerTouchDownRawX) < 5 && Math.abs(event.getRawY() - mServerTouchDownRawY) < 5) {
            // 按下与抬起位置相差小于5时视为点击
            performClick();
        }
        // Returning true for every action keeps the rest of each gesture coming to this view.
        return true;
    }

    /**
     * A failed decode gives null and keeps the current image; on success the source rectangle is
     * resized to the new bitmap before the redraw.
     */
    public void setAreaBackground(int id) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
        if (bitmap == null) {
            return;
        }
        areaBitmap = bitmap;
        areaSrcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    /**
     * Same as setAreaBackground, for the knob image.
     */
    public void setRockerBackground(int id) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
        if (bitmap == null) {
            return;
        }
        rockerBitmap = bitmap;
        rockerSrcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    /**
     * Writes into whatever Point rockerPoint refers to at the moment; after clampToRadius that may
     * be the point built from the touch event.
     */
    private void moveRocker(float x, float y) {
        rockerPoint.set((int) x, (int) y);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Zero in either coordinate is read as unset, so before any touch the knob is drawn at the
        // center.
        if (rockerPoint.x == 0 || rockerPoint.y == 0) {
            rockerPoint.set(centerPoint.x, centerPoint.y);
        }
        if (presetMode) {
            /*
                填充区域
             */
            Paint fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setColor(0xfff3f4f8);
            canvas.drawCircle(centerPoint.x, centerPoint.y, rockerRadius, fillPaint);

            // The ripple is drawn over the fill and under the ring and arrows.
            drawRipple(canvas);

            /*
                环形边
             */
            Paint strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setColor(0xff5c5c5c);
            float density = getResources().getDisplayMetrics().density;
            strokePaint.setStrokeWidth(density);
            strokePaint.setStyle(Paint.Style.STROKE);
            // The ring is inset by half the stroke width, so the whole 1 dp stroke lies inside the
            // disc.
            canvas.drawCircle(centerPoint.x, centerPoint.y, rockerRadius - (density / 2F), strokePaint);

            /*
                四向箭头
             */
            float arrowSize = 9 * density;
            // Each arrow's tip sits 20 px inside the disc edge, with its base arrowLength further
            // in and a half-width of 9 dp; at density 2 that is 18 px wide on each side and 26 px
            // long.
            int halfWidth = (int) arrowSize;
            int arrowLength = (int) (13 * density);
            Paint arrowPaint = new Paint();
            arrowPaint.setAntiAlias(true);
            arrowPaint.setStyle(Paint.Style.FILL);

            {
                float[] pf = {
                        centerPoint.x, centerPoint.y - rockerRadius + 20,
                        centerPoint.x - halfWidth, centerPoint.y - rockerRadius + 20 + arrowLength,
                        centerPoint.x + halfWidth, centerPoint.y - rockerRadius + 20 + arrowLength};
                // Highlight color when this is the held direction, gray otherwise; a diagonal
                // highlight colors none of the four arrows.
                arrowPaint.setColor(highlightedDirection == Direction.DIRECTION_UP ? 0xfff8c066 : 0xffa7a7a7);
                drawTriangle(pf, arrowPaint, canvas);
            }

            {
                float[] pf = {
                        centerPoint.x, centerPoint.y + rockerRadius - 20,
                        centerPoint.x - halfWidth, centerPoint.y + rockerRadius - 20 - arrowLength,
                        centerPoint.x + halfWidth, centerPoint.y + rockerRadius - 20 - arrowLength};
                arrowPaint.setColor(highlightedDirection == Direction.DIRECTION_DOWN ? 0xfff8c066 : 0xffa7a7a7);
                drawTriangle(pf, arrowPaint, canvas);
            }

            {
                float[] pf = {
                        centerPoint.x - rockerRadius + 20, centerPoint.y,
                        centerPoint.x - rockerRadius + 20 + arrowLength, centerPoint.y - halfWidth,
                        centerPoint.x - rockerRadius + 20 + arrowLength, centerPoint.y + halfWidth};
                arrowPaint.setColor(highlightedDirection == Direction.DIRECTION_LEFT ? 0xfff8c066 : 0xffa7a7a7);
                drawTriangle(pf, arrowPaint, canvas);
            }

            {
                float[] pf = {
                        centerPoint.x + rockerRadius - 20, centerPoint.y,
                        centerPoint.x + rockerRadius - 20 - arrowLength, centerPoint.y - halfWidth,
                        centerPoint.x + rockerRadius - 20 - arrowLength, centerPoint.y + halfWidth};
                arrowPaint.setColor(highlightedDirection == Direction.DIRECTION_RIGHT ? 0xfff8c066 : 0xffa7a7a7);
                drawTriangle(pf, arrowPaint, canvas);
            }

            /*
                预设按钮
             */
            if (presetEditMode) {
                // In edit mode a 23 dp green button with a white plus replaces the knob; each arm
                // of the plus reaches 9 dp from the center.
                int radius = getSettingButtonRadius();
                Paint btnPaint = new Paint();
                btnPaint.setAntiAlias(true);
                btnPaint.setColor(0xff12b782);
                canvas.drawCircle(centerPoint.x, centerPoint.y, radius, btnPaint);
                Paint crossPaint = new Paint();
                crossPaint.setAntiAlias(true);
                crossPaint.setColor(0xffffffff);
                crossPaint.setStrokeWidth(density * 3F);
                crossPaint.setStrokeCap(Paint.Cap.SQUARE);
                canvas.drawLine(centerPoint.x - arrowSize, centerPoint.y, centerPoint.x + arrowSize, centerPoint.y, crossPaint);
                canvas.drawLine(centerPoint.x, centerPoint.y - arrowSize, centerPoint.x, centerPoint.y + arrowSize, crossPaint);
            } else {
                // Knob bitmap scaled into a square of side 2 * pointRadius around rockerPoint.
                Rect rockerDestRect = new Rect(
                        rockerPoint.x - pointRadius, rockerPoint.y - pointRadius,
                        rockerPoint.x + pointRadius, rockerPoint.y + pointRadius
                );
                canvas.drawBitmap(rockerBitmap, rockerSrcRect, rockerDestRect, rockerPaint);
            }
        } else {
            // 画圆盘背景
            canvas.drawBitmap(areaBitmap, areaSrcRect, areaDestRect, areaPaint);

            // 画摇杆
            Rect rockerDestRect = new Rect(
                    rockerPoint.x - pointRadius, rockerPoint.y - pointRadius,
                    rockerPoint.x + pointRadius, rockerPoint.y + pointRadius
            );
            canvas.drawBitmap(rockerBitmap, rockerSrcRect, rockerDestRect, rockerPaint);
        }
    }

    /**
     * Runs on each touch-down not taken by the setting button; clears currentDirection before
     * onStart, so the new gesture's first direction is reported.
     */
    private void beginRocker() {
        currentDirection = Direction.DIRECTION_CENTER;
        OnRockerListener l = rockerListener;
        if (l != null) {
            l.onStart();
        }
    }

    private void endRocker() {
        currentDirection = Direction.DIRECTION_CENTER;
        OnRockerListener l = rockerListener;
        if (l != null) {
            l.onFinish();
        }
    }

    /**
     * Fades linearly from full to zero over 150 ms after animStartTime; at 75 ms alpha is 0.5, so
     * setAlpha(127). While the fade lasts it schedules another frame 16 ms later, so it stops by
     * itself once elapsed reaches 150.
     */
    private void drawRipple(Canvas canvas) {
        long elapsed = System.currentTimeMillis() - animStartTime;
        if (elapsed < 150) {
            Paint ripplePaint = new Paint();
            ripplePaint.setAntiAlias(true);
            ripplePaint.setColor(0x8012b782);
            // setAlpha replaces the 0x80 alpha that setColor set.
            float alpha = 1F - (elapsed / 150F);
            ripplePaint.setAlpha((int) (alpha * 255));
            int radius = (int) (pointRadius * 0.8);
            canvas.drawCircle(rippleCenter.x, rippleCenter.y, radius, ripplePaint);
            // 持续重绘直到动画结束
            postInvalidateDelayed(16);
        }
    }

    /**
     * Expects six floats: three x,y pairs, closed back to the first.
     */
    private void drawTriangle(float[] vertices, Paint paint, Canvas canvas) {
        Path path = new Path();
        path.moveTo(vertices[0], vertices[1]);
        path.lineTo(vertices[2], vertices[3]);
        path.lineTo(vertices[4], vertices[5]);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Screen y grows downward, so atan2 gives 90 for straight down and 270 for straight up, with
     * 45-degree sectors centered on each compass point. Example: pointRadius 60 gives a 90 px dead
     * zone, and a touch 100 px right and 10 px above the center gives about 354 degrees, so RIGHT.
     */
    private Direction directionOf(float x, float y) {
        float dx = x - centerPoint.x;
        float dy = y - centerPoint.y;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        if (distance < pointRadius * 1.5) {
            return Direction.DIRECTION_CENTER;
        }
        double angle = Math.atan2(dy, dx) * 180D / Math.PI;
        if (angle < 0) angle += 360;
        if (angle >= 337.5 || angle < 22.5) return Direction.DIRECTION_RIGHT;
        if (angle >= 22.5 && angle < 67.5) return Direction.DIRECTION_DOWN_RIGHT;
        if (angle >= 67.5 && angle < 112.5) return Direction.DIRECTION_DOWN;
        if (angle >= 112.5 && angle < 157.5) return Direction.DIRECTION_DOWN_LEFT;
        if (angle >= 157.5 && angle < 202.5) return Direction.DIRECTION_LEFT;
        if (angle >= 202.5 && angle < 247.5) return Direction.DIRECTION_UP_LEFT;
        if (angle >= 247.5 && angle < 292.5) return Direction.DIRECTION_UP;
        return Direction.DIRECTION_UP_RIGHT;
    }

    /**
     * acos of dx over the distance gives 0 to π, and flipping the sign for touches above the
     * center makes it match atan2's -π to π. Example with center (200,200), limit 194 and knob 60:
     * a touch at (300,200) is 100 away and 160 <= 194, so it is returned with direction 0 and
     * length 100. A touch at (200,50) is 150 away and 210 > 194, so the knob lands at (200,66)
     * with direction 270 and length 134. A touch exactly on the center gives a 0/0 NaN angle that
     * normalizeAngle rounds to 0, and length 0 keeps dispatch silent.
     */
    private Point clampToRadius(Point start, Point end, float pRadius, float rRadius) {
        // 两圆心点的横坐标、纵坐标
        float oax = start.x;
        float oay = start.y;
        float obx = end.x;
        float oby = end.y;
        Point point;
        // 获取圆心距
        float oa_ob = (float) Math.sqrt((oax - obx) * (oax - obx) + (oay - oby) * (oay - oby));
        // 获取摇杆点在摇杆背景上时的角度
        double angle = Math.acos((obx - oax) / oa_ob) * (oby < oay ? -1 : 1);
        // 将角度转为0-360度
        double direction = normalizeAngle(angle);
        // The knob's outer edge, not its center, must stay within pRadius.
        if (oa_ob + rRadius <= pRadius) {
            // 触摸区域在摇杆可移动的区域内, 直接返回触摸点坐标
            point = end;
            // 分发移动方向
            dispatchDirection(direction, (int) oa_ob);
        } else {
            // 触摸区域不在摇杆可移动的区域内, 获取摇杆点在摇杆背景上时的坐标
            obx = (int) (oax + (pRadius - rRadius) * Math.cos(angle));
            // Otherwise the knob center is placed pRadius - rRadius from start along the touch
            // angle.
            oby = (int) (oay + (pRadius - rRadius) * Math.sin(angle));
            point = new Point((int) obx, (int) oby);
            // 分发移动方向
            int len = (int) (Math.sqrt((obx - start.x) * (obx - start.x) + (oby - start.y) * (oby - start.y)));
            // len is measured to the clamped point, so it never goes past pRadius - rRadius beyond
            // int rounding.
            dispatchDirection(direction, len);
        }
        return point;
    }

    /**
     * A step is (rockerRadius - pointRadius) / segmentCount px; with 200 and 60 each step is 14
     * px, so len 100 gives step 7 and is reported, while len 97 gives step 6 and returns. Only a
     * change of sector reaches onDirectionChanged, with dir in whole degrees.
     */
    private void dispatchDirection(double dir, float len) {
        if (rockerListener == null) return;
        int division = (int) (len / ((rockerRadius - pointRadius) * 1F / segmentCount));
        // Below step 7 nothing is reported and currentDirection is kept, so moving out again in
        // the same sector reports nothing new.
        if (division < segmentCount - 3) return;
        // The sector bounds match directionOf's: 45 degrees each, with RIGHT wrapping across 0.
        if ((0 <= dir && 22.5 > dir) || (337.5 <= dir && 360 > dir)) {
            if (currentDirection != Direction.DIRECTION_RIGHT) {
                currentDirection = Direction.DIRECTION_RIGHT;
                rockerListener.onDirectionChanged(Direction.DIRECTION_RIGHT, dir);
            }
            return;
        }
        if (22.5 <= dir && 67.5 > dir) {
            if (currentDirection != Direction.DIRECTION_DOWN_RIGHT) {
                currentDirection = Direction.DIRECTION_DOWN_RIGHT;
                rockerListener.onDirectionChanged(Direction.DIRECTION_DOWN_RIGHT, dir);
            }
            return;
        }
        if (67.5 <= dir && 112.5 > dir) {
            if (currentDirection != Direction.DIRECTION_DOWN) {
                currentDirection = Direction.DIRECTION_DOWN;
                rockerListener.onDirectionChanged(Direction.DIRECTION_DOWN, dir);
            }
            return;
        }
        if (112.5 <= dir && 157.5 > dir) {
            if (currentDirection != Direction.DIRECTION_DOWN_LEFT) {
                currentDirection = Direction.DIRECTION_DOWN_LEFT;
                rockerListener.onDirectionChanged(Direction.DIRECTION_DOWN_LEFT, dir);
            }
            return;
        }
        if (157.5 <= dir && 202.5 > dir) {
            if (currentDirection != Direction.DIRECTION_LEFT) {
                currentDirection = Direction.DIRECTION_LEFT;
                rockerListener.onDirectionChanged(Direction.DIRECTION_LEFT, dir);
            }
            return;
        }
        if (202.5 <= dir && 247.5 > dir) {
            if (currentDirection != Direction.DIRECTION_UP_LEFT) {
                currentDirection = Direction.DIRECTION_UP_LEFT;
                rockerListener.onDirectionChanged(Direction.DIRECTION_UP_LEFT, dir);
            }
            return;
        }
        if (247.5 <= dir && 292.5 > dir) {
            if (currentDirection != Direction.DIRECTION_UP) {
                currentDirection = Direction.DIRECTION_UP;
                rockerListener.onDirectionChanged(Direction.DIRECTION_UP, dir);
            }
            return;
        }
        if (292.5 <= dir && 337.5 > dir) {
            if (currentDirection != Direction.DIRECTION_UP_RIGHT) {
                currentDirection = Direction.DIRECTION_UP_RIGHT;
                rockerListener.onDirectionChanged(Direction.DIRECTION_UP_RIGHT, dir);
            }
        }
    }

    /**
     * Converts radians to whole degrees and adds 360 to negatives, so -π..π becomes 0..359; -π/2
     * gives -90 and then 270, and -0.4 degrees rounds to 0.
     */
    private double normalizeAngle(double angle) {
        double res = Math.round(angle / Math.PI * 180);
        if (res >= 0) {
            return res;
        }
        return res + 360D;
    }

    /**
     * The distance is truncated to int before the comparison, so a point less than one pixel past
     * the radius still counts.
     */
    private boolean isInSettingButton(float x, float y) {
        int radius = getSettingButtonRadius();
        int r = (int) Math.sqrt((x - centerPoint.x) * (x - centerPoint.x) +
                (y - centerPoint.y) * (y - centerPoint.y));
        return r <= radius;
    }

    /**
     * 23 dp in edit mode, otherwise 90% of the knob radius.
     */
    private int getSettingButtonRadius() {
        if (presetEditMode) {
            float density = getResources().getDisplayMetrics().density;
            return (int) (23 * density);
        } else {
            return (int) (pointRadius * 0.9);
        }
    }

    /**
     * Raw screen position of the last single-finger down, used by the tap test in onTouchEvent.
     */
    private float mServerTouchDownRawX = 0;
    private float mServerTouchDownRawY = 0;

    private OnRockerListener rockerListener;

    public void setOnRockerListener(OnRockerListener listener) {
        this.rockerListener = listener;
    }

    /**
     * onStart comes on each rocker down and onFinish on each up or cancel; onDirectionChanged gets
     * the sector and its angle in degrees, with 0 to the right and 90 downward.
     */
    public interface OnRockerListener {
        void onStart();

        void onDirectionChanged(Direction direction, double angle);

        void onFinish();
    }

    /**
     * Called when a down and an up both land on the setting button while preset edit mode is on.
     */
    public interface OnSettingButtonClickListener {
        void onSettingButtonClick();
    }

    public void setOnSettingButtonClickListener(OnSettingButtonClickListener l) {
        this.settingButtonClickListener = l;
    }

    public void setPresetMode(boolean enabled) {
        this.presetMode = enabled;
        invalidate();
    }

    /**
     * Leaving edit mode clears a pending press, so a later up cannot fire the setting-button
     * listener.
     */
    public void setPresetEditMode(boolean edit) {
        this.presetEditMode = edit;
        if (!edit) {
            this.settingButtonPressed = false;
        }
        invalidate();
    }

    public void setSettingButtonText(String text) {
        this.settingButtonText = text;
        invalidate();
    }

    public boolean isPresetMode() {
        return this.presetMode;
    }

    /**
     * Eight 45-degree sectors plus CENTER, which is both the reset value and the dead-zone result.
     */
    public enum Direction {
        DIRECTION_LEFT,
        DIRECTION_RIGHT,
        DIRECTION_UP,
        DIRECTION_DOWN,
        DIRECTION_UP_LEFT,
        DIRECTION_UP_RIGHT,
        DIRECTION_DOWN_LEFT,
        DIRECTION_DOWN_RIGHT,
        DIRECTION_CENTER,
        ;
    }
}
