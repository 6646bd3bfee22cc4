/*
 * Turns one walk over the scan layout into a seven-slot array and hands slots 1 to 6 to the parent
 * as typed views. Slot 0 is the root, here a FrameLayout rather than a LinearLayout, so its cast
 * differs from the other screens. The dirty flag is the only mutable state and is touched only
 * under this object's lock.
 */
package libm.cameraapp.bind.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import libm.cameraapp.bind.R;

public class BindFragQrScanBindingImpl extends BindFragQrScanBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.scan_container, 1);
    sViewsWithIds.put(R.id.scan_frame, 2);
    sViewsWithIds.put(R.id.status_bar, 3);
    sViewsWithIds.put(R.id.back_button, 4);
    sViewsWithIds.put(R.id.light_button, 5);
    sViewsWithIds.put(R.id.album_button, 6);
  }

  @NonNull
  private final android.widget.FrameLayout mboundView0;
  private long mDirtyFlags = 0xffffffffffffffffL;

  public BindFragQrScanBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Seven slots: the root plus the six ids in sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private BindFragQrScanBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
        (android.widget.FrameLayout) bindings[1],
        (android.view.View) bindings[2],
        (android.view.View) bindings[3],
        (android.widget.ImageView) bindings[4],
        (android.widget.TextView) bindings[5],
        (android.widget.TextView) bindings[6]);
    // The root cast follows the layout's top element and throws if that element stops being a
    // FrameLayout.
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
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
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // Clearing to zero marks the pass done; there are no expressions to evaluate, so nothing else
    // happens.
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
