/*
 * Binds the views tagged in sViewsWithIds to the fields of MasterActPayResBinding, with no data
 * expressions, so a rebind only clears the dirty flag. The public constructor has mapBindings walk
 * the tree once into a slot array, and the private constructor casts those slots into the
 * superclass fields. invalidateAll sets mDirtyFlags, hasPendingBindings reads it and
 * executeBindings clears it, always under the instance lock.
 */
package libm.cameraapp.main.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import libm.cameraapp.main.R;

public class MasterActPayResBindingImpl extends MasterActPayResBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Routes each view id to its slot in the bindings array. Slot 0 is the root LinearLayout, so
    // the ids take 1 to 16, and these numbers must match the casts in the private constructor.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btn_close, 1);
    sViewsWithIds.put(R.id.btn_finish, 2);
    sViewsWithIds.put(R.id.btn_history, 3);
    sViewsWithIds.put(R.id.btn_repay, 4);
    sViewsWithIds.put(R.id.btn_retry, 5);
    sViewsWithIds.put(R.id.iv_result, 6);
    sViewsWithIds.put(R.id.layout_order, 7);
    sViewsWithIds.put(R.id.toolbar, 8);
    sViewsWithIds.put(R.id.tv_dev_name, 9);
    sViewsWithIds.put(R.id.tv_package, 10);
    sViewsWithIds.put(R.id.tv_price, 11);
    sViewsWithIds.put(R.id.tv_price_symbol, 12);
    sViewsWithIds.put(R.id.tv_result, 13);
    sViewsWithIds.put(R.id.tv_result_des, 14);
    sViewsWithIds.put(R.id.tv_title, 15);
    sViewsWithIds.put(R.id.tv_valid_time, 16);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;
  /**
   * Starts with every bit set; the constructor's invalidateAll replaces it with 0x1 before any
   * rebind runs.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public MasterActPayResBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Asks for 17 slots: the root at 0 plus the 16 ids registered above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
  }

  private MasterActPayResBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
        (android.widget.Button) bindings[1], (android.widget.Button) bindings[2], (android.widget.Button) bindings[3], (android.widget.Button) bindings[4], (android.widget.Button) bindings[5], (android.widget.ImageView) bindings[6], (android.widget.LinearLayout) bindings[7], (androidx.appcompat.widget.Toolbar) bindings[8], (android.widget.TextView) bindings[9], (android.widget.TextView) bindings[10], (android.widget.TextView) bindings[11], (android.widget.TextView) bindings[12], (android.widget.TextView) bindings[13], (android.widget.TextView) bindings[14], (android.widget.TextView) bindings[15], (android.widget.TextView) bindings[16]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clears the root's tag; setRootTag then stores this binding on the root so the view leads
    // back to it.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Declares no variables, yet it reports every id as accepted and stores nothing.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // With nothing to bind, a rebind only resets the flags, so hasPendingBindings then returns
      // false.
      mDirtyFlags = 0;
    }
  }
}
