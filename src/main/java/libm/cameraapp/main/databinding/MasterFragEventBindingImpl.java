/*
 * Concrete binding for master_frag_event with no bound expressions. The constructor collects the
 * views by id into a slot array, hands slots 1 to 15 to the superclass fields and keeps slot 0 as
 * the root LinearLayout. A single dirty flag, guarded by the instance lock, tracks whether a
 * rebind is pending. invalidateAll sets the flag and schedules a rebind; executeBindings has
 * nothing to update and only clears it.
 */
package libm.cameraapp.main.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import libm.cameraapp.main.R;

public class MasterFragEventBindingImpl extends MasterFragEventBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Maps each view id to its slot in the bindings array. The slot numbers must match the indices
    // cast in the private constructor, and slot 0 is kept for the root.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btn_filter1, 1);
    sViewsWithIds.put(R.id.btn_filter2, 2);
    sViewsWithIds.put(R.id.btn_filter3, 3);
    sViewsWithIds.put(R.id.btn_filter4, 4);
    sViewsWithIds.put(R.id.btn_filter5, 5);
    sViewsWithIds.put(R.id.layout_no_device, 6);
    sViewsWithIds.put(R.id.toolbar, 7);
    sViewsWithIds.put(R.id.tv_date, 8);
    sViewsWithIds.put(R.id.tv_device, 9);
    sViewsWithIds.put(R.id.tv_tab0, 10);
    sViewsWithIds.put(R.id.tv_tab1, 11);
    sViewsWithIds.put(R.id.tv_tab2, 12);
    sViewsWithIds.put(R.id.tv_tab3, 13);
    sViewsWithIds.put(R.id.view_indicator, 14);
    sViewsWithIds.put(R.id.view_pager, 15);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;
  /**
   * Starts with all bits set, so hasPendingBindings is true until the first executeBindings.
   * Afterwards only bit 0x1 is ever set again, by invalidateAll.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public MasterFragEventBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 16 is the slot count: the fifteen ids in sViewsWithIds plus slot 0 for the root. It must
    // grow with any id added to the map.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
  }

  private MasterFragEventBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
        (android.widget.TextView) bindings[1], (android.widget.TextView) bindings[2], (android.widget.TextView) bindings[3], (android.widget.TextView) bindings[4], (android.widget.TextView) bindings[5], (android.widget.LinearLayout) bindings[6], (android.view.View) bindings[7], (android.widget.TextView) bindings[8], (android.widget.TextView) bindings[9], (android.widget.TextView) bindings[10], (android.widget.TextView) bindings[11], (android.widget.TextView) bindings[12], (android.widget.TextView) bindings[13], (android.view.View) bindings[14], (androidx.viewpager.widget.ViewPager) bindings[15]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // mapBindings located the root by its tag. Clearing that tag and then calling setRootTag links
    // root to this binding, so a later bind(root) can find it.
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
    // No observable fields are tracked (local field count 0), so there is never a change to react
    // to.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
