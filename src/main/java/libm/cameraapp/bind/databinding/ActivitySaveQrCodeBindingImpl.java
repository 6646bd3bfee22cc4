/*
 * Binds the QR-code save screen. The constructor fills eight view slots, with the root in slot 0,
 * and requests the first rebind. setNid and setDevice store their value, set their own dirty bit
 * and request a rebind. executeBindings takes and clears the dirty mask in one locked step, then
 * writes nid into tvQrCodeNid and the device name into tvQrCodeName.
 */
package libm.cameraapp.bind.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import libm.cameraapp.bind.R;

public class ActivitySaveQrCodeBindingImpl extends ActivitySaveQrCodeBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.status_bar, 1);
    sViewsWithIds.put(R.id.layout_qr_code, 2);
    sViewsWithIds.put(R.id.iv_qr_code, 3);
    sViewsWithIds.put(R.id.tv_qr_code_name, 4);
    sViewsWithIds.put(R.id.tv_qr_code_nid, 5);
    sViewsWithIds.put(R.id.btn_save, 6);
    sViewsWithIds.put(R.id.btn_complete, 7);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;
  /**
   * Bit 0x1 means nid changed, 0x2 means device changed and 0x4 means everything is stale; the
   * all-ones start value is reset by invalidateAll in the constructor.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public ActivitySaveQrCodeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private ActivitySaveQrCodeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
        (android.view.View) bindings[1],
        (android.widget.LinearLayout) bindings[2],
        (android.widget.ImageView) bindings[3],
        (android.widget.TextView) bindings[4],
        (android.widget.TextView) bindings[5],
        (android.widget.Button) bindings[6],
        (android.widget.Button) bindings[7]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Sets only the full-refresh bit 0x4. Because executeBindings tests the mask 0x7, this still
      // rewrites both texts.
      mDirtyFlags = 0x4L;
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
    // Only the device id is handled here and returns true; any other id, nid included, returns
    // false, so nid must go through setNid.
    if (libm.cameraapp.bind.BR.device == variableId) {
      setDevice((libp.camera.data.data.Device) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setNid(@Nullable String nid) {
    this.mNid = nid;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    requestRebind();
  }

  @Override
  public void setDevice(@Nullable libp.camera.data.data.Device device) {
    this.mDevice = device;
    synchronized (this) {
      // For example, setting a device on a clean binding turns the mask 0x0 into 0x2. Since 0x2
      // AND 0x7 is not zero, the next pass writes both texts, not only the name.
      mDirtyFlags |= 0x2L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      // Copying and zeroing under one lock means a setter that runs during the pass sets a fresh
      // bit and causes another rebind rather than being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // tv_qr_code_name: @{device.devName}, tv_qr_code_nid: @{nid}
    if ((dirtyFlags & 0x7L) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvQrCodeNid, mNid);
      // A null device gives a null name, which the adapter passes to the TextView as empty text.
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvQrCodeName, mDevice == null ? null : mDevice.getDevName());
    }
  }
}
