/*
 * Binds the detection-guide layout. mapBindings collects seven views by id, slots 1 to 6 go to the
 * parent's fields, and slot 0 is the root LinearLayout. After the root's layout tag is cleared and
 * the root is tagged with this binding, invalidateAll marks the binding dirty and schedules a
 * rebind. executeBindings then only clears mDirtyFlags, and all flag access holds the instance
 * lock.
 */
package libm.cameraapp.main.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import libm.cameraapp.main.R;

public class MasterActDetectionGuideBindingImpl extends MasterActDetectionGuideBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tab_avoid, 1);
    sViewsWithIds.put(R.id.tab_install, 2);
    sViewsWithIds.put(R.id.toolbar, 3);
    sViewsWithIds.put(R.id.tv_guide_tip, 4);
    sViewsWithIds.put(R.id.tv_guide_title, 5);
    sViewsWithIds.put(R.id.view_pager, 6);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;
  /**
   * Every bit set, so a new binding reports pending work before the constructor narrows it to 1.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public MasterActDetectionGuideBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 7 slots: the root at 0 plus six mapped ids at 1 to 6.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private MasterActDetectionGuideBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
        (android.widget.TextView) bindings[1], (android.widget.TextView) bindings[2], (androidx.appcompat.widget.Toolbar) bindings[3], (android.widget.TextView) bindings[4], (android.widget.TextView) bindings[5], (androidx.viewpager.widget.ViewPager) bindings[6]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Drops the layout tag mapBindings used to recognise the root.
    this.mboundView0.setTag(null);
    // Stores the binding on the root so a second bind of that view returns this object.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Only bit 0x1 is ever used, so it is assigned rather than combined.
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
    // No variable to hold; any id and value are reported as set.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields exist, so changes are never turned into a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
