/*
 * Custom pull-up footer for a SmartRefreshLayout list. It inflates a layout with a text line and
 * an image, plays a looping loading GIF in the image through Glide, and swaps the text as the
 * layout reports load states. setNoMoreData and onStateChanged share mNoMoreData, so the pull-up
 * prompt appears only while more data can still be loaded.
 */
package libp.camera.ui.refresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

import libp.camera.tool.glide.GlideApp;
import libp.camera.ui.R;

public class ViewRefreshFooter extends LinearLayout implements RefreshFooter {

    private final TextView mDesText;
    private final ImageView mImageView;
    /**
     * Set only by setNoMoreData; onStateChanged reads it so the pull-up prompt does not overwrite
     * the no-more-data text.
     */
    protected boolean mNoMoreData = false;

    public ViewRefreshFooter(Context context) {
        this(context, null);
    }

    public ViewRefreshFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewRefreshFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.ui_refresh_footer, this);
        mDesText = view.findViewById(R.id.iv_refresh_footer_des);
        mImageView = view.findViewById(R.id.iv_refresh_footer);
        final ViewRefreshFooter footer = ViewRefreshFooter.this;
        // The GIF load is posted to the image view's message queue instead of running inline. It
        // uses the application context, so Glide ties the request to the application's lifetime
        // rather than to the hosting screen.
        mImageView.post(() -> {
            if (footer.mImageView != null) {
                GlideApp.with(Utils.getApp().getApplicationContext()).applyDefaultRequestOptions(
                                new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888).dontTransform())
                        .asGif().load(R.drawable.gif_loading).into(footer.mImageView);
            }
        });
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // The layout uses this style to decide how the footer moves while content is dragged;
        // FixedFront keeps it fixed in front of the content.
        return SpinnerStyle.FixedFront;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int height) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int footerHeight,
                  int maxDragHeight) {

    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Returning true tells the layout that this footer displays the no-more-data state itself.
        // Setting the flag hides the GIF and shows the no-more-data text; clearing it restores the
        // GIF and the loading text.
        mNoMoreData = noMoreData;
        if (!noMoreData) {
            if (mImageView != null) {
                mImageView.setVisibility(VISIBLE);
            }
            mDesText.setText(R.string.ui_loading);
        } else {
            if (mImageView != null) {
                mImageView.setVisibility(GONE);
            }
            mDesText.setText(R.string.ui_no_more_data);
        }
        return true;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            case Loading:
                mDesText.setText(R.string.ui_loading);
                break;
            // When there is no more data the prompt is skipped, so the text set by setNoMoreData
            // stays in place while the user pulls.
            case PullUpToLoad:
                if (!mNoMoreData) {
                    mDesText.setText(R.string.ui_pull_2_loading);
                }
                break;
        }
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }


    @Override
    public void onReleased(RefreshLayout layout, int height, int maxDragHeight) {

    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight) {

    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        mDesText.setText(R.string.ui_load_success);
        // The returned 200 is the delay in milliseconds that the layout keeps the success text
        // visible before it closes the footer.
        return 200;
    }

    @Override
    public boolean autoOpen(int duration, float dragRate, boolean animationOnly) {
        return false;
    }
}
