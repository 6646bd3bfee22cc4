/*
 * Connects a layout with a ConstraintLayout root to typed fields for a ViewRecycler, a Toolbar, a
 * TextView and a plain View. The public constructor lets mapBindings collect the views into a
 * five-slot array, and the private constructor casts each slot into the superclass fields. No
 * variable is held, so a rebind only clears the pending flag.
 */
package libm.cameraapp.main.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import libm.cameraapp.main.R;

import libp.camera.ui.ViewRecycler;

public class ActivityCloudStorageVideoBindingImpl extends ActivityCloudStorageVideoBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray viewIdMap;

    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * A non-zero value means a rebind is pending. The constructor's invalidateAll replaces the
     * initial all-ones value with 1.
     */
    private long dirtyFlags = -1L;

    static {
        includedLayouts = null;
        // Maps each view id to its slot in the bindings array; slot 0 is the root, which is found
        // by its tag.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.rv_event_view, 1);
        viewIdMap.put(R.id.v_rv_event_top_mask, 2);
        viewIdMap.put(R.id.toolbar, 3);
        viewIdMap.put(R.id.tv_bar_event_view_count, 4);
    }

    public ActivityCloudStorageVideoBindingImpl(@NonNull DataBindingComponent bindingComponent,
                                                @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includedLayouts, viewIdMap));
    }

    private ActivityCloudStorageVideoBindingImpl(DataBindingComponent bindingComponent,
                                                 View root, Object[] bindings) {
        // The arguments follow the superclass parameter order, not slot order: slots 1, 3, 4 and
        // then 2. The 0 is the number of observed fields, which matches onFieldChange returning
        // false.
        super(bindingComponent, root, 0, (ViewRecycler) bindings[1], (Toolbar) bindings[3], (TextView) bindings[4],
                (View) bindings[2]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the tag that mapBindings used to find the root.
        this.rootLayout.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts every id and stores nothing.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }
}
