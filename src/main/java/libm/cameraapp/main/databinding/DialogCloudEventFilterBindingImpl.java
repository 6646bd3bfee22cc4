/*
 * Connects a dialog layout to typed fields: its ConstraintLayout root, a TextView, an
 * AppCompatImageView and a RecyclerView. mapBindings fills a four-slot array through the
 * id-to-slot map, and the private constructor casts the slots into the superclass fields. Nothing
 * is bound to data, so executeBindings only marks the binding clean.
 */
package libm.cameraapp.main.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import libm.cameraapp.main.R;

public class DialogCloudEventFilterBindingImpl extends DialogCloudEventFilterBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray viewIdMap;

    static {
        includedLayouts = null;
        // These ids fill slots 1 to 3; slot 0 is the root, which is found by its tag.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.tv_title, 1);
        viewIdMap.put(R.id.iv_close, 2);
        viewIdMap.put(R.id.rv_event_type, 3);
    }

    private long dirtyFlags = -1L;

    public DialogCloudEventFilterBindingImpl(@NonNull DataBindingComponent bindingComponent,
                                             @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includedLayouts, viewIdMap));
    }

    private DialogCloudEventFilterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The root goes into the superclass field clRoot instead of a private field. The other
        // casts follow the superclass order: slots 2, 3 and then 1.
        super(bindingComponent, root, 0, (ConstraintLayout) bindings[0], (AppCompatImageView) bindings[2],
                (RecyclerView) bindings[3], (TextView) bindings[1]);
        // Removes the lookup tag from the root now that it is mapped.
        this.clRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        // Schedules executeBindings. With no variables, that call only resets the flag.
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
