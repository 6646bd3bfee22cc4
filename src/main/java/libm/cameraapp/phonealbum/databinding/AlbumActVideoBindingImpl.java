/*
 * Creates the video page binding from one walk of the inflated tree. The walk stores the
 * FrameLayout root at slot 0 and the three views with ids at slots 1 to 3 of a four-slot array.
 * Those slots are cast to the parent's field types in order. With no variables in the layout,
 * binding work is limited to clearing the dirty flag.
 */
package libm.cameraapp.phonealbum.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import libm.cameraapp.phonealbum.R;

public class AlbumActVideoBindingImpl extends AlbumActVideoBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot numbers line up with the bindings[] indexes used in the private constructor.
    sViewsWithIds.put(R.id.recycler_video_album, 1);
    sViewsWithIds.put(R.id.tv_video_size_info, 2);
    sViewsWithIds.put(R.id.iv_video_share, 3);
  }

  @NonNull
  private final android.widget.FrameLayout mboundView0;
  /**
   * All bits set marks the binding pending from construction until the first executeBindings.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public AlbumActVideoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private AlbumActVideoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
        (androidx.recyclerview.widget.RecyclerView) bindings[1],
        (android.widget.TextView) bindings[2],
        (android.widget.TextView) bindings[3]);
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
    // The lookup tag is no longer needed once the slots are filled; setRootTag then keeps this
    // binding on the root.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    // Schedules the pass that runs executeBindings, which clears the single flag.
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
