/*
 * Gives typed access to the views of the album screen layout: text views for edit, select-all,
 * delete and four tabs, plus the ViewPager. Every field is set once in the constructor from the
 * inflated tree and never reassigned, so each stays valid for the life of the binding. Callers
 * obtain an instance through inflate or bind. Both go through DataBindingUtil's default component,
 * which returns the subclass registered for album_act.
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

/** Binding of res/layout/album_act.xml, in the form the data binding compiler generates. */
public abstract class AlbumActBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView tvAlbumEdit;

  @NonNull
  public final android.widget.TextView tvAlbumSelectAll;

  @NonNull
  public final android.widget.TextView tvAlbumTabPhoto;

  @NonNull
  public final android.widget.TextView tvAlbumTabVideo;

  @NonNull
  public final android.widget.TextView tvAlbumTabCloud;

  @NonNull
  public final android.widget.TextView tvAlbumTabSd;

  @NonNull
  public final androidx.viewpager.widget.ViewPager vpAlbum;

  @NonNull
  public final android.widget.TextView tvAlbumDelete;

  /**
   * _localFieldCount is the number of observable fields the binding watches; the subclass passes
   * 0.
   */
  protected AlbumActBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView tvAlbumEdit,
      android.widget.TextView tvAlbumSelectAll,
      android.widget.TextView tvAlbumTabPhoto,
      android.widget.TextView tvAlbumTabVideo,
      android.widget.TextView tvAlbumTabCloud,
      android.widget.TextView tvAlbumTabSd,
      androidx.viewpager.widget.ViewPager vpAlbum,
      android.widget.TextView tvAlbumDelete) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvAlbumEdit = tvAlbumEdit;
    this.tvAlbumSelectAll = tvAlbumSelectAll;
    this.tvAlbumTabPhoto = tvAlbumTabPhoto;
    this.tvAlbumTabVideo = tvAlbumTabVideo;
    this.tvAlbumTabCloud = tvAlbumTabCloud;
    this.tvAlbumTabSd = tvAlbumTabSd;
    this.vpAlbum = vpAlbum;
    this.tvAlbumDelete = tvAlbumDelete;
  }

  @NonNull
  public static AlbumActBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // When attachToRoot is false and a root is given, the root only supplies layout params, and
    // the caller adds the view itself.
    return ViewDataBinding.inflateInternal(inflater, R.layout.album_act, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AlbumActBinding inflate(@NonNull LayoutInflater inflater) {
    // With no root, the layout's own root layout_ attributes have no parent to apply to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlbumActBinding bind(@NonNull View view) {
    // The cast relies on the view's tag naming album_act, so that the registered mapper builds
    // this layout's subclass.
    return (AlbumActBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.album_act);
  }
}
