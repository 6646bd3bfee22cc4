/*
 * Binds the device-naming screen: a static table maps 35 view ids to slots 1 to 35, the
 * constructor fills those slots from the inflated tree and passes them to the superclass, and slot
 * 0 holds the root LinearLayout. The nid string is the only bound value. setNid and invalidateAll
 * mark bits in one shared dirty mask and ask for a rebind. executeBindings only clears that mask
 * and writes nothing to any view, so nid is stored but never displayed here.
 */
package libm.cameraapp.bind.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import libm.cameraapp.bind.R;

/**
 * Keeps no view state of its own beyond the root; every named child view reaches the superclass
 * through the constructor.
 */
public class ActivityDeviceNamingBindingImpl extends ActivityDeviceNamingBinding {

  /**
   * Null because the layout pulls in no included layouts for mapBindings to resolve.
   */
  @Nullable
  private static final IncludedLayouts sIncludes;
  /**
   * Maps each view id to its slot in the bindings array; mapBindings uses it to place views, and
   * the constructor reads the same slots back by index.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // The slot numbers must match the indexes used in the private constructor. For example,
    // R.id.btn_next goes to slot 35, which the constructor casts to Button. A mismatch would hand
    // the wrong view, or a ClassCastException, to the superclass.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.status_bar, 1);
    sViewsWithIds.put(R.id.et_device_name, 2);
    sViewsWithIds.put(R.id.item_backyard, 3);
    sViewsWithIds.put(R.id.iv_backyard, 4);
    sViewsWithIds.put(R.id.tv_backyard, 5);
    sViewsWithIds.put(R.id.iv_check_backyard, 6);
    sViewsWithIds.put(R.id.item_main_door, 7);
    sViewsWithIds.put(R.id.iv_main_door, 8);
    sViewsWithIds.put(R.id.tv_main_door, 9);
    sViewsWithIds.put(R.id.iv_check_main_door, 10);
    sViewsWithIds.put(R.id.item_side_door, 11);
    sViewsWithIds.put(R.id.iv_side_door, 12);
    sViewsWithIds.put(R.id.tv_side_door, 13);
    sViewsWithIds.put(R.id.iv_check_side_door, 14);
    sViewsWithIds.put(R.id.item_garage, 15);
    sViewsWithIds.put(R.id.iv_garage, 16);
    sViewsWithIds.put(R.id.tv_garage, 17);
    sViewsWithIds.put(R.id.iv_check_garage, 18);
    sViewsWithIds.put(R.id.item_porch, 19);
    sViewsWithIds.put(R.id.iv_porch, 20);
    sViewsWithIds.put(R.id.tv_porch, 21);
    sViewsWithIds.put(R.id.iv_check_porch, 22);
    sViewsWithIds.put(R.id.item_living_room, 23);
    sViewsWithIds.put(R.id.iv_living_room, 24);
    sViewsWithIds.put(R.id.tv_living_room, 25);
    sViewsWithIds.put(R.id.iv_check_living_room, 26);
    sViewsWithIds.put(R.id.item_bedroom, 27);
    sViewsWithIds.put(R.id.iv_bedroom, 28);
    sViewsWithIds.put(R.id.tv_bedroom, 29);
    sViewsWithIds.put(R.id.iv_check_bedroom, 30);
    sViewsWithIds.put(R.id.item_guest_room, 31);
    sViewsWithIds.put(R.id.iv_guest_room, 32);
    sViewsWithIds.put(R.id.tv_guest_room, 33);
    sViewsWithIds.put(R.id.iv_check_guest_room, 34);
    sViewsWithIds.put(R.id.btn_next, 35);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;
  /**
   * Bit 0x1 means nid changed and bit 0x2 means everything is stale. The all-ones start value is
   * replaced by invalidateAll before the constructor returns.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public ActivityDeviceNamingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Asks for 36 slots: slot 0 for the root plus slots 1 to 35 from sViewsWithIds. The filled
    // array goes to the private constructor.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 36, sIncludes, sViewsWithIds));
  }

  private ActivityDeviceNamingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
        (android.view.View) bindings[1],
        (android.widget.EditText) bindings[2],
        (android.widget.LinearLayout) bindings[3],
        (android.widget.ImageView) bindings[4],
        (android.widget.TextView) bindings[5],
        (android.widget.ImageView) bindings[6],
        (android.widget.LinearLayout) bindings[7],
        (android.widget.ImageView) bindings[8],
        (android.widget.TextView) bindings[9],
        (android.widget.ImageView) bindings[10],
        (android.widget.LinearLayout) bindings[11],
        (android.widget.ImageView) bindings[12],
        (android.widget.TextView) bindings[13],
        (android.widget.ImageView) bindings[14],
        (android.widget.LinearLayout) bindings[15],
        (android.widget.ImageView) bindings[16],
        (android.widget.TextView) bindings[17],
        (android.widget.ImageView) bindings[18],
        (android.widget.LinearLayout) bindings[19],
        (android.widget.ImageView) bindings[20],
        (android.widget.TextView) bindings[21],
        (android.widget.ImageView) bindings[22],
        (android.widget.LinearLayout) bindings[23],
        (android.widget.ImageView) bindings[24],
        (android.widget.TextView) bindings[25],
        (android.widget.ImageView) bindings[26],
        (android.widget.LinearLayout) bindings[27],
        (android.widget.ImageView) bindings[28],
        (android.widget.TextView) bindings[29],
        (android.widget.ImageView) bindings[30],
        (android.widget.LinearLayout) bindings[31],
        (android.widget.ImageView) bindings[32],
        (android.widget.TextView) bindings[33],
        (android.widget.ImageView) bindings[34],
        (android.widget.Button) bindings[35]);
    // Slot 0 is the root, which has no entry in sViewsWithIds; its tag is cleared and the root tag
    // is set before the first invalidateAll.
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Runs last so the first rebind sees a fully set-up object with all fields assigned.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Overwrites rather than ORs, so a pending nid bit is dropped in favour of the single
      // full-refresh bit.
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // Any set bit, from setNid or from invalidateAll, counts as pending work until
      // executeBindings clears it.
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Returns false for every id, so a generic setVariable call never stores nid; setNid is the
    // only way to set it.
    return false;
  }

  @Override
  public void setNid(@Nullable String nid) {
    this.mNid = nid;
    synchronized (this) {
      // ORs in bit 0x1 so an earlier full-refresh bit 0x2 survives. For example, 0x2 becomes 0x3.
      mDirtyFlags |= 0x1L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // Clearing the mask under the lock ends the pending state seen by hasPendingBindings; no
      // view is updated.
      mDirtyFlags = 0;
    }
  }
}
