/*
 * Exposes the id-bearing views of activity_device_naming plus one data variable, nid. The views
 * are a status bar View, the EditText etDeviceName, eight room entries and the Button btnNext.
 * Every room entry is the same four views in the same order: a LinearLayout item, an ImageView
 * icon, a TextView label and a second ImageView named ivCheck. A subclass that maps the inflated
 * tree supplies all views through the protected constructor and also implements setNid, while
 * getNid simply returns the stored mNid. Instances come from the inflate overloads or from bind,
 * both using DataBindingUtil's default component.
 */
package libm.cameraapp.bind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import libm.cameraapp.bind.R;

/** Binding of res/layout/activity_device_naming.xml, in the form the data binding compiler generates. */
public abstract class ActivityDeviceNamingBinding extends ViewDataBinding {
  /**
   * A plain View rather than a widget subclass, so only View methods are available on it without a
   * cast.
   */
  @NonNull
  public final android.view.View statusBar;

  /**
   * The only EditText among the bound views.
   */
  @NonNull
  public final android.widget.EditText etDeviceName;

  /**
   * First of eight four-view room groups. Each group follows this item, iv, tv, ivCheck pattern,
   * and the guest room group comes last, just before btnNext.
   */
  @NonNull
  public final android.widget.LinearLayout itemBackyard;

  @NonNull
  public final android.widget.ImageView ivBackyard;

  @NonNull
  public final android.widget.TextView tvBackyard;

  @NonNull
  public final android.widget.ImageView ivCheckBackyard;

  @NonNull
  public final android.widget.LinearLayout itemMainDoor;

  @NonNull
  public final android.widget.ImageView ivMainDoor;

  @NonNull
  public final android.widget.TextView tvMainDoor;

  @NonNull
  public final android.widget.ImageView ivCheckMainDoor;

  @NonNull
  public final android.widget.LinearLayout itemSideDoor;

  @NonNull
  public final android.widget.ImageView ivSideDoor;

  @NonNull
  public final android.widget.TextView tvSideDoor;

  @NonNull
  public final android.widget.ImageView ivCheckSideDoor;

  @NonNull
  public final android.widget.LinearLayout itemGarage;

  @NonNull
  public final android.widget.ImageView ivGarage;

  @NonNull
  public final android.widget.TextView tvGarage;

  @NonNull
  public final android.widget.ImageView ivCheckGarage;

  @NonNull
  public final android.widget.LinearLayout itemPorch;

  @NonNull
  public final android.widget.ImageView ivPorch;

  @NonNull
  public final android.widget.TextView tvPorch;

  @NonNull
  public final android.widget.ImageView ivCheckPorch;

  @NonNull
  public final android.widget.LinearLayout itemLivingRoom;

  @NonNull
  public final android.widget.ImageView ivLivingRoom;

  @NonNull
  public final android.widget.TextView tvLivingRoom;

  @NonNull
  public final android.widget.ImageView ivCheckLivingRoom;

  @NonNull
  public final android.widget.LinearLayout itemBedroom;

  @NonNull
  public final android.widget.ImageView ivBedroom;

  @NonNull
  public final android.widget.TextView tvBedroom;

  @NonNull
  public final android.widget.ImageView ivCheckBedroom;

  @NonNull
  public final android.widget.LinearLayout itemGuestRoom;

  @NonNull
  public final android.widget.ImageView ivGuestRoom;

  @NonNull
  public final android.widget.TextView tvGuestRoom;

  @NonNull
  public final android.widget.ImageView ivCheckGuestRoom;

  /**
   * Last view argument, following the guest room group. Adding a group means inserting it before
   * this field, both in the parameter list and in the assignments.
   */
  @NonNull
  public final android.widget.Button btnNext;

  /**
   * Starts null. The base class never writes it, so any value comes from the subclass's setNid.
   */
  @Nullable
  protected String mNid;

