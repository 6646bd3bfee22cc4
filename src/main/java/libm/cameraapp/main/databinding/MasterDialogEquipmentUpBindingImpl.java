/*
 * Binds the equipment update dialog layout to the typed fields of MasterDialogEquipmentUpBinding.
 * The layout is a ConstraintLayout root with nine id'd views, including a ViewPopSeekBar and two
 * AppCompatImageViews. mapBindings fills a ten-slot array using sViewsWithIds, the private
 * constructor casts each slot, and invalidateAll schedules one rebind. With no variables or
 * observed fields, executeBindings only clears dirtyFlags.
 */
package libm.cameraapp.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import libm.cameraapp.main.R;

public class MasterDialogEquipmentUpBindingImpl extends MasterDialogEquipmentUpBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.cl_equipment_up, 1);
        sViewsWithIds.put(R.id.iv_equipment_up, 2);
        sViewsWithIds.put(R.id.tv_equipment_up_title, 3);
        sViewsWithIds.put(R.id.tv_equipment_up_txt, 4);
        sViewsWithIds.put(R.id.btn_equipment_up, 5);
        sViewsWithIds.put(R.id.tv_equipment_up, 6);
        sViewsWithIds.put(R.id.seek_equipment_up, 7);
        sViewsWithIds.put(R.id.tv_equipment_up_des, 8);
        sViewsWithIds.put(R.id.iv_equipment_up_close, 9);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    /**
     * Starts at -1 so the binding counts as pending until executeBindings resets it to 0.
     */
    private long dirtyFlags = -1L;
    public MasterDialogEquipmentUpBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        // Reads the flag under the same lock that executeBindings and invalidateAll use, so a flag
        // set on another thread is seen.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    private MasterDialogEquipmentUpBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the superclass parameter order: the slot 5 button first, then the slot 1
        // container, slot 2 image, slot 9 close image, slot 7 seek bar, and text views from slots
        // 6, 8, 3 and 4. A slot holding a view of another type would throw ClassCastException
        // here.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[9]
            , (libp.camera.ui.seek.ViewPopSeekBar) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests the first rebind once every field has been
        // assigned.
        invalidateAll();
    }

}
