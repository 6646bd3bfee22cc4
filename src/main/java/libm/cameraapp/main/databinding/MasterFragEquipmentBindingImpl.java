/*
 * Locates the views of the master_frag_equipment binding. The public constructor has mapBindings
 * fill a nine-slot array: the LinearLayout root in slot 0 plus eight id-tagged views. The private
 * constructor casts slots 1 to 8 to the superclass's argument types. With no variables or observed
 * fields, the only state is a dirty bit that invalidateAll sets before scheduling a rebind and
 * executeBindings clears.
 */
package libm.cameraapp.main.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import libm.cameraapp.main.R;

public class MasterFragEquipmentBindingImpl extends MasterFragEquipmentBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slots follow the order of the super constructor's parameters, from iv_add at 1 to view_pager
    // at 8. Adding a view therefore means adding an id here, raising the mapBindings count and
    // inserting a matching cast.
    sViewsWithIds.put(R.id.iv_add, 1);
    sViewsWithIds.put(R.id.iv_push_disturb, 2);
    sViewsWithIds.put(R.id.refresh_layout, 3);
    sViewsWithIds.put(R.id.status_bar, 4);
    sViewsWithIds.put(R.id.tv_device, 5);
    sViewsWithIds.put(R.id.tv_home, 6);
    sViewsWithIds.put(R.id.v_indicator, 7);
    sViewsWithIds.put(R.id.view_pager, 8);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;
  private long mDirtyFlags = 0xffffffffffffffffL;

  public MasterFragEquipmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 9 is the root slot plus the eight mapped ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private MasterFragEquipmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
        (androidx.appcompat.widget.AppCompatImageView) bindings[1], (androidx.appcompat.widget.AppCompatImageView) bindings[2], (com.scwang.smart.refresh.layout.SmartRefreshLayout) bindings[3], (android.view.View) bindings[4], (android.widget.TextView) bindings[5], (android.widget.TextView) bindings[6], (android.view.View) bindings[7], (androidx.viewpager.widget.ViewPager) bindings[8]);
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