  /**
   * Takes all 35 views by position. Many arguments share a type: eight LinearLayouts, sixteen
   * ImageViews and eight TextViews. A misordered call therefore still compiles and silently pairs
   * the wrong view with a field.
   */
  protected ActivityDeviceNamingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.view.View statusBar,
      android.widget.EditText etDeviceName,
      android.widget.LinearLayout itemBackyard,
      android.widget.ImageView ivBackyard,
      android.widget.TextView tvBackyard,
      android.widget.ImageView ivCheckBackyard,
      android.widget.LinearLayout itemMainDoor,
      android.widget.ImageView ivMainDoor,
      android.widget.TextView tvMainDoor,
      android.widget.ImageView ivCheckMainDoor,
      android.widget.LinearLayout itemSideDoor,
      android.widget.ImageView ivSideDoor,
      android.widget.TextView tvSideDoor,
      android.widget.ImageView ivCheckSideDoor,
      android.widget.LinearLayout itemGarage,
      android.widget.ImageView ivGarage,
      android.widget.TextView tvGarage,
      android.widget.ImageView ivCheckGarage,
      android.widget.LinearLayout itemPorch,
      android.widget.ImageView ivPorch,
      android.widget.TextView tvPorch,
      android.widget.ImageView ivCheckPorch,
      android.widget.LinearLayout itemLivingRoom,
      android.widget.ImageView ivLivingRoom,
      android.widget.TextView tvLivingRoom,
      android.widget.ImageView ivCheckLivingRoom,
      android.widget.LinearLayout itemBedroom,
      android.widget.ImageView ivBedroom,
      android.widget.TextView tvBedroom,
      android.widget.ImageView ivCheckBedroom,
      android.widget.LinearLayout itemGuestRoom,
      android.widget.ImageView ivGuestRoom,
      android.widget.TextView tvGuestRoom,
      android.widget.ImageView ivCheckGuestRoom,
      android.widget.Button btnNext) {
    super(_bindingComponent, _root, _localFieldCount);
    this.statusBar = statusBar;
    this.etDeviceName = etDeviceName;
    this.itemBackyard = itemBackyard;
    this.ivBackyard = ivBackyard;
    this.tvBackyard = tvBackyard;
    this.ivCheckBackyard = ivCheckBackyard;
    this.itemMainDoor = itemMainDoor;
    this.ivMainDoor = ivMainDoor;
    this.tvMainDoor = tvMainDoor;
    this.ivCheckMainDoor = ivCheckMainDoor;
    this.itemSideDoor = itemSideDoor;
    this.ivSideDoor = ivSideDoor;
    this.tvSideDoor = tvSideDoor;
    this.ivCheckSideDoor = ivCheckSideDoor;
    this.itemGarage = itemGarage;
    this.ivGarage = ivGarage;
    this.tvGarage = tvGarage;
    this.ivCheckGarage = ivCheckGarage;
    this.itemPorch = itemPorch;
    this.ivPorch = ivPorch;
    this.tvPorch = tvPorch;
    this.ivCheckPorch = ivCheckPorch;
    this.itemLivingRoom = itemLivingRoom;
    this.ivLivingRoom = ivLivingRoom;
    this.tvLivingRoom = tvLivingRoom;
    this.ivCheckLivingRoom = ivCheckLivingRoom;
    this.itemBedroom = itemBedroom;
    this.ivBedroom = ivBedroom;
    this.tvBedroom = tvBedroom;
    this.ivCheckBedroom = ivCheckBedroom;
    this.itemGuestRoom = itemGuestRoom;
    this.ivGuestRoom = ivGuestRoom;
    this.tvGuestRoom = tvGuestRoom;
    this.ivCheckGuestRoom = ivCheckGuestRoom;
    this.btnNext = btnNext;
  }

  /**
   * Abstract, so storing the value and any view refresh depend on the subclass. Callers set nid
   * through this method rather than by touching mNid.
   */
  public abstract void setNid(@Nullable String nid);

  @Nullable
  public String getNid() {
    // Returns the field directly, with no rebind, so it reflects only what has been written to
    // mNid.
    return mNid;
  }

  @NonNull
  public static ActivityDeviceNamingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_device_naming, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityDeviceNamingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, leaving the caller to add the root to a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceNamingBinding bind(@NonNull View view) {
    // Wraps a root that was inflated elsewhere. The cast relies on ViewDataBinding.bind returning
    // the binding made for activity_device_naming.
    return (ActivityDeviceNamingBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_device_naming);
  }
}
