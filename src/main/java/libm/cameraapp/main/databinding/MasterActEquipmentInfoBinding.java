/*
 * Declares the typed view references for the equipment-info screen and the static ways to obtain
 * them. inflate builds the layout and its binding together through
 * ViewDataBinding.inflateInternal, while bind attaches to a view tree that already exists; both
 * use the default DataBindingComponent. The fields are final and are set once by the protected
 * constructor, which MasterActEquipmentInfoBindingImpl calls with the views it found by id.
 * Callers read the fields directly once either factory returns. The class is abstract, so refresh
 * state and pending-binding checks live in the subclass.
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

/** Binding of res/layout/master_act_equipment_info.xml, in the form the data binding compiler generates. */
public abstract class MasterActEquipmentInfoBinding extends ViewDataBinding {
  /**
   * clEquipmentInfoEthernet and clEquipmentInfoSd are LinearLayout containers, so a caller can
   * show or hide each block as a whole. The subclass fills them from bindings slots 1 and 2, found
   * by ids cl_equipment_info_ethernet and cl_equipment_info_sd.
   */
  @NonNull
  public final android.widget.LinearLayout clEquipmentInfoEthernet;

  @NonNull
  public final android.widget.LinearLayout clEquipmentInfoSd;

  @NonNull
  public final android.widget.ImageView ivEquipmentInfoSd;

  /**
   * The line fields, from lineEquipmentInfoCarrier down to lineEquipmentInfoWifi, are typed as
   * plain View. The code gives them no text or image API, only what View itself offers, such as
   * visibility. They occupy slots 4 to 13 in the subclass.
   */
  @NonNull
  public final android.view.View lineEquipmentInfoCarrier;

  @NonNull
  public final android.view.View lineEquipmentInfoEthernetIp;

  @NonNull
  public final android.view.View lineEquipmentInfoIccid;

  @NonNull
  public final android.view.View lineEquipmentInfoImei;

  @NonNull
  public final android.view.View lineEquipmentInfoIp;

  @NonNull
  public final android.view.View lineEquipmentInfoMac;

  @NonNull
  public final android.view.View lineEquipmentInfoMcu;

  @NonNull
  public final android.view.View lineEquipmentInfoTz;

  @NonNull
  public final android.view.View lineEquipmentInfoVer;

  @NonNull
  public final android.view.View lineEquipmentInfoWifi;

  /**
   * A ProgressBar taken from slot 14. Nothing in this class assigns its range or progress, so
   * these come from the layout or from callers.
   */
  @NonNull
  public final android.widget.ProgressBar pbEquipmentInfoSd;

  /**
   * From here the TextView fields follow id order, in slots 15 to 46. Several come in pairs, such
   * as tvEquipmentInfoIp and tvEquipmentInfoIpTxt, where one name has a Txt suffix. Both views of
   * a pair are plain TextView, and nothing in this class links them.
   */
  @NonNull
  public final android.widget.TextView tvEquipmentHelp;

  @NonNull
  public final android.widget.TextView tvEquipmentInfo4gCarrier;

  @NonNull
  public final android.widget.TextView tvEquipmentInfo4gCarrierTxt;

  @NonNull
  public final android.widget.TextView tvEquipmentInfo4gIccid;

  @NonNull
  public final android.widget.TextView tvEquipmentInfo4gIccidTxt;

  @NonNull
  public final android.widget.TextView tvEquipmentInfo4gImei;

  @NonNull
  public final android.widget.TextView tvEquipmentInfo4gImeiTxt;

  @NonNull
  public final android.widget.TextView tvEquipmentInfoEthernet;

  @NonNull
  public final android.widget.TextView tvEquipmentInfoEthernetIp;

  @NonNull
  public final android.widget.TextView tvEquipmentInfoEthernetIpTxt;

  @NonNull
  public final android.widget.TextView tvEquipmentInfoEthernetMac;

  @NonNull
  public final android.widget.TextView tvEquipmentInfoEthernetMacTxt;

  @NonNull
  public final android.widget.TextView tvEquipmentInfoIp;

  @NonNull
  public final android.widget.TextView tvEquipmentInfoIpTxt;

  @NonNull
  public final android.widget.TextView tvEquipmentInfoMac;

  @NonNull
  public final android.widget.TextView tvEquipmentInfoMacTxt;

  @NonNull
  public final android.widget.TextView tvEquipmentInfoMcu;

  @NonNull
  public final android.widget.TextView tvEquipmentInfoMcuTxt;

  @NonNull
  public final android.widget.TextView tvEquipmentInfoMod;

  @NonNull
  public final android.widget.TextView tvEquipmentInfoModTxt;

