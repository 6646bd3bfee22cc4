/*
 * Adds only the horizontal style and a percentage read-out to ProgressBar.
 */
package libm.cameraapp.bind.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar of the bind result screen; getPercent is the progress as a share of the
 * maximum, in percent.
 */
public class ViewBindProgress extends ProgressBar {

    public ViewBindProgress(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public int getPercent() {
        // Truncates: 50 of 200 gives 25, and 1 of 3 gives 33; a max of 0 or less gives 0 instead
        // of dividing by zero.
        return getMax() <= 0 ? 0 : getProgress() * 100 / getMax();
    }
}
