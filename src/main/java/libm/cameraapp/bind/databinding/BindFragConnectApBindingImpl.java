/*
 * Binds a FrameLayout-rooted layout with thirteen mapped child views. The id table assigns slots 1
 * to 13, mapBindings fills a 14-slot array, and the constructor casts each slot to its widget type
 * for the superclass. It then keeps the root from slot 0 and requests one rebind. No variables are
 * bound, so the dirty mask only tracks whether that rebind is still pending.
 */
package libm.cameraapp.bind.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import libm.cameraapp.bind.R;

public class BindFragConnectApBindingImpl extends BindFragConnectApBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Each slot number here must agree with the cast at the same index in the constructor. For
    // example, R.id.loading_view in slot 12 is cast to ProgressBar; a different widget there would
    // throw ClassCastException.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.layout_content, 1);
    sViewsWithIds.put(R.id.fl_scan_container, 2);
    sViewsWithIds.put(R.id.view_scan_overlay, 3);
    sViewsWithIds.put(R.id.toolbar, 4);
    sViewsWithIds.put(R.id.iv_back, 5);
    sViewsWithIds.put(R.id.tv_light, 6);
    sViewsWithIds.put(R.id.tv_album, 7);
    sViewsWithIds.put(R.id.tv_qr_img, 8);
    sViewsWithIds.put(R.id.btn_qr_img, 9);
    sViewsWithIds.put(R.id.album_scan_view, 10);
    sViewsWithIds.put(R.id.tv_connect_ap_blur_mask, 11);
    sViewsWithIds.put(R.id.loading_view, 12);
    sViewsWithIds.put(R.id.tv_cancel_connect, 13);
  }

  @NonNull
  private final android.widget.FrameLayout mboundView0;
  private long mDirtyFlags = 0xffffffffffffffffL;

  public BindFragConnectApBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 14 slots: the root at 0 plus the 13 mapped ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
  }

  private BindFragConnectApBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
        (android.widget.FrameLayout) bindings[1],
        (android.widget.FrameLayout) bindings[2],
        (android.view.View) bindings[3],
        (androidx.appcompat.widget.Toolbar) bindings[4],
        (android.widget.ImageView) bindings[5],
        (android.widget.TextView) bindings[6],
        (android.widget.TextView) bindings[7],
        (android.widget.TextView) bindings[8],
        (android.widget.Button) bindings[9],
        (android.view.View) bindings[10],
        (android.widget.TextView) bindings[11],
        (android.widget.ProgressBar) bindings[12],
        (android.widget.TextView) bindings[13]);
    // Unlike the other roots, this one is a FrameLayout, so the cast requires the layout's top
    // element to be one.
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // The single flag bit keeps hasPendingBindings true until executeBindings clears it.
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
    // Returns true for any id, though no variable is declared or stored.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // Clearing the flag is the whole pass; no view is written.
      mDirtyFlags = 0;
    }
  }
}
