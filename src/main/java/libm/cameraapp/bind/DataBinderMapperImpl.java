/*
 * Turns an inflated layout into its generated binding object, and maps between layout tags, layout
 * resource ids and bindable variable names. getDataBinder converts a layout resource id to a small
 * local constant through INTERNAL_LAYOUT_ID_LOOKUP. It then checks that the root view carries the
 * exact tag registered for that layout and constructs the matching BindingImpl class. getLayoutId
 * goes the other way, from tag string to resource id, and convertBrIdToString maps a variable id
 * to its name. All tables are static and filled once at class load, so the layout list, the switch
 * cases and the tag map must be edited together.
 */
package libm.cameraapp.bind;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import libm.cameraapp.bind.databinding.ActivityDeviceDetailBindingImpl;
import libm.cameraapp.bind.databinding.ActivityDeviceNamingBindingImpl;
import libm.cameraapp.bind.databinding.ActivitySaveQrCodeBindingImpl;
import libm.cameraapp.bind.databinding.BindActBindingImpl;
import libm.cameraapp.bind.databinding.BindDialogDesBindingImpl;
import libm.cameraapp.bind.databinding.BindFragConnectApBakBindingImpl;
import libm.cameraapp.bind.databinding.BindFragConnectApBindingImpl;
import libm.cameraapp.bind.databinding.BindFragFinishBindingImpl;
import libm.cameraapp.bind.databinding.BindFragFristBakBindingImpl;
import libm.cameraapp.bind.databinding.BindFragFristBakGridBindingImpl;
import libm.cameraapp.bind.databinding.BindFragFristBindingImpl;
import libm.cameraapp.bind.databinding.BindFragQrScanBakBindingImpl;
import libm.cameraapp.bind.databinding.BindFragQrScanBindingImpl;
import libm.cameraapp.bind.databinding.BindFragQrimgFifthBindingImpl;
import libm.cameraapp.bind.databinding.BindFragSecondBindingImpl;
import libm.cameraapp.bind.databinding.BindFragSsidPwdBindingImpl;
import libm.cameraapp.bind.databinding.BindFragToUnbindBindingImpl;
import libm.cameraapp.bind.databinding.BindFragWifiModeBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 is
   * left to mean "not one of this module's layouts".
   */
  private static final int LAYOUT_ACTIVITYDEVICEDETAIL = 1;

  private static final int LAYOUT_ACTIVITYDEVICENAMING = 2;

  private static final int LAYOUT_ACTIVITYSAVEQRCODE = 3;

  private static final int LAYOUT_BINDACT = 4;

  private static final int LAYOUT_BINDDIALOGDES = 5;

  private static final int LAYOUT_BINDFRAGCONNECTAP = 6;

  private static final int LAYOUT_BINDFRAGCONNECTAPBAK = 7;

  private static final int LAYOUT_BINDFRAGFINISH = 8;

  private static final int LAYOUT_BINDFRAGFRIST = 9;

  private static final int LAYOUT_BINDFRAGFRISTBAK = 10;

  private static final int LAYOUT_BINDFRAGFRISTBAKGRID = 11;

  private static final int LAYOUT_BINDFRAGQRSCAN = 12;

  private static final int LAYOUT_BINDFRAGQRSCANBAK = 13;

  private static final int LAYOUT_BINDFRAGQRIMGFIFTH = 14;

  private static final int LAYOUT_BINDFRAGSECOND = 15;

  private static final int LAYOUT_BINDFRAGSSIDPWD = 16;

  private static final int LAYOUT_BINDFRAGTOUNBIND = 17;

  private static final int LAYOUT_BINDFRAGWIFIMODE = 18;

  /**
   * Keyed by R.layout id, valued by the local constant. The initial capacity 18 equals the number
   * of entries put in the static block below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(18);

  static {
    // Each layout needs a line here, or getDataBinder returns null for it without ever reaching
    // its switch case.
    INTERNAL_LAYOUT_ID_LOOKUP.put(libm.cameraapp.bind.R.layout.activity_device_detail, LAYOUT_ACTIVITYDEVICEDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(libm.cameraapp.bind.R.layout.activity_device_naming, LAYOUT_ACTIVITYDEVICENAMING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(libm.cameraapp.bind.R.layout.activity_save_qr_code, LAYOUT_ACTIVITYSAVEQRCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(libm.cameraapp.bind.R.layout.bind_act, LAYOUT_BINDACT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(libm.cameraapp.bind.R.layout.bind_dialog_des, LAYOUT_BINDDIALOGDES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(libm.cameraapp.bind.R.layout.bind_frag_connect_ap, LAYOUT_BINDFRAGCONNECTAP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(libm.cameraapp.bind.R.layout.bind_frag_connect_ap_bak, LAYOUT_BINDFRAGCONNECTAPBAK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(libm.cameraapp.bind.R.layout.bind_frag_finish, LAYOUT_BINDFRAGFINISH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(libm.cameraapp.bind.R.layout.bind_frag_frist, LAYOUT_BINDFRAGFRIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(libm.cameraapp.bind.R.layout.bind_frag_frist_bak, LAYOUT_BINDFRAGFRISTBAK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(libm.cameraapp.bind.R.layout.bind_frag_frist_bak_grid, LAYOUT_BINDFRAGFRISTBAKGRID);
    INTERNAL_LAYOUT_ID_LOOKUP.put(libm.cameraapp.bind.R.layout.bind_frag_qr_scan, LAYOUT_BINDFRAGQRSCAN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(libm.cameraapp.bind.R.layout.bind_frag_qr_scan_bak, LAYOUT_BINDFRAGQRSCANBAK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(libm.cameraapp.bind.R.layout.bind_frag_qrimg_fifth, LAYOUT_BINDFRAGQRIMGFIFTH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(libm.cameraapp.bind.R.layout.bind_frag_second, LAYOUT_BINDFRAGSECOND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(libm.cameraapp.bind.R.layout.bind_frag_ssid_pwd, LAYOUT_BINDFRAGSSIDPWD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(libm.cameraapp.bind.R.layout.bind_frag_to_unbind, LAYOUT_BINDFRAGTOUNBIND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(libm.cameraapp.bind.R.layout.bind_frag_wifi_mode, LAYOUT_BINDFRAGWIFIMODE);
  }

  /**
   * Builds the binding for a single-root layout, returning null for layouts that have no entry
   * here and throwing when the root view's tag is missing or does not match.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unregistered layoutId yields 0, which skips the whole block and falls through to return
    // null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag check runs only after the layout is known to belong here, so foreign layouts with
      // untagged roots do not throw.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag string, the layout name prefixed with "layout/" and
      // suffixed with "_0". The strings must match the keys in InnerLayoutIdLookup.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYDEVICEDETAIL: {
          // For example, R.layout.activity_device_detail maps to 1, and a root tagged
          // "layout/activity_device_detail_0" yields an ActivityDeviceDetailBindingImpl. Any other
          // tag on that root throws instead of returning null.
          if ("layout/activity_device_detail_0".equals(tag)) {
            return new ActivityDeviceDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_device_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEVICENAMING: {
          if ("layout/activity_device_naming_0".equals(tag)) {
            return new ActivityDeviceNamingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_device_naming is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSAVEQRCODE: {
          if ("layout/activity_save_qr_code_0".equals(tag)) {
            return new ActivitySaveQrCodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_save_qr_code is invalid. Received: " + tag);
        }
        case  LAYOUT_BINDACT: {
          if ("layout/bind_act_0".equals(tag)) {
            return new BindActBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bind_act is invalid. Received: " + tag);
        }
        case  LAYOUT_BINDDIALOGDES: {
          if ("layout/bind_dialog_des_0".equals(tag)) {
            return new BindDialogDesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bind_dialog_des is invalid. Received: " + tag);
        }
        case  LAYOUT_BINDFRAGCONNECTAP: {
          if ("layout/bind_frag_connect_ap_0".equals(tag)) {
            return new BindFragConnectApBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bind_frag_connect_ap is invalid. Received: " + tag);
        }
        case  LAYOUT_BINDFRAGCONNECTAPBAK: {
          if ("layout/bind_frag_connect_ap_bak_0".equals(tag)) {
            return new BindFragConnectApBakBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bind_frag_connect_ap_bak is invalid. Received: " + tag);
        }
        case  LAYOUT_BINDFRAGFINISH: {
          if ("layout/bind_frag_finish_0".equals(tag)) {
            return new BindFragFinishBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bind_frag_finish is invalid. Received: " + tag);
        }
        // The spelling "frist" must match the layout file name exactly, because the tag string is
        // compared character for character.
        case  LAYOUT_BINDFRAGFRIST: {
          if ("layout/bind_frag_frist_0".equals(tag)) {
            return new BindFragFristBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bind_frag_frist is invalid. Received: " + tag);
        }
        case  LAYOUT_BINDFRAGFRISTBAK: {
          if ("layout/bind_frag_frist_bak_0".equals(tag)) {
            return new BindFragFristBakBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bind_frag_frist_bak is invalid. Received: " + tag);
        }
        case  LAYOUT_BINDFRAGFRISTBAKGRID: {
          if ("layout/bind_frag_frist_bak_grid_0".equals(tag)) {
            return new BindFragFristBakGridBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bind_frag_frist_bak_grid is invalid. Received: " + tag);
        }
        case  LAYOUT_BINDFRAGQRSCAN: {
          if ("layout/bind_frag_qr_scan_0".equals(tag)) {
            return new BindFragQrScanBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bind_frag_qr_scan is invalid. Received: " + tag);
        }
        case  LAYOUT_BINDFRAGQRSCANBAK: {
          if ("layout/bind_frag_qr_scan_bak_0".equals(tag)) {
            return new BindFragQrScanBakBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bind_frag_qr_scan_bak is invalid. Received: " + tag);
        }
        case  LAYOUT_BINDFRAGQRIMGFIFTH: {
          if ("layout/bind_frag_qrimg_fifth_0".equals(tag)) {
            return new BindFragQrimgFifthBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bind_frag_qrimg_fifth is invalid. Received: " + tag);
        }
        case  LAYOUT_BINDFRAGSECOND: {
          if ("layout/bind_frag_second_0".equals(tag)) {
            return new BindFragSecondBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bind_frag_second is invalid. Received: " + tag);
        }
        case  LAYOUT_BINDFRAGSSIDPWD: {
          if ("layout/bind_frag_ssid_pwd_0".equals(tag)) {
            return new BindFragSsidPwdBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bind_frag_ssid_pwd is invalid. Received: " + tag);
        }
        case  LAYOUT_BINDFRAGTOUNBIND: {
          if ("layout/bind_frag_to_unbind_0".equals(tag)) {
            return new BindFragToUnbindBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bind_frag_to_unbind is invalid. Received: " + tag);
        }
        case  LAYOUT_BINDFRAGWIFIMODE: {
          if ("layout/bind_frag_wifi_mode_0".equals(tag)) {
            return new BindFragWifiModeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bind_frag_wifi_mode is invalid. Received: " + tag);
        }
      }
    }
    // Null tells the data-binding framework that this mapper has no binding for the layout, so
    // another mapper, such as one returned by collectDependencies, can be asked.
    return null;
  }

  /**
   * Variant for layouts whose inflation produces several root views; only the first view's tag is
   * examined.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty array returns before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases. A registered layout with a tagged first view therefore passes the
      // checks and still ends at return null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Reverse of the tag checks in getDataBinder. For example, "layout/bind_act_0" returns
   * R.layout.bind_act, while null or an unlisted tag returns 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Testing for null before unboxing turns a missing key into 0 instead of a
    // NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Looks up the variable name for a variable id. Ids 0 to 4 have entries and any other id returns
   * null.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns the mappers of the data-binding base adapters and of the two libp.camera modules, so
   * that layouts and variables declared there can be resolved alongside this module's. The list
   * capacity 3 matches the three entries.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new libp.camera.com.DataBinderMapperImpl());
    result.add(new libp.camera.ui.DataBinderMapperImpl());
    return result;
  }

  /**
   * Kept in a nested class so that its table is built only when convertBrIdToString first touches
   * it, following Java's lazy class initialization.
   */
  private static class InnerBrLookup {
    /**
     * Id 0 maps to "_all". The other ids, 1 to 4, map to variable names, and this numbering must
     * agree with the values used by the generated bindings.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "device");
      sKeys.put(2, "qrCodeBitmap");
      sKeys.put(3, "qrNid");
      sKeys.put(4, "scanNid");
    }
  }

  /**
   * Also lazily initialized on first use by getLayoutId. Each key is the same tag string that
   * getDataBinder compares against, so the two must change together.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Holds 18 entries, one per layout registered in INTERNAL_LAYOUT_ID_LOOKUP.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(18);

    static {
      sKeys.put("layout/activity_device_detail_0", libm.cameraapp.bind.R.layout.activity_device_detail);
      sKeys.put("layout/activity_device_naming_0", libm.cameraapp.bind.R.layout.activity_device_naming);
      sKeys.put("layout/activity_save_qr_code_0", libm.cameraapp.bind.R.layout.activity_save_qr_code);
      sKeys.put("layout/bind_act_0", libm.cameraapp.bind.R.layout.bind_act);
      sKeys.put("layout/bind_dialog_des_0", libm.cameraapp.bind.R.layout.bind_dialog_des);
      sKeys.put("layout/bind_frag_connect_ap_0", libm.cameraapp.bind.R.layout.bind_frag_connect_ap);
      sKeys.put("layout/bind_frag_connect_ap_bak_0", libm.cameraapp.bind.R.layout.bind_frag_connect_ap_bak);
      sKeys.put("layout/bind_frag_finish_0", libm.cameraapp.bind.R.layout.bind_frag_finish);
      sKeys.put("layout/bind_frag_frist_0", libm.cameraapp.bind.R.layout.bind_frag_frist);
      sKeys.put("layout/bind_frag_frist_bak_0", libm.cameraapp.bind.R.layout.bind_frag_frist_bak);
      sKeys.put("layout/bind_frag_frist_bak_grid_0", libm.cameraapp.bind.R.layout.bind_frag_frist_bak_grid);
      sKeys.put("layout/bind_frag_qr_scan_0", libm.cameraapp.bind.R.layout.bind_frag_qr_scan);
      sKeys.put("layout/bind_frag_qr_scan_bak_0", libm.cameraapp.bind.R.layout.bind_frag_qr_scan_bak);
      sKeys.put("layout/bind_frag_qrimg_fifth_0", libm.cameraapp.bind.R.layout.bind_frag_qrimg_fifth);
      sKeys.put("layout/bind_frag_second_0", libm.cameraapp.bind.R.layout.bind_frag_second);
      sKeys.put("layout/bind_frag_ssid_pwd_0", libm.cameraapp.bind.R.layout.bind_frag_ssid_pwd);
      sKeys.put("layout/bind_frag_to_unbind_0", libm.cameraapp.bind.R.layout.bind_frag_to_unbind);
      sKeys.put("layout/bind_frag_wifi_mode_0", libm.cameraapp.bind.R.layout.bind_frag_wifi_mode);
    }
  }
}
