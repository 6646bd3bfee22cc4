/*
 * Connects the equipment-info layout to its binding fields. The public constructor asks
 * mapBindings to scan root for the 47 ids registered in the static table, which yields a 48-entry
 * array. The private constructor casts each entry into the matching superclass parameter and keeps
 * entry 0, the root LinearLayout, for itself. The layout declares no variables and nothing is
 * observed, so the refresh machinery only toggles a single dirty bit: invalidateAll sets it and
 * schedules a rebind, and executeBindings clears it.
 */
package libm.cameraapp.main.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import libm.cameraapp.main.R;

public class MasterActEquipmentInfoBindingImpl extends MasterActEquipmentInfoBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // No included layouts are used, so there is no included-binding table.
    sIncludes = null;
    // The table maps each view id to its array slot, and slots follow id name order. For example,
    // R.id.v_equipment_info_tz maps to 47 and becomes the last constructor argument,
    // vEquipmentInfoTz. Adding a view needs a new id, a new slot and a larger count passed to
    // mapBindings.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.cl_equipment_info_ethernet, 1);
    sViewsWithIds.put(R.id.cl_equipment_info_sd, 2);
    sViewsWithIds.put(R.id.iv_equipment_info_sd, 3);
    sViewsWithIds.put(R.id.line_equipment_info_carrier, 4);
    sViewsWithIds.put(R.id.line_equipment_info_ethernet_ip, 5);
    sViewsWithIds.put(R.id.line_equipment_info_iccid, 6);
    sViewsWithIds.put(R.id.line_equipment_info_imei, 7);
    sViewsWithIds.put(R.id.line_equipment_info_ip, 8);
    sViewsWithIds.put(R.id.line_equipment_info_mac, 9);
    sViewsWithIds.put(R.id.line_equipment_info_mcu, 10);
    sViewsWithIds.put(R.id.line_equipment_info_tz, 11);
    sViewsWithIds.put(R.id.line_equipment_info_ver, 12);
    sViewsWithIds.put(R.id.line_equipment_info_wifi, 13);
    sViewsWithIds.put(R.id.pb_equipment_info_sd, 14);
    sViewsWithIds.put(R.id.tv_equipment_help, 15);
    sViewsWithIds.put(R.id.tv_equipment_info_4g_carrier, 16);
    sViewsWithIds.put(R.id.tv_equipment_info_4g_carrier_txt, 17);
    sViewsWithIds.put(R.id.tv_equipment_info_4g_iccid, 18);
    sViewsWithIds.put(R.id.tv_equipment_info_4g_iccid_txt, 19);
    sViewsWithIds.put(R.id.tv_equipment_info_4g_imei, 20);
    sViewsWithIds.put(R.id.tv_equipment_info_4g_imei_txt, 21);
    sViewsWithIds.put(R.id.tv_equipment_info_ethernet, 22);
    sViewsWithIds.put(R.id.tv_equipment_info_ethernet_ip, 23);
    sViewsWithIds.put(R.id.tv_equipment_info_ethernet_ip_txt, 24);
    sViewsWithIds.put(R.id.tv_equipment_info_ethernet_mac, 25);
    sViewsWithIds.put(R.id.tv_equipment_info_ethernet_mac_txt, 26);
    sViewsWithIds.put(R.id.tv_equipment_info_ip, 27);
    sViewsWithIds.put(R.id.tv_equipment_info_ip_txt, 28);
    sViewsWithIds.put(R.id.tv_equipment_info_mac, 29);
    sViewsWithIds.put(R.id.tv_equipment_info_mac_txt, 30);
    sViewsWithIds.put(R.id.tv_equipment_info_mcu, 31);
    sViewsWithIds.put(R.id.tv_equipment_info_mcu_txt, 32);
    sViewsWithIds.put(R.id.tv_equipment_info_mod, 33);
    sViewsWithIds.put(R.id.tv_equipment_info_mod_txt, 34);
    sViewsWithIds.put(R.id.tv_equipment_info_name, 35);
    sViewsWithIds.put(R.id.tv_equipment_info_nid, 36);
    sViewsWithIds.put(R.id.tv_equipment_info_nid_txt, 37);
    sViewsWithIds.put(R.id.tv_equipment_info_no_sd, 38);
    sViewsWithIds.put(R.id.tv_equipment_info_sd, 39);
    sViewsWithIds.put(R.id.tv_equipment_info_sd_tips, 40);
    sViewsWithIds.put(R.id.tv_equipment_info_sd_usage, 41);
    sViewsWithIds.put(R.id.tv_equipment_info_signal, 42);
    sViewsWithIds.put(R.id.tv_equipment_info_tz, 43);
    sViewsWithIds.put(R.id.tv_equipment_info_ver, 44);
    sViewsWithIds.put(R.id.tv_equipment_info_wifi, 45);
    sViewsWithIds.put(R.id.tv_equipment_info_wifi_txt, 46);
    sViewsWithIds.put(R.id.v_equipment_info_tz, 47);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;
  /**
   * Starts with every bit set, so the object reads as dirty even before the constructor runs
   * invalidateAll. Afterward only bit 0x1 is used.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public MasterActEquipmentInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 48 is one slot for the root plus the 47 ids above. The count must stay larger than the
    // highest slot number, 47.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 48, sIncludes, sViewsWithIds));
  }

  private MasterActEquipmentInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
      (android.widget.LinearLayout) bindings[1], (android.widget.LinearLayout) bindings[2], (android.widget.ImageView) bindings[3], (android.view.View) bindings[4], (android.view.View) bindings[5], (android.view.View) bindings[6], (android.view.View) bindings[7], (android.view.View) bindings[8], (android.view.View) bindings[9], (android.view.View) bindings[10], (android.view.View) bindings[11], (android.view.View) bindings[12], (android.view.View) bindings[13], (android.widget.ProgressBar) bindings[14], (android.widget.TextView) bindings[15], (android.widget.TextView) bindings[16], (android.widget.TextView) bindings[17], (android.widget.TextView) bindings[18], (android.widget.TextView) bindings[19], (android.widget.TextView) bindings[20], (android.widget.TextView) bindings[21], (android.widget.TextView) bindings[22], (android.widget.TextView) bindings[23], (android.widget.TextView) bindings[24], (android.widget.TextView) bindings[25], (android.widget.TextView) bindings[26], (android.widget.TextView) bindings[27], (android.widget.TextView) bindings[28], (android.widget.TextView) bindings[29], (android.widget.TextView) bindings[30], (android.widget.TextView) bindings[31], (android.widget.TextView) bindings[32], (android.widget.TextView) bindings[33], (android.widget.TextView) bindings[34], (android.widget.TextView) bindings[35], (android.widget.TextView) bindings[36], (android.widget.TextView) bindings[37], (android.widget.TextView) bindings[38], (android.widget.TextView) bindings[39], (android.widget.TextView) bindings[40], (android.widget.TextView) bindings[41], (android.widget.TextView) bindings[42], (android.widget.TextView) bindings[43], (android.widget.TextView) bindings[44], (android.widget.TextView) bindings[45], (android.widget.TextView) bindings[46], (android.view.View) bindings[47]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // The root carried a layout tag used only to find it during mapBindings. Clearing it leaves
    // the view's tag free.
    this.mboundView0.setTag(null);
    // Stores this binding on root, so a later lookup of the binding for the same view finds this
    // object.
    setRootTag(root);
    // Marks the binding dirty and schedules its first pass, so hasPendingBindings is true until
    // executeBindings runs.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    // Schedules executeBindings instead of running it now. The flag change sits inside the same
    // lock that executeBindings and hasPendingBindings use, so they see a consistent value.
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
    // No variables exist, yet every variableId is reported as accepted, and the value is dropped
    // without being stored.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Returns false for every change, so no observed-field event ever forces a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
