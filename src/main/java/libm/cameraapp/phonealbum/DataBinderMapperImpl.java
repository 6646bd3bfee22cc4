/*
 * Maps this module's four layouts to their binding classes for the data binding runtime. A layout
 * resource id goes through INTERNAL_LAYOUT_ID_LOOKUP to a local index. The root view's tag is then
 * checked against the one expected for that layout, and the matching binding is built on the view.
 * The two inner lookups serve the reverse directions: a tag to its layout id, and a BR id to its
 * name.
 */
package libm.cameraapp.phonealbum;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import libm.cameraapp.phonealbum.databinding.AlbumActBindingImpl;
import libm.cameraapp.phonealbum.databinding.AlbumActImgBindingImpl;
import libm.cameraapp.phonealbum.databinding.AlbumActVideoBindingImpl;
import libm.cameraapp.phonealbum.databinding.AlbumFragAlbumBindingImpl;

/** The phone album module's data binding mapper, in the form the data binding compiler generates. */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indices start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can only
   * mean a layout of another module.
   */
  private static final int LAYOUT_ALBUMACT = 1;

  private static final int LAYOUT_ALBUMACTIMG = 2;

  private static final int LAYOUT_ALBUMACTVIDEO = 3;

  private static final int LAYOUT_ALBUMFRAGALBUM = 4;

  /**
   * Sized for exactly the four layouts.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(libm.cameraapp.phonealbum.R.layout.album_act, LAYOUT_ALBUMACT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(libm.cameraapp.phonealbum.R.layout.album_act_img, LAYOUT_ALBUMACTIMG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(libm.cameraapp.phonealbum.R.layout.album_act_video, LAYOUT_ALBUMACTVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(libm.cameraapp.phonealbum.R.layout.album_frag_album, LAYOUT_ALBUMFRAGALBUM);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // These are the mappers of the modules this one depends on, which the runtime also asks when a
    // layout is not found here.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new libp.camera.com.DataBinderMapperImpl());
    result.add(new libp.camera.ui.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // 0 means the layout is not this module's; the method falls through to null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Building a binding needs the root tag; a layout inflated without it fails here.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ALBUMACT: {
          // The tag must match exactly; any other tag on a known layout throws instead of
          // returning null.
          if ("layout/album_act_0".equals(tag)) {
            return new AlbumActBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for album_act is invalid. Received: " + tag);
        }
        case  LAYOUT_ALBUMACTIMG: {
          if ("layout/album_act_img_0".equals(tag)) {
            return new AlbumActImgBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for album_act_img is invalid. Received: " + tag);
        }
        case  LAYOUT_ALBUMACTVIDEO: {
          if ("layout/album_act_video_0".equals(tag)) {
            return new AlbumActVideoBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for album_act_video is invalid. Received: " + tag);
        }
        case  LAYOUT_ALBUMFRAGALBUM: {
          if ("layout/album_frag_album_0".equals(tag)) {
            return new AlbumFragAlbumBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for album_frag_album is invalid. Received: " + tag);
        }
      }
    }
    // null tells the caller that this mapper has no binding for the layout.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // Null or empty input gives null. Otherwise the first view's tag is required, and since the
    // switch has no case, every known layout still ends in null.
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
    // Reverse lookup from a tag to its layout id; null or an unknown tag gives 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0, "_all", is known; any other id gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/album_act_0", libm.cameraapp.phonealbum.R.layout.album_act);
      sKeys.put("layout/album_act_img_0", libm.cameraapp.phonealbum.R.layout.album_act_img);
      sKeys.put("layout/album_act_video_0", libm.cameraapp.phonealbum.R.layout.album_act_video);
      sKeys.put("layout/album_frag_album_0", libm.cameraapp.phonealbum.R.layout.album_frag_album);
    }
  }
}
