/*
 * Concrete binding for master_frag_my, which has ids but no binding expressions. Construction maps
 * the twelve ids to slots 1 to 12, puts the root LinearLayout in slot 0, passes the views up to
 * the typed fields and calls invalidateAll. hasPendingBindings reports the dirty flag, which is
 * guarded by the instance lock. executeBindings just clears that flag because nothing is bound.
 */
package libm.cameraapp.main.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import libm.cameraapp.main.R;

public class MasterFragMyBindingImpl extends MasterFragMyBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slot index for each id. These numbers must agree with the casts in the private constructor:
    // for example, R.id.rv_menu maps to 4, and bindings[4] is cast to RecyclerView.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.iv_avatar, 1);
    sViewsWithIds.put(R.id.iv_kefu_red_dot, 2);
    sViewsWithIds.put(R.id.layout_kefu, 3);
    sViewsWithIds.put(R.id.rv_menu, 4);
    sViewsWithIds.put(R.id.tv_account, 5);
    sViewsWithIds.put(R.id.tv_cloud_album, 6);
    sViewsWithIds.put(R.id.tv_equipment, 7);
    sViewsWithIds.put(R.id.tv_logout, 8);
    sViewsWithIds.put(R.id.tv_my_4g, 9);
    sViewsWithIds.put(R.id.tv_my_cloud, 10);
    sViewsWithIds.put(R.id.tv_share_management, 11);
    sViewsWithIds.put(R.id.tv_title, 12);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;
  private long mDirtyFlags = 0xffffffffffffffffL;

  public MasterFragMyBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 13 = the twelve mapped ids plus root slot 0.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }

  private MasterFragMyBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
        (android.widget.ImageView) bindings[1], (android.widget.ImageView) bindings[2], (android.widget.FrameLayout) bindings[3], (androidx.recyclerview.widget.RecyclerView) bindings[4], (android.widget.TextView) bindings[5], (android.widget.TextView) bindings[6], (android.widget.TextView) bindings[7], (android.widget.TextView) bindings[8], (android.widget.TextView) bindings[9], (android.widget.TextView) bindings[10], (android.widget.TextView) bindings[11], (android.widget.TextView) bindings[12]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Leaves a rebind pending from the start, even though executeBindings will have nothing to
    // set.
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
      // True after invalidateAll and false once executeBindings has run; for example, the flag
      // goes from 0x1 to 0.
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
