/*
 * Gives typed, final access to the forty-five id-bearing views of master_recycle_equipment. These
 * are two Buttons, a ViewBattery, ten ConstraintLayouts, a CardView, thirteen AppCompatImageViews,
 * two ImageViews, fourteen TextViews and two plain Views. A subclass resolves the views and passes
 * them all to the protected constructor, which copies each into its same-named field; the fields
 * never change after that. The static inflate overloads create a fresh tree from the layout
 * resource, and bind wraps an existing one; both go through ViewDataBinding with the default
 * binding component.
 */
package libm.cameraapp.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import libm.cameraapp.main.R;

/** Binding of res/layout/master_recycle_equipment.xml, in the form the data binding compiler generates. */
public abstract class MasterRecycleEquipmentBinding extends ViewDataBinding {
  /**
   * Fields and constructor parameters follow alphabetical order of name, starting with the two
   * Buttons. The assignments in the constructor keep the same order, which makes a missing or
   * swapped view easy to spot.
   */
  @NonNull
  public final android.widget.Button btnRecharge;

  @NonNull
  public final android.widget.Button btnRvEquipmentMask;

  /**
   * ViewBattery is a custom view from libp.camera.ui and the only field typed outside the platform
   * and AndroidX. Whatever resolves the views must hand in an instance of that class.
   */
  @NonNull
  public final libp.camera.ui.ViewBattery bvRvEquipmentPower;

  /**
   * Ten ConstraintLayout fields start here and run through clRvSolarCharging. Because they share
   * one type, any two of them can be exchanged in the constructor call without a compile error.
   */
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout clDataDetails;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout clOfflineHelp;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout clRvEquipment4g;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout clRvEquipmentCloud;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout clRvEquipmentPower;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout clRvEquipmentSetting;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout clRvEquipmentShare;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout clRvEquipmentYb;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout clRvSnapContent;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout clRvSolarCharging;

  /**
   * The only CardView field, typed from androidx.cardview, so card-specific setters such as
   * setCardBackgroundColor need no cast.
   */
  @NonNull
  public final androidx.cardview.widget.CardView cvEquipmentRoot;

  /**
   * Thirteen AppCompatImageView fields begin here. That type exposes the support tint methods
   * without a cast, unlike the two plain ImageView fields further down.
   */
  @NonNull
  public final androidx.appcompat.widget.AppCompatImageView ivDataDetails;

  @NonNull
  public final androidx.appcompat.widget.AppCompatImageView ivGuide;

  @NonNull
  public final androidx.appcompat.widget.AppCompatImageView ivHelp;

  @NonNull
  public final androidx.appcompat.widget.AppCompatImageView ivOtaUpdate;

  @NonNull
  public final androidx.appcompat.widget.AppCompatImageView ivRvDeviceLock;

  @NonNull
  public final androidx.appcompat.widget.AppCompatImageView ivRvEquipment4g;

  @NonNull
  public final androidx.appcompat.widget.AppCompatImageView ivRvEquipmentCloud;

  @NonNull
  public final androidx.appcompat.widget.AppCompatImageView ivRvEquipmentSetting;

  @NonNull
  public final androidx.appcompat.widget.AppCompatImageView ivRvEquipmentShare;

  @NonNull
  public final androidx.appcompat.widget.AppCompatImageView ivRvEquipmentSnap1;

  @NonNull
  public final androidx.appcompat.widget.AppCompatImageView ivRvEquipmentSnap2;

  @NonNull
  public final androidx.appcompat.widget.AppCompatImageView ivRvEquipmentType;

  @NonNull
  public final androidx.appcompat.widget.AppCompatImageView ivRvEquipmentYb;

  /**
   * ivRvSolarCharging and ivRvUsbCharging are plain ImageView, so AppCompat-specific calls on them
   * need a cast.
   */
  @NonNull
  public final android.widget.ImageView ivRvSolarCharging;

  @NonNull
  public final android.widget.ImageView ivRvUsbCharging;

  /**
   * otaViewBg is typed only as View, so only View methods such as setVisibility or setBackground
   * are available on it without a cast.
   */
  @NonNull
  public final android.view.View otaViewBg;

