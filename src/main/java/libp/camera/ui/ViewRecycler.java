/*
 * RecyclerView subclass with no behaviour of its own: each constructor passes its arguments
 * straight to RecyclerView.
 */
package libp.camera.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 项目中列表使用的 RecyclerView。
 */
public class ViewRecycler extends RecyclerView {

    public ViewRecycler(Context context) {
        super(context);
    }

    public ViewRecycler(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewRecycler(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
