/*
 * Shows a grid of nine calibration cells over a background view and tracks which cell is current
 * and which are confirmed. The cells sit in a list in layout order, and the list index is what the
 * listener receives. A tap makes a cell current, toggleCurrentImage flips the current cell's
 * confirmed state and reports it along with whether all nine are confirmed, and updateHighlight
 * moves the highlight to the first unconfirmed cell. Setting the view GONE resets the index, the
 * highlight and every confirmation.
 */
package libp.camera.player.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.SizeUtils;

import java.util.ArrayList;

import libp.camera.player.R;
import libp.camera.ui.ViewPtzCalibrationImage;

public class PtzCalibrationLayout extends ConstraintLayout implements View.OnClickListener {

    public PtzCalibrationLayout(Context context) {
        this(context, null);
    }

    public PtzCalibrationLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Index in calibrationImages of the highlighted cell; every assignment in this class keeps it
     * between 0 and 8, and toggleCurrentImage acts on it.
     */
    private int currentIndex = 0;
    /**
     * Filled once in the constructor with cells 1 to 9 in order, so list position i holds cell
     * i+1.
     */
    private final ArrayList<ViewPtzCalibrationImage> calibrationImages = new ArrayList<>();

    public PtzCalibrationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View inflate = inflate(context, R.layout.ptz_calibration_layout, this);
        ViewPtzCalibrationImage ivCalibration1 = inflate.findViewById(R.id.iv_calibration_1);
        ViewPtzCalibrationImage ivCalibration2 = inflate.findViewById(R.id.iv_calibration_2);
        ViewPtzCalibrationImage ivCalibration3 = inflate.findViewById(R.id.iv_calibration_3);
        ViewPtzCalibrationImage ivCalibration4 = inflate.findViewById(R.id.iv_calibration_4);
        ViewPtzCalibrationImage ivCalibration5 = inflate.findViewById(R.id.iv_calibration_5);
        ViewPtzCalibrationImage ivCalibration6 = inflate.findViewById(R.id.iv_calibration_6);
        ViewPtzCalibrationImage ivCalibration7 = inflate.findViewById(R.id.iv_calibration_7);
        ViewPtzCalibrationImage ivCalibration8 = inflate.findViewById(R.id.iv_calibration_8);
        ViewPtzCalibrationImage ivCalibration9 = inflate.findViewById(R.id.iv_calibration_9);
        View calibrationBg = inflate.findViewById(R.id.v_calibration_bg);
        currentIndex = 0;
        // Only the first cell starts highlighted, matching currentIndex 0.
        ivCalibration1.setBackgroundColor(Color.parseColor("#6670C6AB"));
        calibrationImages.add(ivCalibration1);
        calibrationImages.add(ivCalibration2);
        calibrationImages.add(ivCalibration3);
        calibrationImages.add(ivCalibration4);
        calibrationImages.add(ivCalibration5);
        calibrationImages.add(ivCalibration6);
        calibrationImages.add(ivCalibration7);
        calibrationImages.add(ivCalibration8);
        calibrationImages.add(ivCalibration9);
        for (ViewPtzCalibrationImage calibrationImage : calibrationImages) {
            calibrationImage.setOnClickListener(this);
        }
        // Posted so the sizing runs after the first layout pass, when getWidth and getHeight are
        // no longer zero; the eighth cell is passed as the second argument.
        post(() -> updateImageLayout(calibrationBg, ivCalibration8));
    }

    /**
     * 根据布局尺寸调整校准背景的大小和位置
     */
    private void updateImageLayout(View calibrationBg, ViewPtzCalibrationImage ivCalibration6) {
        try {
            int width = getWidth();
            // Vertical fractions are taken of half the view height, horizontal ones of the full
            // width.
            int height = getHeight() / 2;
            float firstLeft = width * 0.16718750f;
            float fifthLeft = height * 0.2777778f;
            float firstRight = width * 0.8328125f;
            float fifthRight = height * 0.7777778f;
            if (calibrationBg == null) {
                return;
            }
            LayoutParams layoutParams2 = (LayoutParams) calibrationBg.getLayoutParams();
            // The background is 1.5 times each span: width 640 gives 533.0 - 107.0 = 426.0 and so
            // 639 px; height 720 halves to 360, giving 280 - 100 = 180, so 270 + 1 = 271 px.
            layoutParams2.width = (int) ((firstRight - firstLeft) / 2f * 3);
            layoutParams2.height = (int) ((fifthRight - fifthLeft) / 2f * 3) + 1;
            calibrationBg.setLayoutParams(layoutParams2);
            // Posted again so getY reflects the resized background; the top margin becomes half
            // the gap between fifthLeft and the background's current top, plus 4 dp.
            calibrationBg.post(() -> {
                if (ivCalibration6 == null) {
                    return;
                }
                LayoutParams layoutParams = (LayoutParams) calibrationBg.getLayoutParams();
                float bgX = fifthLeft - calibrationBg.getY();
                layoutParams.topMargin = (int) (bgX / 2f) + SizeUtils.dp2px(4);
                calibrationBg.setLayoutParams(layoutParams);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换当前项的校准确认状态
     */
    public void toggleCurrentImage() {
        ViewPtzCalibrationImage ptzCalibration = calibrationImages.get(currentIndex);
        boolean isCalibrated = ptzCalibration.isConfirmed();
        ptzCalibration.setPtzCalibrationComfirmInvalidate(!isCalibrated);
        if (listener != null) {
            // A newly confirmed cell asks the listener to calibrate it, passing 0 for the first
            // two arguments and the cell index; a cell that becomes unconfirmed only reports
            // false.
            if (ptzCalibration.isConfirmed()) {
                listener.onCalibrationRequested(0, 0, currentIndex);
            } else {
                listener.onCurrentChecked(ptzCalibration.isConfirmed());
            }

        }
        // True only when all nine are confirmed; the scan stops at the first unconfirmed cell. The
        // highlight does not move here, which is left to updateHighlight.
        boolean isAllChecked = true;
        for (ViewPtzCalibrationImage calibrationImage : calibrationImages) {
            if (!calibrationImage.isConfirmed()) {
                isAllChecked = false;
                break;
            }
        }
        if (listener != null) {
            listener.onAllChecked(isAllChecked);
        }
    }

    /**
     * 更新高亮显示的是哪个
     */
    public void updateHighlight() {
        // If every cell is confirmed, nothing matches and currentIndex keeps its old value.
        for (int i = 0; i < calibrationImages.size(); i++) {
            ViewPtzCalibrationImage image = calibrationImages.get(i);
            if (!image.isConfirmed()) {
                currentIndex = i;
                break;
            }
        }
        for (int i = 0; i < calibrationImages.size(); i++) {
            ViewPtzCalibrationImage image = calibrationImages.get(i);
            // Exactly one cell gets the highlight colour and the rest get the clear colour.
            int color = currentIndex == i ? Color.parseColor("#6670C6AB") : Color.parseColor("#00000000");
            image.setBackgroundColor(color);
        }
    }

    @Override
    public void onClick(View view) {
        // Finds the tapped cell by reference comparison; a tap selects the cell without toggling
        // it and reports its present confirmed state.
        for (int i = 0; i < calibrationImages.size(); i++) {
            ViewPtzCalibrationImage image = calibrationImages.get(i);
            if (view == image) {
                currentIndex = i;
                image.setBackgroundColor(Color.parseColor("#6670C6AB"));
                if (listener != null) {
                    listener.onCurrentChecked(image.isConfirmed());
                }
            } else {
                image.setBackgroundColor(Color.parseColor("#00000000"));
            }
        }
    }

    private OnPtzCalibrationListener listener;

    public void setOnPtzCalibrationListener(OnPtzCalibrationListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // Only GONE resets: the index goes back to 0, the first cell is highlighted and every
        // confirmation is cleared, while INVISIBLE keeps all state.
        if (visibility == GONE) {
            currentIndex = 0;
            for (int i = 0; i < calibrationImages.size(); i++) {
                ViewPtzCalibrationImage image = calibrationImages.get(i);
                image.setBackgroundColor(i == 0 ?
                        Color.parseColor("#6670C6AB") :
                        Color.parseColor("#00000000"));
                image.setPtzCalibrationComfirm(false);
            }
        }
        super.setVisibility(visibility);
    }

    /**
     * onCurrentChecked fires on a tap or when a toggle unconfirms a cell, onAllChecked after every
     * toggle, and onCalibrationRequested when a toggle confirms a cell.
     */
    public interface OnPtzCalibrationListener {
        void onCurrentChecked(boolean isChecked);

        void onAllChecked(boolean isAllChecked);

        void onCalibrationRequested(int defaultListIndex, int h, int index);
    }
}
