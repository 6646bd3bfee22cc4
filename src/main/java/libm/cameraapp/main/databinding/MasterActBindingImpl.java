/*
 * Binds master_act. mapBindings places the root LinearLayout in slot 0, the FrameLayout in slot 1
 * and the TabLayout in slot 2 of a three-slot array. The constructor wires slots 1 and 2 to the
 * parent's fields and tags the root with this binding. It then calls invalidateAll, which sets the
 * dirty flag and schedules a rebind. executeBindings only clears that flag, because the layout has
 * no expressions.
 */
package libm.cameraapp.main.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import libm.cameraapp.main.R;

public class MasterActBindingImpl extends MasterActBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.fl_master_content, 1);
    sViewsWithIds.put(R.id.tl_master, 2);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;
  /**
   * All ones until invalidateAll sets it to 1; either way a fresh binding reports pending work.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public MasterActBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 3 slots: the root plus two mapped ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private MasterActBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
        (android.widget.FrameLayout) bindings[1], (com.google.android.material.tabs.TabLayout) bindings[2]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clears the root's layout tag once mapBindings no longer needs it.
    this.mboundView0.setTag(null);
    // Links the root to this binding so later binds on it reuse this instance.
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
    // Ignores the id and value and reports true.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // Zeroing under the lock makes hasPendingBindings false until the next invalidateAll.
      mDirtyFlags = 0;
    }
  }
}
