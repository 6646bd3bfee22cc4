/*
 * Resolves the layouts of libp.camera.com to their binding classes for the data binding runtime. A
 * layout resource id is first narrowed to a small local number through INTERNAL_LAYOUT_ID_LOOKUP.
 * The root view's tag must then equal the one expected string, or the call throws. getLayoutId
 * does the reverse lookup from tag to layout id. collectDependencies adds the base adapters mapper
 * to the chain.
 */
package libp.camera.com;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import libp.camera.com.databinding.ComActWebBindingImpl;
import libp.camera.com.databinding.ComDialogConfirmBindingImpl;
import libp.camera.com.databinding.ComDialogDes1BindingImpl;
import libp.camera.com.databinding.ComDialogInputBindingImpl;
import libp.camera.com.databinding.ComDialogSimpleBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, and getDataBinder
   * reads 0 as a layout not handled here.
   */
  private static final int LAYOUT_COMACTWEB = 1;

  private static final int LAYOUT_COMDIALOGCONFIRM = 2;

  private static final int LAYOUT_COMDIALOGDES1 = 3;

  private static final int LAYOUT_COMDIALOGINPUT = 4;

  private static final int LAYOUT_COMDIALOGSIMPLE = 5;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(libp.camera.com.R.layout.com_act_web, LAYOUT_COMACTWEB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(libp.camera.com.R.layout.com_dialog_confirm, LAYOUT_COMDIALOGCONFIRM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(libp.camera.com.R.layout.com_dialog_des1, LAYOUT_COMDIALOGDES1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(libp.camera.com.R.layout.com_dialog_input, LAYOUT_COMDIALOGINPUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(libp.camera.com.R.layout.com_dialog_simple, LAYOUT_COMDIALOGSIMPLE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout from another module gives 0, so the method returns null and the runtime can ask
    // other mappers.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Each layout listed here carries a root tag, so a missing tag means the view was not
      // inflated from one of them.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_COMACTWEB: {
          // The tag must equal this exact string. For example, a view tagged for
          // com_dialog_confirm but looked up as com_act_web throws.
          if ("layout/com_act_web_0".equals(tag)) {
            return new ComActWebBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for com_act_web is invalid. Received: " + tag);
        }
        case  LAYOUT_COMDIALOGCONFIRM: {
          if ("layout/com_dialog_confirm_0".equals(tag)) {
            return new ComDialogConfirmBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for com_dialog_confirm is invalid. Received: " + tag);
        }
        case  LAYOUT_COMDIALOGDES1: {
          if ("layout/com_dialog_des1_0".equals(tag)) {
            return new ComDialogDes1BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for com_dialog_des1 is invalid. Received: " + tag);
        }
        case  LAYOUT_COMDIALOGINPUT: {
          if ("layout/com_dialog_input_0".equals(tag)) {
            return new ComDialogInputBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for com_dialog_input is invalid. Received: " + tag);
        }
        case  LAYOUT_COMDIALOGSIMPLE: {
          if ("layout/com_dialog_simple_0".equals(tag)) {
            return new ComDialogSimpleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for com_dialog_simple is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // This overload receives every root of a multi-root layout.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root's tag is checked.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No case is present because none of these layouts has several roots, so every call that
      // passes the tag check still returns null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      // 0 stands for no match, since no resource id is 0.
      return 0;
    }
    // The keys are the same tag strings that getDataBinder checks. For example,
    // layout/com_dialog_input_0 gives R.layout.com_dialog_input.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is known; any other id returns null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Listing the base adapters mapper lets its bindings resolve through the same chain.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      // Id 0 is the catch-all entry used when every variable changes.
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Must hold the same five layouts as INTERNAL_LAYOUT_ID_LOOKUP so the forward and reverse
     * lookups agree.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/com_act_web_0", libp.camera.com.R.layout.com_act_web);
      sKeys.put("layout/com_dialog_confirm_0", libp.camera.com.R.layout.com_dialog_confirm);
      sKeys.put("layout/com_dialog_des1_0", libp.camera.com.R.layout.com_dialog_des1);
      sKeys.put("layout/com_dialog_input_0", libp.camera.com.R.layout.com_dialog_input);
      sKeys.put("layout/com_dialog_simple_0", libp.camera.com.R.layout.com_dialog_simple);
    }
  }
}