  @NonNull
  public final android.widget.TextView tvEquipmentInfoName;

  @NonNull
  public final android.widget.TextView tvEquipmentInfoNid;

  @NonNull
  public final android.widget.TextView tvEquipmentInfoNidTxt;

  /**
   * tvEquipmentInfoNoSd and the SD fields around it are separate views, and nothing here ties
   * their visibility together. Any switch between showing one or the others is up to the caller.
   */
  @NonNull
  public final android.widget.TextView tvEquipmentInfoNoSd;

  @NonNull
  public final android.widget.TextView tvEquipmentInfoSd;

  @NonNull
  public final android.widget.TextView tvEquipmentInfoSdTips;

  @NonNull
  public final android.widget.TextView tvEquipmentInfoSdUsage;

  @NonNull
  public final android.widget.TextView tvEquipmentInfoSignal;

  @NonNull
  public final android.widget.TextView tvEquipmentInfoTz;

  @NonNull
  public final android.widget.TextView tvEquipmentInfoVer;

  @NonNull
  public final android.widget.TextView tvEquipmentInfoWifi;

  @NonNull
  public final android.widget.TextView tvEquipmentInfoWifiTxt;

  /**
   * vEquipmentInfoTz is the last parameter and fills the last slot, 47. Like the line fields, it
   * is typed as plain View.
   */
  @NonNull
  public final android.view.View vEquipmentInfoTz;

