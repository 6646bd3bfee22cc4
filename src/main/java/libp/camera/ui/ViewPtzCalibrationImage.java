/*
 * Image view that draws a check-mark bitmap in its top-right corner while its confirmed flag is
 * set. The bitmap is decoded once in the constructor, and the draw rectangle is rebuilt on every
 * measure, so onDraw relies on a measure pass having run. setPtzCalibrationComfirm only changes
 * the flag, while setPtzCalibrationComfirmInvalidate also requests a redraw.
 */
package libp.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.blankj.utilcode.util.SizeUtils;

public class ViewPtzCalibrationImage extends AppCompatImageView
{
	/** 当前是否处于已确认状态 */
	private boolean confirmed;
	/** 已确认状态下绘制的勾选按钮 Bitmap */
	private final Bitmap confirmBitmap;
	/** 绘制勾选按钮时使用的画笔 */
	private       Paint  paint;
	/** 勾选按钮的绘制区域 */
	private       Rect   drawRect;

	public ViewPtzCalibrationImage(Context context)
	{
		this(context , null );
	}

	public ViewPtzCalibrationImage(Context context , @Nullable AttributeSet attrs)
	{
		this(context , attrs , 0 );
	}

	public ViewPtzCalibrationImage(Context context ,@Nullable AttributeSet attrs , int defStyleAttr)
	{
		super(context , attrs , defStyleAttr );
		confirmBitmap =  BitmapFactory.decodeResource(getResources() , R.mipmap.mip_ptz_calibration_comfirm );
		initPaint();
	}

	public boolean isConfirmed()
	{
		return confirmed;
	}

	public void setPtzCalibrationComfirm(boolean confirmed)
	{
		this.confirmed = confirmed;
	}

	private void initPaint()
	{
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL );
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas );
		if (confirmed)
		{
			// A null source rect draws the whole bitmap, scaled into drawRect.
			canvas.drawBitmap(confirmBitmap , null , drawRect , paint );
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec , int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec , heightMeasureSpec );

		// Measured with the actual measured width, so the 22 dp check mark sits 4 dp in from the top-right
		// corner.
		int min      = getMeasuredWidth();
		// At density 3 with width 300 px, cornSize is 66 and padding is 12, giving Rect(222, 12,
		// 288, 78).
		int cornSize = SizeUtils.dp2px(22.0f );
		int padding  = SizeUtils.dp2px(4.0f );
		drawRect = new Rect(min - cornSize - padding , padding , min - padding , cornSize + padding );
	}

	/** 立即刷新确认状态显示 */
	public void setPtzCalibrationComfirmInvalidate(boolean confirm)
	{
		this.confirmed = confirm;
		// Requests a redraw so the mark appears or disappears without waiting for another
		// invalidation.
		invalidate();
	}
}
