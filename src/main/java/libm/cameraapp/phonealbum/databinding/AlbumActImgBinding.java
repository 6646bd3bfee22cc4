/*
 * Typed handles to the views of the picture page layout: a RecyclerView and two TextViews, all set
 * once in the constructor. Instances come from inflate or bind, which ask the default component's
 * mapper for the subclass registered for album_act_img.
 */
package libm.cameraapp.phonealbum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import libm.cameraapp.phonealbum.R;

/** Binding of res/layout/album_act_img.xml, in the form the data binding compiler generates. */
public abstract class AlbumActImgBinding extends ViewDataBinding {
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView recyclerImgAlbum;

  @NonNull
  public final android.widget.TextView tvImageSizeInfo;

  @NonNull
  public final android.widget.TextView ivImageShare;

  /**
   * _localFieldCount counts the observable fields being watched; the subclass gives 0.
   */
  protected AlbumActImgBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.recyclerview.widget.RecyclerView recyclerImgAlbum,
      android.widget.TextView tvImageSizeInfo,
      android.widget.TextView ivImageShare) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerImgAlbum = recyclerImgAlbum;
    this.tvImageSizeInfo = tvImageSizeInfo;
    this.ivImageShare = ivImageShare;
  }

  @NonNull
  public static AlbumActImgBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot false, root only provides layout params, and adding the view is left to
    // the caller.
    return ViewDataBinding.inflateInternal(inflater, R.layout.album_act_img, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AlbumActImgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlbumActImgBinding bind(@NonNull View view) {
    // Holds only for a view whose tag names album_act_img; otherwise the mapper does not return
    // this type.
    return (AlbumActImgBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.album_act_img);
  }
}
