/*
 * Typed handle to the single RecyclerView of the album fragment layout, assigned in the
 * constructor and fixed afterwards. inflate and bind obtain it through the mapper registered for
 * album_frag_album.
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

/** Binding of res/layout/album_frag_album.xml, in the form the data binding compiler generates. */
public abstract class AlbumFragAlbumBinding extends ViewDataBinding {
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView rvAlbum;

  /**
   * _localFieldCount is the number of observable fields watched; 0 here.
   */
  protected AlbumFragAlbumBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.recyclerview.widget.RecyclerView rvAlbum) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rvAlbum = rvAlbum;
  }

  @NonNull
  public static AlbumFragAlbumBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // A fragment passes its container with attachToRoot false, so the layout's root receives
    // layout params and the fragment manager adds the view.
    return ViewDataBinding.inflateInternal(inflater, R.layout.album_frag_album, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AlbumFragAlbumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlbumFragAlbumBinding bind(@NonNull View view) {
    // Works only on a view whose tag names album_frag_album.
    return (AlbumFragAlbumBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.album_frag_album);
  }
}