  /**
   * The parameter order must match the cast order in MasterActEquipmentInfoBindingImpl, which
   * passes bindings[1] through bindings[47] by position. Giving a slot a different view type fails
   * at the cast with a ClassCastException. Swapping two TextView parameters, however, compiles and
   * runs with no error, leaving for example tvEquipmentInfoIp pointing at the view meant for
   * tvEquipmentInfoIpTxt. _localFieldCount goes straight to ViewDataBinding; the subclass passes 0
   * because it observes nothing.
   */
  protected MasterActEquipmentInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.LinearLayout clEquipmentInfoEthernet, android.widget.LinearLayout clEquipmentInfoSd, android.widget.ImageView ivEquipmentInfoSd, android.view.View lineEquipmentInfoCarrier, android.view.View lineEquipmentInfoEthernetIp, android.view.View lineEquipmentInfoIccid, android.view.View lineEquipmentInfoImei, android.view.View lineEquipmentInfoIp, android.view.View lineEquipmentInfoMac, android.view.View lineEquipmentInfoMcu, android.view.View lineEquipmentInfoTz, android.view.View lineEquipmentInfoVer, android.view.View lineEquipmentInfoWifi, android.widget.ProgressBar pbEquipmentInfoSd, android.widget.TextView tvEquipmentHelp, android.widget.TextView tvEquipmentInfo4gCarrier, android.widget.TextView tvEquipmentInfo4gCarrierTxt, android.widget.TextView tvEquipmentInfo4gIccid, android.widget.TextView tvEquipmentInfo4gIccidTxt, android.widget.TextView tvEquipmentInfo4gImei, android.widget.TextView tvEquipmentInfo4gImeiTxt, android.widget.TextView tvEquipmentInfoEthernet, android.widget.TextView tvEquipmentInfoEthernetIp, android.widget.TextView tvEquipmentInfoEthernetIpTxt, android.widget.TextView tvEquipmentInfoEthernetMac, android.widget.TextView tvEquipmentInfoEthernetMacTxt, android.widget.TextView tvEquipmentInfoIp, android.widget.TextView tvEquipmentInfoIpTxt, android.widget.TextView tvEquipmentInfoMac, android.widget.TextView tvEquipmentInfoMacTxt, android.widget.TextView tvEquipmentInfoMcu, android.widget.TextView tvEquipmentInfoMcuTxt, android.widget.TextView tvEquipmentInfoMod, android.widget.TextView tvEquipmentInfoModTxt, android.widget.TextView tvEquipmentInfoName, android.widget.TextView tvEquipmentInfoNid, android.widget.TextView tvEquipmentInfoNidTxt, android.widget.TextView tvEquipmentInfoNoSd, android.widget.TextView tvEquipmentInfoSd, android.widget.TextView tvEquipmentInfoSdTips, android.widget.TextView tvEquipmentInfoSdUsage, android.widget.TextView tvEquipmentInfoSignal, android.widget.TextView tvEquipmentInfoTz, android.widget.TextView tvEquipmentInfoVer, android.widget.TextView tvEquipmentInfoWifi, android.widget.TextView tvEquipmentInfoWifiTxt, android.view.View vEquipmentInfoTz) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clEquipmentInfoEthernet = clEquipmentInfoEthernet;
    this.clEquipmentInfoSd = clEquipmentInfoSd;
    this.ivEquipmentInfoSd = ivEquipmentInfoSd;
    this.lineEquipmentInfoCarrier = lineEquipmentInfoCarrier;
    this.lineEquipmentInfoEthernetIp = lineEquipmentInfoEthernetIp;
    this.lineEquipmentInfoIccid = lineEquipmentInfoIccid;
    this.lineEquipmentInfoImei = lineEquipmentInfoImei;
    this.lineEquipmentInfoIp = lineEquipmentInfoIp;
    this.lineEquipmentInfoMac = lineEquipmentInfoMac;
    this.lineEquipmentInfoMcu = lineEquipmentInfoMcu;
    this.lineEquipmentInfoTz = lineEquipmentInfoTz;
    this.lineEquipmentInfoVer = lineEquipmentInfoVer;
    this.lineEquipmentInfoWifi = lineEquipmentInfoWifi;
    this.pbEquipmentInfoSd = pbEquipmentInfoSd;
    this.tvEquipmentHelp = tvEquipmentHelp;
    this.tvEquipmentInfo4gCarrier = tvEquipmentInfo4gCarrier;
    this.tvEquipmentInfo4gCarrierTxt = tvEquipmentInfo4gCarrierTxt;
    this.tvEquipmentInfo4gIccid = tvEquipmentInfo4gIccid;
    this.tvEquipmentInfo4gIccidTxt = tvEquipmentInfo4gIccidTxt;
    this.tvEquipmentInfo4gImei = tvEquipmentInfo4gImei;
    this.tvEquipmentInfo4gImeiTxt = tvEquipmentInfo4gImeiTxt;
    this.tvEquipmentInfoEthernet = tvEquipmentInfoEthernet;
    this.tvEquipmentInfoEthernetIp = tvEquipmentInfoEthernetIp;
    this.tvEquipmentInfoEthernetIpTxt = tvEquipmentInfoEthernetIpTxt;
    this.tvEquipmentInfoEthernetMac = tvEquipmentInfoEthernetMac;
    this.tvEquipmentInfoEthernetMacTxt = tvEquipmentInfoEthernetMacTxt;
    this.tvEquipmentInfoIp = tvEquipmentInfoIp;
    this.tvEquipmentInfoIpTxt = tvEquipmentInfoIpTxt;
    this.tvEquipmentInfoMac = tvEquipmentInfoMac;
    this.tvEquipmentInfoMacTxt = tvEquipmentInfoMacTxt;
    this.tvEquipmentInfoMcu = tvEquipmentInfoMcu;
    this.tvEquipmentInfoMcuTxt = tvEquipmentInfoMcuTxt;
    this.tvEquipmentInfoMod = tvEquipmentInfoMod;
    this.tvEquipmentInfoModTxt = tvEquipmentInfoModTxt;
    this.tvEquipmentInfoName = tvEquipmentInfoName;
    this.tvEquipmentInfoNid = tvEquipmentInfoNid;
    this.tvEquipmentInfoNidTxt = tvEquipmentInfoNidTxt;
    this.tvEquipmentInfoNoSd = tvEquipmentInfoNoSd;
    this.tvEquipmentInfoSd = tvEquipmentInfoSd;
    this.tvEquipmentInfoSdTips = tvEquipmentInfoSdTips;
    this.tvEquipmentInfoSdUsage = tvEquipmentInfoSdUsage;
    this.tvEquipmentInfoSignal = tvEquipmentInfoSignal;
    this.tvEquipmentInfoTz = tvEquipmentInfoTz;
    this.tvEquipmentInfoVer = tvEquipmentInfoVer;
    this.tvEquipmentInfoWifi = tvEquipmentInfoWifi;
    this.tvEquipmentInfoWifiTxt = tvEquipmentInfoWifiTxt;
    this.vEquipmentInfoTz = vEquipmentInfoTz;
  }

  /**
   * Inflates master_act_equipment_info and returns its binding. With attachToRoot true the new
   * tree is added to root; with false, root only supplies layout parameters for the inflated view.
   */
  @NonNull
  public static MasterActEquipmentInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.master_act_equipment_info, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MasterActEquipmentInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root view's layout attributes from the XML have nothing to apply to.
    // The caller must therefore supply layout parameters when it adds the view somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MasterActEquipmentInfoBinding bind(@NonNull View view) {
    // Binds to a view already inflated from this layout, passing the layout id so the binding
    // mapper can pick the right class. The cast assumes the mapper returns this type for
    // master_act_equipment_info.
    return (MasterActEquipmentInfoBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.master_act_equipment_info);
  }
}
