/*
 * Binds one button and six switches to MasterActSharePermissionBinding with no data expressions,
 * so a rebind just clears the dirty flag. mapBindings walks the tree once into an 8-slot array
 * keyed by sViewsWithIds. The private constructor casts slots 1 to 7 into the superclass fields.
 * mDirtyFlags is the only mutable state, and it is read and written under the instance lock.
 */
package libm.cameraapp.main.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import libm.cameraapp.main.R;

public class MasterActSharePermissionBindingImpl extends MasterActSharePermissionBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slot 0 is the root LinearLayout; ids take slots 1 to 7 in the order the constructor casts
    // them.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btn_confirm, 1);
    sViewsWithIds.put(R.id.switch_cloud_play, 2);
    sViewsWithIds.put(R.id.switch_ptz, 3);
    sViewsWithIds.put(R.id.switch_push, 4);
    sViewsWithIds.put(R.id.switch_sd_play, 5);
    sViewsWithIds.put(R.id.switch_setting, 6);
    sViewsWithIds.put(R.id.switch_talk, 7);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;
  /**
   * Every bit is set until the constructor's invalidateAll sets it to 0x1.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public MasterActSharePermissionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Asks for 8 slots: the root plus seven ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private MasterActSharePermissionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
      (android.widget.Button) bindings[1], (androidx.appcompat.widget.SwitchCompat) bindings[2], (androidx.appcompat.widget.SwitchCompat) bindings[3], (androidx.appcompat.widget.SwitchCompat) bindings[4], (androidx.appcompat.widget.SwitchCompat) bindings[5], (androidx.appcompat.widget.SwitchCompat) bindings[6], (androidx.appcompat.widget.SwitchCompat) bindings[7]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clears the root's tag; setRootTag then ties this binding to the root view.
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
    // No variables are declared, but any id is accepted and true is returned.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // Nothing depends on data, so executing the bindings only marks them clean.
      mDirtyFlags = 0;
    }
  }
}
