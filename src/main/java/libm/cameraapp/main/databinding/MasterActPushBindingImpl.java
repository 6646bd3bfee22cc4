/*
 * Fills MasterActPushBinding's five view fields from one pass over the tree and tracks a single
 * dirty flag, since the views carry no data expressions. mapBindings uses sViewsWithIds to place
 * each view in a 6-slot array. The private constructor casts the slots in that same order.
 * invalidateAll, hasPendingBindings and executeBindings share mDirtyFlags under the instance lock.
 */
package libm.cameraapp.main.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import libm.cameraapp.main.R;

public class MasterActPushBindingImpl extends MasterActPushBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slot numbers 1 to 5 must match the casts in the private constructor; slot 0 is the root.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.iv_push_equipment_close, 1);
    sViewsWithIds.put(R.id.iv_push_equipment_open, 2);
    sViewsWithIds.put(R.id.iv_push_event_image, 3);
    sViewsWithIds.put(R.id.tv_push_device_name, 4);
    sViewsWithIds.put(R.id.tv_push_time, 5);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;
  /**
   * All bits are set at first, and the constructor's invalidateAll narrows this to 0x1.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public MasterActPushBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Asks for 6 slots: the root plus five ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private MasterActPushBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
        (android.widget.ImageView) bindings[1], (android.widget.ImageView) bindings[2], (android.widget.ImageView) bindings[3], (android.widget.TextView) bindings[4], (android.widget.TextView) bindings[5]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clears the root's tag before setRootTag records this binding on it.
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
    // Accepts any variable id and ignores the value, so it never reports a failure.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // A rebind only clears the flags, because no view here depends on data.
      mDirtyFlags = 0;
    }
  }
}