  /**
   * The TextView fields run from tv4GDesc through tvTime; with vRvEquipmentCloudPoint below, they
   * make fourteen TextViews.
   */
  @NonNull
  public final android.widget.TextView tv4GDesc;

  @NonNull
  public final android.widget.TextView tvDataDetails;

  @NonNull
  public final android.widget.TextView tvHelp;

  @NonNull
  public final android.widget.TextView tvRvEquipment4g;

  @NonNull
  public final android.widget.TextView tvRvEquipmentCloud;

  @NonNull
  public final android.widget.TextView tvRvEquipmentMask;

  @NonNull
  public final android.widget.TextView tvRvEquipmentName;

  @NonNull
  public final android.widget.TextView tvRvEquipmentNew;

  @NonNull
  public final android.widget.TextView tvRvEquipmentSetting;

  @NonNull
  public final android.widget.TextView tvRvEquipmentShare;

  @NonNull
  public final android.widget.TextView tvRvEquipmentStat;

  @NonNull
  public final android.widget.TextView tvRvEquipmentYb;

  @NonNull
  public final android.widget.TextView tvTime;

  /**
   * This field shares the v prefix with vRvEquipmentMask but is a TextView, so setText is
   * available directly.
   */
  @NonNull
  public final android.widget.TextView vRvEquipmentCloudPoint;

  /**
   * A plain View, and both the last field and the last constructor parameter.
   */
  @NonNull
  public final android.view.View vRvEquipmentMask;

