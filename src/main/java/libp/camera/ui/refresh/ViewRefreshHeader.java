/*
 * Custom pull-down header for a SmartRefreshLayout. It inflates a layout holding a text line and
 * an image, starts a looping loading GIF in that image through Glide at construction, and updates
 * the text as the layout reports pull, refreshing and finished states. The drag, release and color
 * callbacks are empty, so only the text reacts to progress.
 */
package libp.camera.ui.refresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

import libp.camera.tool.glide.GlideApp;
import libp.camera.ui.R;

public class ViewRefreshHeader extends LinearLayout implements RefreshHeader {

    private final TextView mDesText;

    public ViewRefreshHeader(Context context) {
        this(context, null);
    }

    public ViewRefreshHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.ui_refresh_header, this);
        mDesText = view.findViewById(R.id.iv_refresh_header_des);
        // The image view is kept only as a local. GlideApp.with(getContext()) ties the GIF request
        // to the lifecycle of the view's context, unlike the footer, which uses the application
        // context.
        AppCompatImageView imageView = view.findViewById(R.id.iv_refresh_header);
        GlideApp.with(getContext()).applyDefaultRequestOptions(
                        new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888).dontTransform()).asGif()
                .load(R.drawable.gif_loading).into(imageView);
    }


    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // FixedFront tells the layout to keep the header fixed in front of the content rather than
        // moving it with the drag.
        return SpinnerStyle.FixedFront;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onReleased(RefreshLayout layout, int height, int maxDragHeight) {

    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight) {

    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int height) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int headerHeight,
                  int maxDragHeight) {

    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState,
                  RefreshState newState) {
        // Only PullDownToRefresh and Refreshing change the text. Every other state, including
        // ReleaseToRefresh, keeps whatever was last shown, so the success text from onFinish stays
        // until the next pull.
        switch (newState) {
            case PullDownToRefresh:
                mDesText.setText(R.string.ui_pull_2_refresh);
                break;
            case Refreshing:
                mDesText.setText(R.string.ui_refreshing);
                break;
        }
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }


    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        mDesText.setText(R.string.ui_refresh_success);
        // The returned 200 is how long, in milliseconds, the layout keeps the success text up
        // before retracting the header; the success flag is not read.
        return 200;
    }

    @Override
    public boolean autoOpen(int duration, float dragRate, boolean animationOnly) {
        return false;
    }
}
