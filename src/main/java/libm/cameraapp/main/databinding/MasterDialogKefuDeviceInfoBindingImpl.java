/*
 * Builds the binding for a layout whose root is itself the RecyclerView. With no id table,
 * mapBindings is asked for a single slot, the root, and that slot is passed to the superclass as
 * recyclerView. There are no variables or observed fields, so the only state is the dirty bit set
 * by invalidateAll and cleared by executeBindings.
 */
package libm.cameraapp.main.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

public class MasterDialogKefuDeviceInfoBindingImpl extends MasterDialogKefuDeviceInfoBinding {

  @Nullable
  private static final IncludedLayouts sIncludes = null;
  /**
   * Left null because no view besides the root needs locating.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  private long mDirtyFlags = 0xffffffffffffffffL;

  public MasterDialogKefuDeviceInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }

  private MasterDialogKefuDeviceInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
        (RecyclerView) bindings[0]);
    // The root and recyclerView are the same view, so this clears the root's tag.
    this.recyclerView.setTag(null);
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
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
