/*
 * Binds the pass-input layout by collecting eight views into an array with mapBindings. Slots 1 to
 * 7 go to the parent fields and slot 0 is kept as the root LinearLayout. The constructor then
 * clears the root's layout tag, tags the root with this binding and calls invalidateAll. That call
 * sets the dirty flag and schedules executeBindings, which only clears the flag. The flag is read
 * and written under the instance lock.
 */
package libm.cameraapp.main.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import libm.cameraapp.main.R;

public class MainFragDevicePassInputBindingImpl extends MainFragDevicePassInputBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btn_confirm, 1);
    sViewsWithIds.put(R.id.et_old_pass, 2);
    sViewsWithIds.put(R.id.et_pass, 3);
    sViewsWithIds.put(R.id.iv_device_icon, 4);
    sViewsWithIds.put(R.id.iv_forget_pass, 5);
    sViewsWithIds.put(R.id.tv_device_name, 6);
    sViewsWithIds.put(R.id.tv_forget_pass, 7);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;
  /**
   * Initially all ones, so the binding reports pending work from the moment it exists until the
   * first executeBindings.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public MainFragDevicePassInputBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 8 slots: the root at 0 plus seven mapped ids at 1 to 7.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private MainFragDevicePassInputBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
      (android.widget.Button) bindings[1], (android.widget.EditText) bindings[2], (android.widget.EditText) bindings[3], (android.widget.ImageView) bindings[4], (android.widget.ImageView) bindings[5], (android.widget.TextView) bindings[6], (android.widget.TextView) bindings[7]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // After mapping, the root's layout tag has served its purpose and is set to null.
    this.mboundView0.setTag(null);
    // Makes the root view point back to this binding, so binding the same view again yields this
    // instance.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Replaces any earlier value with the single bit 0x1, then requestRebind schedules
      // executeBindings.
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
    // No variable exists to store, so the id and value are ignored and true is returned.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // With a local field count of 0, nothing is observed and every change report is declined.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
