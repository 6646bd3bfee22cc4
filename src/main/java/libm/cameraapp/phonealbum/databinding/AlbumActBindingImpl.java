/*
 * Builds the album screen binding by walking the inflated tree once. Each view whose id is listed
 * in sViewsWithIds goes into a nine-slot array, and the root goes into slot 0. Slots 1 to 8 are
 * cast and passed to the parent constructor in the order its fields are declared. The layout has
 * no variables or expressions, so a rebind does nothing but clear the dirty flag.
 */
package libm.cameraapp.phonealbum.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import libm.cameraapp.phonealbum.R;

public class AlbumActBindingImpl extends AlbumActBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Each number here is the slot that the private constructor reads back with bindings[n]. If
    // they disagree, a field gets the wrong view or the cast fails.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tv_album_edit, 1);
    sViewsWithIds.put(R.id.tv_album_select_all, 2);
    sViewsWithIds.put(R.id.tv_album_tab_photo, 3);
    sViewsWithIds.put(R.id.tv_album_tab_video, 4);
    sViewsWithIds.put(R.id.tv_album_tab_cloud, 5);
    sViewsWithIds.put(R.id.tv_album_tab_sd, 6);
    sViewsWithIds.put(R.id.vp_album, 7);
    sViewsWithIds.put(R.id.tv_album_delete, 8);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;
  /**
   * All bits start set, so the binding counts as pending until invalidateAll narrows it to the
   * single flag 0x1.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public AlbumActBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private AlbumActBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
        (android.widget.TextView) bindings[1],
        (android.widget.TextView) bindings[2],
        (android.widget.TextView) bindings[3],
        (android.widget.TextView) bindings[4],
        (android.widget.TextView) bindings[5],
        (android.widget.TextView) bindings[6],
        (androidx.viewpager.widget.ViewPager) bindings[7],
        (android.widget.TextView) bindings[8]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // The root's layout tag, which was needed only for the lookup, is cleared. setRootTag then
    // records this binding on the root so bind can find it again.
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
    // Returns true for any id, although no variable is stored.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // Clearing the flag is the whole rebind, so hasPendingBindings turns false after the first
    // pass.
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
