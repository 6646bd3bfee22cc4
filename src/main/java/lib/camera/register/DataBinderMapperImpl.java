/*
 * Turns a view inflated from one of this module's seven layouts into its generated binding, and
 * answers the reverse lookups the data binding runtime asks of each mapper. A layout is found in
 * two steps. First, INTERNAL_LAYOUT_ID_LOOKUP takes the app-wide resource id to a local number
 * from 1 to 7. Second, that number picks a switch case, which checks the root view's tag before
 * building the binding. InnerLayoutIdLookup holds the same seven layouts keyed by tag, for the
 * tag-to-id direction.
 */
package lib.camera.register;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lib.camera.register.databinding.RegisterActBindingImpl;
import lib.camera.register.databinding.RegisterDialogCountryBindingImpl;
import lib.camera.register.databinding.RegisterDialogEnvChangeBindingImpl;
import lib.camera.register.databinding.RegisterFragPassUserBindingImpl;
import lib.camera.register.databinding.RegisterFragSmsBindingImpl;
import lib.camera.register.databinding.RegisterFragSmsCodeBindingImpl;
import lib.camera.register.databinding.RegisterFragWithPassBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for an id it does not hold, and
   * 0 is taken to mean a layout of another module.
   */
  private static final int LAYOUT_REGISTERACT = 1;

  private static final int LAYOUT_REGISTERFRAGSMS = 2;

  private static final int LAYOUT_REGISTERFRAGSMSCODE = 3;

  private static final int LAYOUT_REGISTERFRAGPASSUSER = 4;

  private static final int LAYOUT_REGISTERFRAGWITHPASS = 5;

  private static final int LAYOUT_REGISTERDIALOGCOUNTRY = 6;

  private static final int LAYOUT_REGISTERDIALOGENVCHANGE = 7;

  /**
   * This is a lookup table rather than a switch on R.layout ids because a library module's R
   * fields are not compile-time constants and cannot be case labels. The table is filled when this
   * class initialises.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(lib.camera.register.R.layout.register_act, LAYOUT_REGISTERACT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(lib.camera.register.R.layout.register_frag_sms, LAYOUT_REGISTERFRAGSMS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(lib.camera.register.R.layout.register_frag_sms_code, LAYOUT_REGISTERFRAGSMSCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(lib.camera.register.R.layout.register_frag_pass_user, LAYOUT_REGISTERFRAGPASSUSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(lib.camera.register.R.layout.register_frag_with_pass, LAYOUT_REGISTERFRAGWITHPASS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(lib.camera.register.R.layout.register_dialog_country, LAYOUT_REGISTERDIALOGCOUNTRY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(lib.camera.register.R.layout.register_dialog_env_change, LAYOUT_REGISTERDIALOGENVCHANGE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.register_frag_sms gives 2, while an id from any other module gives 0 and
    // the method returns null, so the runtime can ask the next mapper.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Once the id belongs to this module, a missing tag is an error rather than a miss.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_REGISTERACT: {
          // The tag must match exactly. For case 2, layout/register_frag_sms_0 builds
          // RegisterFragSmsBindingImpl, and any other tag throws even though the id matched.
          if ("layout/register_act_0".equals(tag)) {
            return new RegisterActBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for register_act is invalid. Received: " + tag);
        }
        case  LAYOUT_REGISTERFRAGSMS: {
          if ("layout/register_frag_sms_0".equals(tag)) {
            return new RegisterFragSmsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for register_frag_sms is invalid. Received: " + tag);
        }
        case  LAYOUT_REGISTERFRAGSMSCODE: {
          if ("layout/register_frag_sms_code_0".equals(tag)) {
            return new RegisterFragSmsCodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for register_frag_sms_code is invalid. Received: " + tag);
        }
        case  LAYOUT_REGISTERFRAGPASSUSER: {
          if ("layout/register_frag_pass_user_0".equals(tag)) {
            return new RegisterFragPassUserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for register_frag_pass_user is invalid. Received: " + tag);
        }
        case  LAYOUT_REGISTERFRAGWITHPASS: {
          if ("layout/register_frag_with_pass_0".equals(tag)) {
            return new RegisterFragWithPassBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for register_frag_with_pass is invalid. Received: " + tag);
        }
        case  LAYOUT_REGISTERDIALOGCOUNTRY: {
          if ("layout/register_dialog_country_0".equals(tag)) {
            return new RegisterDialogCountryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for register_dialog_country is invalid. Received: " + tag);
        }
        case  LAYOUT_REGISTERDIALOGENVCHANGE: {
          if ("layout/register_dialog_env_change_0".equals(tag)) {
            return new RegisterDialogEnvChangeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for register_dialog_env_change is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * The form for layouts inflated into several root views. None of these seven is one, so the
   * switch has no cases and the method returns null, unless views[0] lacks a tag for a layout of
   * this module, which throws.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Returns 0, never a valid resource id, for a null tag and for a tag from another module
    // alike.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only BR id 0, named _all, is known here; any other id gets null from SparseArray.get.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * The mappers of the base adapters and of the two libp modules, whose bindings this module's may
   * rely on. The merged mapper takes these in along with this one.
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
   * A nested holder, so its table is built only when convertBrIdToString is first called, not when
   * the mapper loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * The same lazy holder for the tag-to-id table. Its seven keys must stay equal to the tags
   * checked in getDataBinder, and each value to the matching id in INTERNAL_LAYOUT_ID_LOOKUP.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(7);

    static {
      sKeys.put("layout/register_act_0", lib.camera.register.R.layout.register_act);
      sKeys.put("layout/register_frag_sms_0", lib.camera.register.R.layout.register_frag_sms);
      sKeys.put("layout/register_frag_sms_code_0", lib.camera.register.R.layout.register_frag_sms_code);
      sKeys.put("layout/register_frag_pass_user_0", lib.camera.register.R.layout.register_frag_pass_user);
      sKeys.put("layout/register_frag_with_pass_0", lib.camera.register.R.layout.register_frag_with_pass);
      sKeys.put("layout/register_dialog_country_0", lib.camera.register.R.layout.register_dialog_country);
      sKeys.put("layout/register_dialog_env_change_0", lib.camera.register.R.layout.register_dialog_env_change);
    }
  }
}
