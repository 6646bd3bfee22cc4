/*
 * Binds the equipment menu dialog layout, a ConstraintLayout root with four id'd children, to the
 * typed fields of MasterDialogEquipmentMenuBinding. The public constructor has mapBindings collect
 * the views into an array indexed through sViewsWithIds, and the private constructor casts each
 * slot into its matching field. The layout has no variables or expressions, so a rebind only
 * clears dirtyFlags.
 */
package libm.cameraapp.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import libm.cameraapp.main.R;

public class MasterDialogEquipmentMenuBindingImpl extends MasterDialogEquipmentMenuBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.tv_equipment_menu_cancel, 1);
        sViewsWithIds.put(R.id.tv_equipment_menu_about, 2);
        sViewsWithIds.put(R.id.v_equipment_menu_about_point, 3);
        sViewsWithIds.put(R.id.tv_equipment_menu_delete, 4);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    /**
     * Starts at -1 so every bit is dirty and hasPendingBindings is true until the first
     * executeBindings. invalidateAll later sets it to 1.
     */
    private long dirtyFlags = -1L;
    public MasterDialogEquipmentMenuBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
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

    /**
     * Returns true for every id but stores nothing, since the layout declares no variables.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    private MasterDialogEquipmentMenuBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass constructor order, not slot order: slot 2 is tvAbout,
        // slot 1 the cancel button, slot 4 tvDelete and slot 3 the about marker. There are 0
        // observed fields.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.Button) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.view.View) bindings[3]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag after mapping, and setRootTag links this binding to the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

}
