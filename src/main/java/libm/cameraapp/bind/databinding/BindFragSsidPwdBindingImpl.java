/*
 * Gives the SSID and password screen its views. The static table links each view id to a slot,
 * mapBindings walks the root's tree into an array of those slots, and the private constructor
 * passes slots 1 to 10 to the parent's fields and keeps slot 0, the root LinearLayout. No
 * variables or expressions are bound, so the dirty flag only marks a pending first pass:
 * invalidateAll sets it, executeBindings clears it and hasPendingBindings reads it.
 */
package libm.cameraapp.bind.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import libm.cameraapp.bind.R;

public class BindFragSsidPwdBindingImpl extends BindFragSsidPwdBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Each slot number must match the cast at the same index in the private constructor, or a view
    // lands in the wrong field or the cast fails.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.status_bar_view, 1);
    sViewsWithIds.put(R.id.btn_back, 2);
    sViewsWithIds.put(R.id.tv_title, 3);
    sViewsWithIds.put(R.id.sv_bind_qrimg_fourth, 4);
    sViewsWithIds.put(R.id.tv_ssid, 5);
    sViewsWithIds.put(R.id.tv_switch_wifi, 6);
    sViewsWithIds.put(R.id.et_bind_qrimg_fourth_pwd, 7);
    sViewsWithIds.put(R.id.iv_pwd_eye, 8);
    sViewsWithIds.put(R.id.tv_speed_test, 9);
    sViewsWithIds.put(R.id.btn_next, 10);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;
  /**
   * Nonzero means a pass is pending; every read and write of it happens under this object's lock.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public BindFragSsidPwdBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 11 slots: the root in slot 0 plus the ten views with ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }

  private BindFragSsidPwdBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
        (android.view.View) bindings[1],
        (android.widget.ImageView) bindings[2],
        (android.widget.TextView) bindings[3],
        (androidx.core.widget.NestedScrollView) bindings[4],
        (android.widget.TextView) bindings[5],
        (android.widget.TextView) bindings[6],
        (android.widget.EditText) bindings[7],
        (android.widget.ImageView) bindings[8],
        (android.widget.TextView) bindings[9],
        (android.widget.Button) bindings[10]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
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
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
