/*
 * Binds the equipment list item's 45-slot view array to typed fields, with no variables,
 * expressions or included layouts. The static block fills the id-to-slot table that mapBindings
 * uses, and the private constructor casts each slot to its field's view type. mDirtyFlags, guarded
 * by synchronizing on this, is set by invalidateAll, read by hasPendingBindings and cleared by
 * executeBindings, which has nothing else to do.
 */
package libm.cameraapp.main.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import libm.cameraapp.main.R;

public class MasterRecycleEquipmentBindingImpl extends MasterRecycleEquipmentBinding  {

    /**
     * This layout has no included layouts, so this table is set to null below.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to the array slot where mapBindings stores that view.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Ids fill slots 1 to 44. Slot 0, cast to a CardView and later stored in cvEquipmentRoot,
        // is not listed here and is located without an id. The 45 passed to mapBindings is one
        // more than the highest slot.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cl_rv_snap_content, 1);
        sViewsWithIds.put(R.id.iv_rv_equipment_snap_1, 2);
        sViewsWithIds.put(R.id.ivGuide, 3);
        sViewsWithIds.put(R.id.iv_rv_equipment_snap_2, 4);
        sViewsWithIds.put(R.id.iv_rv_device_lock, 5);
        sViewsWithIds.put(R.id.tv_rv_equipment_new, 6);
        sViewsWithIds.put(R.id.tv_rv_equipment_stat, 7);
        sViewsWithIds.put(R.id.otaViewBg, 8);
        sViewsWithIds.put(R.id.ivOtaUpdate, 9);
        sViewsWithIds.put(R.id.clOfflineHelp, 10);
        sViewsWithIds.put(R.id.ivHelp, 11);
        sViewsWithIds.put(R.id.tvHelp, 12);
        sViewsWithIds.put(R.id.tvTime, 13);
        sViewsWithIds.put(R.id.cl_rv_equipment_power, 14);
        sViewsWithIds.put(R.id.bv_rv_equipment_power, 15);
        sViewsWithIds.put(R.id.cl_rv_solar_charging, 16);
        sViewsWithIds.put(R.id.iv_rv_solar_charging, 17);
        sViewsWithIds.put(R.id.iv_rv_usb_charging, 18);
        sViewsWithIds.put(R.id.iv_rv_equipment_type, 19);
        sViewsWithIds.put(R.id.tv_rv_equipment_name, 20);
        sViewsWithIds.put(R.id.cl_rv_equipment_yb, 21);
        sViewsWithIds.put(R.id.iv_rv_equipment_yb, 22);
        sViewsWithIds.put(R.id.tv_rv_equipment_yb, 23);
        sViewsWithIds.put(R.id.cl_rv_equipment_share, 24);
        sViewsWithIds.put(R.id.iv_rv_equipment_share, 25);
        sViewsWithIds.put(R.id.tv_rv_equipment_share, 26);
        sViewsWithIds.put(R.id.cl_rv_equipment_4g, 27);
        sViewsWithIds.put(R.id.iv_rv_equipment_4g, 28);
        sViewsWithIds.put(R.id.tv_rv_equipment_4g, 29);
        sViewsWithIds.put(R.id.cl_rv_equipment_cloud, 30);
        sViewsWithIds.put(R.id.iv_rv_equipment_cloud, 31);
        sViewsWithIds.put(R.id.tv_rv_equipment_cloud, 32);
        sViewsWithIds.put(R.id.v_rv_equipment_cloud_point, 33);
        sViewsWithIds.put(R.id.cl_rv_equipment_setting, 34);
        sViewsWithIds.put(R.id.iv_rv_equipment_setting, 35);
        sViewsWithIds.put(R.id.tv_rv_equipment_setting, 36);
        sViewsWithIds.put(R.id.v_rv_equipment_mask, 37);
        sViewsWithIds.put(R.id.tv4GDesc, 38);
        sViewsWithIds.put(R.id.btn_recharge, 39);
        sViewsWithIds.put(R.id.clDataDetails, 40);
        sViewsWithIds.put(R.id.ivDataDetails, 41);
        sViewsWithIds.put(R.id.tvDataDetails, 42);
        sViewsWithIds.put(R.id.tv_rv_equipment_mask, 43);
        sViewsWithIds.put(R.id.btn_rv_equipment_mask, 44);
    }
    /**
     * Starts with every bit set, and the constructor's invalidateAll replaces it with 0x1, the
     * only flag this binding uses.
     */
    private long mDirtyFlags = -1L;

    public MasterRecycleEquipmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root using sViewsWithIds and fills a 45-entry array for the private
        // constructor to unpack.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 45, sIncludes, sViewsWithIds));
    }
    private MasterRecycleEquipmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means there are no observable local fields, which is why onFieldChange has no
        // cases. Each argument casts one slot: for example, slot 39 from R.id.btn_recharge becomes
        // the first Button, so a slot number that disagrees with the table, or a changed view
        // type, fails here.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[39]
            , (android.widget.Button) bindings[44]
            , (libp.camera.ui.ViewBattery) bindings[15]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[40]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[27]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[30]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[34]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[24]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[21]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[16]
            , (androidx.cardview.widget.CardView) bindings[0]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[41]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[11]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[9]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[28]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[31]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[35]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[25]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[19]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[22]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[18]
            , (android.view.View) bindings[8]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[42]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[43]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[33]
            , (android.view.View) bindings[37]
            );
        // Clears the tag on the CardView in slot 0, the one view that was found without an id.
        this.cvEquipmentRoot.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets the single flag under the lock and then asks for a rebind; with no
                // expressions bound, the rebind only clears the flag again.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Only this binding's own flags matter, since nothing is included; any nonzero value means
        // a bind is still pending.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // This layout declares no variables, so nothing is stored, and true is returned for any
        // variableId.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The switch has no cases because no fields are observed, so every change report returns
        // false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flags is all that happens, because the layout binds no expressions;
        // afterwards hasPendingBindings reports false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
