/*
 * Presents nine calibration image views from a layout, tracks which one is selected, and reports
 * selection and confirmation changes to an optional listener. The selected index is shared by
 * click handling, toggleCurrentConfirm and selectFirstUnconfirmed. The selected view gets the
 * highlight background and the rest get the cleared one. A posted task sizes the background view
 * from this layout's width and height, then a second post sets its top margin from where it
 * landed. Hiding with GONE resets the selection to the first view and clears every confirmation.
 */
package libp.camera.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.SizeUtils;

import java.util.ArrayList;

public class PtzCalibrationLayout extends ConstraintLayout implements
                                                           View.OnClickListener
{
	/**
	 * Filled in iv1..iv9 order, so list index i is the index passed to onPointConfirmed.
	 */
	private final ArrayList<ViewPtzCalibrationImage> calibrationImages = new ArrayList<>();
	private       int                                currentIndex      = 0;
	private OnPtzCalibrationListener                  listener;

	public PtzCalibrationLayout(Context context)
	{
		this(context , null );
	}

	public PtzCalibrationLayout(Context context , AttributeSet attrs)
	{
		this(context , attrs , 0 );
	}

	public PtzCalibrationLayout(Context context , AttributeSet attrs , int defStyleAttr)
	{
		super(context , attrs , defStyleAttr );
		final View view = View.inflate(context , R.layout.ui_ptz_calibration_layout , this );

		ViewPtzCalibrationImage iv1 = view.findViewById(R.id.iv_calibration_1 );
		ViewPtzCalibrationImage iv2 = view.findViewById(R.id.iv_calibration_2 );
		ViewPtzCalibrationImage iv3 = view.findViewById(R.id.iv_calibration_3 );
		ViewPtzCalibrationImage iv4 = view.findViewById(R.id.iv_calibration_4 );
		ViewPtzCalibrationImage iv5 = view.findViewById(R.id.iv_calibration_5 );
		ViewPtzCalibrationImage iv6 = view.findViewById(R.id.iv_calibration_6 );
		ViewPtzCalibrationImage iv7 = view.findViewById(R.id.iv_calibration_7 );
		ViewPtzCalibrationImage iv8 = view.findViewById(R.id.iv_calibration_8 );
		ViewPtzCalibrationImage iv9 = view.findViewById(R.id.iv_calibration_9 );

		View bg = view.findViewById(R.id.v_calibration_bg );

		currentIndex = 0 ;
		// The first view starts highlighted to match currentIndex 0.
		iv1.setBackgroundColor(Color.parseColor("#6670C6AB" ));

		calibrationImages.add(iv1 );
		calibrationImages.add(iv2 );
		calibrationImages.add(iv3 );
		calibrationImages.add(iv4 );
		calibrationImages.add(iv5 );
		calibrationImages.add(iv6 );
		calibrationImages.add(iv7 );
		calibrationImages.add(iv8 );
		calibrationImages.add(iv9 );

		for(ViewPtzCalibrationImage imageView : calibrationImages)
		{
			imageView.setOnClickListener(this );
		}


		// Posted so the sizes are read after the constructor returns. iv8 serves only as the null
		// guard in alignTopMargin.
		post(()->{
		    layoutCalibrationImage(bg , iv8 );
		});
	}

	// ─────────────── 公开接口 ───────────────

	public interface OnPtzCalibrationListener
	{
		/**
		 * Receives the confirmed state of the selected image.
		 */
		void onSelectionChanged(boolean confirmed);

		/**
		 * toggleCurrentConfirm always passes 0 for groupId and pointIndex.
		 */
		void onPointConfirmed(int groupId , int pointIndex, int index);

		void onAllConfirmedChanged(boolean allConfirmed);
	}

	// ─────────────── 布局计算 ───────────────

	/**
	 * 按比例计算背景视图的尺寸，并在布局完成后调整其上边距。
	 */
	private void layoutCalibrationImage(View pointView, ViewPtzCalibrationImage imageView)
	{
		try {
			int w  = this.getWidth () ;
			int h2 = this.getHeight() / 2 ;

			// For width 1280 and height 1440 (h2 720), x1 is 214, x2 is 1066, y1 is 200 and y2 is
			// 560.
			float x1 = w  * 0.1671875f;
			float y1 = h2 * 0.2777778f;
			float x2 = w  * 0.8328125f;
			float y2 = h2 * 0.7777778f;

			// The sizes above are computed first, but nothing is applied when pointView is null.
			if (pointView == null) return;

			ConstraintLayout.LayoutParams params =
					(ConstraintLayout.LayoutParams) pointView.getLayoutParams();

			// Continuing the example: width (852 / 2) * 3 = 1278 and height (360 / 2) * 3 + 1 =
			// 541.
			int newWidth  = (int) ((x2 - x1) / 2 * 3);
			int newHeight = (int) ((y2 - y1) / 2 * 3) + 1;

			params.width  = newWidth;
			params.height = newHeight;
			pointView.setLayoutParams(params);

			// Posted again so getY reflects the position after the resize is laid out.
			pointView.post(() -> alignTopMargin(imageView, pointView, y1));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 调整背景视图的上边距 */
	private static void alignTopMargin(ViewPtzCalibrationImage imageView, View pointView, float y1)
	{
		if (imageView == null) return;

		ConstraintLayout.LayoutParams cp =
				(ConstraintLayout.LayoutParams) pointView.getLayoutParams();

		// Uses half the gap: with y1 200 and getY 100 the margin is 50 plus 4 dp in pixels.
		float offsetY = (y1 - pointView.getY()) / 2;
		cp.topMargin = (int) offsetY + SizeUtils.dp2px(4.0f );

		pointView.setLayoutParams(cp);
	}

	/** 切换当前索引的确认状态 */
	public void toggleCurrentConfirm()
	{
		// currentIndex is only ever set from list positions, so it stays within 0..8.
		ViewPtzCalibrationImage imageView = calibrationImages.get(currentIndex );
		boolean currentState = imageView.isConfirmed();
		imageView.setPtzCalibrationComfirmInvalidate (!currentState );

		if (listener != null)
		{
			// Confirming reports the point; unconfirming reports a selection change with false.
			if (imageView.isConfirmed())
			{
				listener.onPointConfirmed(0, 0, currentIndex );
			}
			else
			{
				listener.onSelectionChanged(imageView.isConfirmed() );
			}
		}
		// Recomputed after every toggle and reported even when unchanged.
		boolean allConfirmed = true;
		for (ViewPtzCalibrationImage image : calibrationImages )
		{
			if (!image.isConfirmed()) { allConfirmed = false ; break; }
		}
		// 通知是否已全部确认
		if (listener != null ) listener.onAllConfirmedChanged(allConfirmed );
	}

	/** 选中第一个未确认的，并高亮 */
	public void selectFirstUnconfirmed()
	{
		// If every image is confirmed, no index is found and currentIndex keeps its value, which
		// stays highlighted.
		for (int i = 0; i < calibrationImages.size(); i++)
		{
			if (!calibrationImages.get(i ).isConfirmed())
			{
				currentIndex = i;
				break;
			}
		}
		for (int i = 0; i < calibrationImages.size(); i++)
		{
			calibrationImages.get(i)	.setBackgroundColor(Color.parseColor(currentIndex == i ? "#6670C6AB" : "#00000000"));
		}
	}

	public void setOnPtzCalibrationListener(OnPtzCalibrationListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onClick(View view)
	{
		// Every image is visited, so exactly the clicked one is highlighted and all others are
		// cleared.
		for(int i =0; i < calibrationImages.size(); i++ )
		{
			ViewPtzCalibrationImage imageView = calibrationImages.get(i);
			if(view == imageView)
			{
				currentIndex = i;
				imageView.setBackgroundColor(Color.parseColor("#6670C6AB"));
				if(listener != null)
				{
					listener.onSelectionChanged(imageView.isConfirmed());
				}
			}
			else
			{
				imageView.setBackgroundColor(Color.parseColor("#00000000"));
			}
		}
	}

	@Override
	public void setVisibility(int visibility)
	{
		// Only GONE resets; INVISIBLE keeps the selection and confirmations. The listener is not
		// told about the reset.
		if(visibility == GONE)
		{
			currentIndex = 0;
			for(int i =0; i < calibrationImages.size(); i++ )
			{
				ViewPtzCalibrationImage imageView = calibrationImages.get(i);
				imageView.setBackgroundColor(Color.parseColor(i==0 ? "#6670C6AB" : "#00000000" ));
				// Uses the setter without invalidate, so the check marks disappear only at the
				// next redraw.
				imageView.setPtzCalibrationComfirm(false);
			}
		}
		super.setVisibility(visibility );
	}
}