  /**
   * The forty-five view parameters must arrive in field order. Among them are fourteen TextViews
   * and thirteen AppCompatImageViews, so a misordered call usually still compiles and silently
   * wires the wrong view. A subclass must match this list exactly.
   */
  protected MasterRecycleEquipmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.Button btnRecharge, android.widget.Button btnRvEquipmentMask, libp.camera.ui.ViewBattery bvRvEquipmentPower, androidx.constraintlayout.widget.ConstraintLayout clDataDetails, androidx.constraintlayout.widget.ConstraintLayout clOfflineHelp, androidx.constraintlayout.widget.ConstraintLayout clRvEquipment4g, androidx.constraintlayout.widget.ConstraintLayout clRvEquipmentCloud, androidx.constraintlayout.widget.ConstraintLayout clRvEquipmentPower, androidx.constraintlayout.widget.ConstraintLayout clRvEquipmentSetting, androidx.constraintlayout.widget.ConstraintLayout clRvEquipmentShare, androidx.constraintlayout.widget.ConstraintLayout clRvEquipmentYb, androidx.constraintlayout.widget.ConstraintLayout clRvSnapContent, androidx.constraintlayout.widget.ConstraintLayout clRvSolarCharging, androidx.cardview.widget.CardView cvEquipmentRoot, androidx.appcompat.widget.AppCompatImageView ivDataDetails, androidx.appcompat.widget.AppCompatImageView ivGuide, androidx.appcompat.widget.AppCompatImageView ivHelp, androidx.appcompat.widget.AppCompatImageView ivOtaUpdate, androidx.appcompat.widget.AppCompatImageView ivRvDeviceLock, androidx.appcompat.widget.AppCompatImageView ivRvEquipment4g, androidx.appcompat.widget.AppCompatImageView ivRvEquipmentCloud, androidx.appcompat.widget.AppCompatImageView ivRvEquipmentSetting, androidx.appcompat.widget.AppCompatImageView ivRvEquipmentShare, androidx.appcompat.widget.AppCompatImageView ivRvEquipmentSnap1, androidx.appcompat.widget.AppCompatImageView ivRvEquipmentSnap2, androidx.appcompat.widget.AppCompatImageView ivRvEquipmentType, androidx.appcompat.widget.AppCompatImageView ivRvEquipmentYb, android.widget.ImageView ivRvSolarCharging, android.widget.ImageView ivRvUsbCharging, android.view.View otaViewBg, android.widget.TextView tv4GDesc, android.widget.TextView tvDataDetails, android.widget.TextView tvHelp, android.widget.TextView tvRvEquipment4g, android.widget.TextView tvRvEquipmentCloud, android.widget.TextView tvRvEquipmentMask, android.widget.TextView tvRvEquipmentName, android.widget.TextView tvRvEquipmentNew, android.widget.TextView tvRvEquipmentSetting, android.widget.TextView tvRvEquipmentShare, android.widget.TextView tvRvEquipmentStat, android.widget.TextView tvRvEquipmentYb, android.widget.TextView tvTime, android.widget.TextView vRvEquipmentCloudPoint, android.view.View vRvEquipmentMask) {
    // _localFieldCount tells ViewDataBinding how many observables it should track for this
    // binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnRecharge = btnRecharge;
    this.btnRvEquipmentMask = btnRvEquipmentMask;
    this.bvRvEquipmentPower = bvRvEquipmentPower;
    this.clDataDetails = clDataDetails;
    this.clOfflineHelp = clOfflineHelp;
    this.clRvEquipment4g = clRvEquipment4g;
    this.clRvEquipmentCloud = clRvEquipmentCloud;
    this.clRvEquipmentPower = clRvEquipmentPower;
    this.clRvEquipmentSetting = clRvEquipmentSetting;
    this.clRvEquipmentShare = clRvEquipmentShare;
    this.clRvEquipmentYb = clRvEquipmentYb;
    this.clRvSnapContent = clRvSnapContent;
    this.clRvSolarCharging = clRvSolarCharging;
    this.cvEquipmentRoot = cvEquipmentRoot;
    this.ivDataDetails = ivDataDetails;
    this.ivGuide = ivGuide;
    this.ivHelp = ivHelp;
    this.ivOtaUpdate = ivOtaUpdate;
    this.ivRvDeviceLock = ivRvDeviceLock;
    this.ivRvEquipment4g = ivRvEquipment4g;
    this.ivRvEquipmentCloud = ivRvEquipmentCloud;
    this.ivRvEquipmentSetting = ivRvEquipmentSetting;
    this.ivRvEquipmentShare = ivRvEquipmentShare;
    this.ivRvEquipmentSnap1 = ivRvEquipmentSnap1;
    this.ivRvEquipmentSnap2 = ivRvEquipmentSnap2;
    this.ivRvEquipmentType = ivRvEquipmentType;
    this.ivRvEquipmentYb = ivRvEquipmentYb;
    this.ivRvSolarCharging = ivRvSolarCharging;
    this.ivRvUsbCharging = ivRvUsbCharging;
    this.otaViewBg = otaViewBg;
    this.tv4GDesc = tv4GDesc;
    this.tvDataDetails = tvDataDetails;
    this.tvHelp = tvHelp;
    this.tvRvEquipment4g = tvRvEquipment4g;
    this.tvRvEquipmentCloud = tvRvEquipmentCloud;
    this.tvRvEquipmentMask = tvRvEquipmentMask;
    this.tvRvEquipmentName = tvRvEquipmentName;
    this.tvRvEquipmentNew = tvRvEquipmentNew;
    this.tvRvEquipmentSetting = tvRvEquipmentSetting;
    this.tvRvEquipmentShare = tvRvEquipmentShare;
    this.tvRvEquipmentStat = tvRvEquipmentStat;
    this.tvRvEquipmentYb = tvRvEquipmentYb;
    this.tvTime = tvTime;
    this.vRvEquipmentCloudPoint = vRvEquipmentCloudPoint;
    this.vRvEquipmentMask = vRvEquipmentMask;
  }

  @NonNull
  public static MasterRecycleEquipmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot false the inflater still uses root for the root element's layout
    // parameters but leaves adding the view to the caller. This is the usual form when root is a
    // RecyclerView parent.
    return ViewDataBinding.inflateInternal(inflater, R.layout.master_recycle_equipment, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MasterRecycleEquipmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root element's layout_ attributes are dropped, so a list item inflated
    // this way may lose its width and height settings.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MasterRecycleEquipmentBinding bind(@NonNull View view) {
    // Adopts a view already inflated from master_recycle_equipment, which suits reusing an
    // existing item view. The cast assumes ViewDataBinding.bind returns this layout's binding.
    return (MasterRecycleEquipmentBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.master_recycle_equipment);
  }
}
