/*
 * A custom View draws five evenly spaced circular marks on a rounded background and lets a tap
 * select one. onSizeChanged fills the x positions and the centre y; onDraw and onTouchEvent both
 * depend on them, so until the first size change every mark sits at x 0. A tap that lands near a
 * mark updates selectedIndex, calls the listener when the index changes, and redraws.
 * setSelectedIndex changes the selection without calling the listener.
 */
package libm.cameraapp.main.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import kotlin.jvm.JvmOverloads

/**
 * 灵敏度选择器 Slider 组件
 * 占据容器宽度，点击刻度点即时选择
 */
@StabilityInferred(parameters = 0)
class SensitivitySelector @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * One paint serves every circle, so its colour and style are set again before each drawCircle
     * call.
     */
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val selectedColor = Color.parseColor("#FF10B784")
    private val unselectedColor = Color.parseColor("#CCCCCC")
    private val lineColor = Color.parseColor("#DDDDDD")
    private val grayColor = Color.parseColor("#999999")
    private val backgroundColor = Color.parseColor("#F8F8F8")

    // 刻度数量
    private var levelCount = 5
    /**
     * The value must stay in 0 until levelCount; the default of 3 maps to the fourth label in
     * sensitivityLevel.
     */
    private var selectedIndex = 3 // 默认选中"较高"
    private var circleRadius = 30f
    private var tickStrokeWidth = 4f
    private var lineStrokeWidth = 3f
    private var cornerRadius = 30f

    // 每个刻度的X位置
    private var positions = FloatArray(5)
    private var centerY = 0f

    /**
     * Called only from touch handling, and only when the tapped index differs from the current
     * one.
     */
    var onSensitivityChangeListener: ((Int) -> Unit)? = null

    /**
     * 获取当前选中的灵敏度等级
     */
    val sensitivityLevel: String
        get() = when (selectedIndex) {
            0 -> "最低"
            1 -> "较低"
            2 -> "中等"
            3 -> "较高"
            4 -> "最高"
            else -> "未知"
        }

    init {
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.isAntiAlias = true

        linePaint.color = lineColor
        linePaint.strokeWidth = lineStrokeWidth
        linePaint.isAntiAlias = true

        backgroundPaint.color = backgroundColor
        backgroundPaint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 绘制灰色背景
        val bgRect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        // The background fills the whole view with 30-pixel rounded corners.
        canvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, backgroundPaint)

        // 绘制连接线
        for (i in 0 until levelCount - 1) {
            // Each connecting line runs from the edge of one circle to the edge of the next. It is
            // skipped when the circles touch or overlap, which is when startX is at least endX.
            val startX = positions[i] + circleRadius
            val endX = positions[i + 1] - circleRadius
            if (startX < endX) {
                canvas.drawLine(startX, centerY, endX, centerY, linePaint)
            }
        }

        // 绘制刻度点（大圆圈内包含小圆点）
        for (i in 0 until levelCount) {
            val x = positions[i]

            // Both branches draw a white inner dot with a radius of 15 pixels. Only the outer
            // circle's colour tells the selected mark apart from the others.
            if (i == selectedIndex) {
                // 选中状态：绿色大圆圈，内部白色小圆点
                circlePaint.color = selectedColor
                circlePaint.style = Paint.Style.FILL
                canvas.drawCircle(x, centerY, circleRadius, circlePaint)

                // 内部白色小圆点
                circlePaint.color = Color.WHITE
                circlePaint.style = Paint.Style.FILL
                canvas.drawCircle(x, centerY, circleRadius * 0.5f, circlePaint)
            } else {
                // 未选中状态：淡灰色大圆圈，内部白色小圆点
                circlePaint.color = unselectedColor
                circlePaint.style = Paint.Style.FILL
                canvas.drawCircle(x, centerY, circleRadius, circlePaint)

                // 内部白色小圆点
                circlePaint.color = Color.WHITE
                circlePaint.style = Paint.Style.FILL
                canvas.drawCircle(x, centerY, circleRadius * 0.5f, circlePaint)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // These pixel defaults apply when the spec is UNSPECIFIED. resolveSize uses the exact size
        // for EXACTLY and caps the default for AT_MOST.
        val defaultWidth = 800
        val defaultHeight = 140
        setMeasuredDimension(
            resolveSize(defaultWidth, widthMeasureSpec),
            resolveSize(defaultHeight, heightMeasureSpec)
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // 计算刻度点位置，占据整个宽度
        val margin = 10 * resources.displayMetrics.density // 左右边距
        val startX = margin + circleRadius
        val endX = w - margin - circleRadius
        val step = if (levelCount > 1) (endX - startX) / (levelCount - 1) else 0f

        // positions holds five slots, so levelCount must not be larger than that array.
        for (i in 0 until levelCount) {
            positions[i] = startX + i * step
        }

        centerY = h / 2f
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val x = event.x
            val y = event.y

            // 检查是否点击在某个刻度点附近
            for (i in 0 until levelCount) {
                // The hit test uses Euclidean distance to each mark's centre. The accepted radius
                // is 1.8 times circleRadius, which is 54 pixels. Marks are checked in index order,
                // so the first match wins.
                val distance = Math.sqrt(
                    ((x - positions[i]) * (x - positions[i]) + (y - centerY) * (y - centerY)).toDouble()
                ).toFloat()

                if (distance <= circleRadius * 1.8f) {
                    if (i != selectedIndex) {
                        selectedIndex = i
                        onSensitivityChangeListener?.invoke(i)
                        invalidate()
                    }
                    return true
                }
            }
            // Every ACTION_DOWN is consumed, even a miss, so the rest of the gesture is sent to
            // this view. Other actions go to the default handling.
            return true
        }
        return super.onTouchEvent(event)
    }

    /**
     * 设置选中的刻度
     */
    fun setSelectedIndex(index: Int) {
        // An index outside the range is ignored and nothing is redrawn.
        if (index >= 0 && index < levelCount) {
            selectedIndex = index
            invalidate()
        }
    }

    /**
     * 获取当前选中的刻度
     */
    fun getSelectedIndex(): Int = selectedIndex
}
