/*
 * Maps an inflated register_frag_sms tree onto RegisterFragSmsBinding. mapBindings fills a
 * nine-slot array, with the root LinearLayout at 0 and the eight ids below at 1 to 8, and the
 * constructor casts each slot onto the field in the same position. There are no variables or
 * observed fields, so the only state is mDirtyFlags. invalidateAll sets it to 1, executeBindings
 * clears it and hasPendingBindings reads it, always under this object's lock.
 */
package lib.camera.register.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import lib.camera.register.R;

public class RegisterFragSmsBindingImpl extends RegisterFragSmsBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btn_register_sms_confirm, 1);
    sViewsWithIds.put(R.id.cb_register_policy, 2);
    sViewsWithIds.put(R.id.et_register_account, 3);
    sViewsWithIds.put(R.id.tv_register_country, 4);
    sViewsWithIds.put(R.id.tv_register_clear, 5);
    sViewsWithIds.put(R.id.tv_register_policy, 6);
    sViewsWithIds.put(R.id.tv_register_hint, 7);
    sViewsWithIds.put(R.id.tv_register_sms_back, 8);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;
  private long mDirtyFlags = 0xffffffffffffffffL;

  public RegisterFragSmsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Nine slots: the root plus the eight mapped ids, whose highest slot number is 8.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private RegisterFragSmsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot order decides the fields: tv_register_country lands in d, tv_register_clear in f,
    // tv_register_policy in h, tv_register_hint in j and tv_register_sms_back in k.
    super(bindingComponent, root, 0,
        (android.widget.Button) bindings[1], (android.widget.CheckBox) bindings[2], (android.widget.EditText) bindings[3], (android.widget.TextView) bindings[4], (android.widget.TextView) bindings[5], (android.widget.TextView) bindings[6], (android.widget.TextView) bindings[7], (android.widget.TextView) bindings[8]);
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
