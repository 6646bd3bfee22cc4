/*
 * Draws the battery icon entirely in onDraw from two stored values. The setters only store, so
 * refresh or another invalidate is needed before a change shows. The frame, the cap on the right,
 * the level bar and the optional status icon are all sized as fractions of the view's current
 * size.
 */
package libp.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 电池电量图标：外框 + 按电量填充（20% 及以下为红色），充电（状态 3）与 USB 供电（状态 5）时在中间画对应图标。
 */
public class ViewBattery extends View {

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint levelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float power;
    private int batteryStatus;

    public ViewBattery(Context context) {
        this(context, null);
    }

    public ViewBattery(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.parseColor("#FF666666"));
        framePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /** 电量，0 到 1。 */
    public void setPower(float power) {
        // Clamped to 0..1 so the bar never runs past the body or goes negative; 1.4 becomes 1 and
        // -0.2 becomes 0.
        this.power = Math.max(0f, Math.min(1f, power));
    }

    /** 电池状态字节：3 充电中，4 已充满，5 USB 供电，其余为放电。 */
    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = framePaint.getStrokeWidth();
        // The cap takes 8% of the width; at 100 px wide with a 2 px stroke the body ends at 100 -
        // 8 - 2 = 90.
        float capWidth = getWidth() * 0.08f;
        float bodyRight = getWidth() - capWidth - stroke;
        rect.set(stroke, stroke, bodyRight, getHeight() - stroke);
        canvas.drawRoundRect(rect, stroke * 2, stroke * 2, framePaint);
        canvas.drawRect(bodyRight, getHeight() * 0.3f, getWidth() - stroke, getHeight() * 0.7f, framePaint);

        levelPaint.setColor(Color.parseColor(power <= 0.2f ? "#FFF04848" : "#FF12B583"));
        float inset = stroke * 2;
        // The bar width scales the body's inner width by the level: with bodyRight 90, inset 4 and
        // power 0.5, the bar runs from 4 to 4 + 82 * 0.5 = 45.
        canvas.drawRect(inset, inset, inset + (bodyRight - 2 * inset) * power, getHeight() - inset, levelPaint);

        int iconId = batteryStatus == 3 ? R.mipmap.mip_power_charging : batteryStatus == 5 ? R.mipmap.mip_power_usb : 0;
        if (iconId != 0) {
            Bitmap icon = BitmapFactory.decodeResource(getResources(), iconId);
            float size = getHeight() * 0.6f;
            float left = (bodyRight - size) / 2;
            float top = (getHeight() - size) / 2;
            rect.set(left, top, left + size, top + size);
            canvas.drawBitmap(icon, null, rect, null);
        }
    }
}
