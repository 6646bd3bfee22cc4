/*
 * Typed handles to the video page layout: its RecyclerView and two TextViews, fixed after the
 * constructor assigns them. inflate and bind obtain the binding through the default component, so
 * the result is the subclass registered for album_act_video.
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

/** Binding of res/layout/album_act_video.xml, in the form the data binding compiler generates. */
public abstract class AlbumActVideoBinding extends ViewDataBinding {
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView recyclerVideoAlbum;

  @NonNull
  public final android.widget.TextView tvVideoSizeInfo;

  @NonNull
  public final android.widget.TextView ivVideoShare;

  /**
   * _localFieldCount is how many observable fields the binding tracks; 0 comes from the subclass.
   */
  protected AlbumActVideoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.recyclerview.widget.RecyclerView recyclerVideoAlbum,
      android.widget.TextView tvVideoSizeInfo,
      android.widget.TextView ivVideoShare) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerVideoAlbum = recyclerVideoAlbum;
    this.tvVideoSizeInfo = tvVideoSizeInfo;
    this.ivVideoShare = ivVideoShare;
  }

  @NonNull
  public static AlbumActVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Passing attachToRoot false means root only lends layout params; adding the view to a parent
    // is left to the caller.
    return ViewDataBinding.inflateInternal(inflater, R.layout.album_act_video, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AlbumActVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no root leaves the layout root's layout_ attributes without a parent to apply
    // to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlbumActVideoBinding bind(@NonNull View view) {
    // Valid only when the view's tag names album_act_video, so that the mapper yields this type.
    return (AlbumActVideoBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.album_act_video);
  }
}
