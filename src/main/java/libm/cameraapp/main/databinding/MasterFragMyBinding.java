/*
 * Holds typed references to the twelve id-bearing views of master_frag_my: two ImageViews, a
 * FrameLayout, a RecyclerView and eight TextViews. Each is assigned once in the protected
 * constructor from views a subclass resolves. The static inflate overloads build a fresh tree from
 * R.layout.master_frag_my, and bind adopts an existing one. Both use the default binding component
 * and return a subclass instance typed as this class.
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

/** Binding of res/layout/master_frag_my.xml, in the form the data binding compiler generates. */
public abstract class MasterFragMyBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView ivAvatar;

  @NonNull
  public final android.widget.ImageView ivKefuRedDot;

  @NonNull
  public final android.widget.FrameLayout layoutKefu;

  /**
   * rvMenu gets no adapter or layout manager here; the caller must supply both before the
   * RecyclerView can show any items.
   */
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView rvMenu;

  @NonNull
  public final android.widget.TextView tvAccount;

  @NonNull
  public final android.widget.TextView tvCloudAlbum;

  @NonNull
  public final android.widget.TextView tvEquipment;

  @NonNull
  public final android.widget.TextView tvLogout;

  @NonNull
  public final android.widget.TextView tvMy4g;

  @NonNull
  public final android.widget.TextView tvMyCloud;

  @NonNull
  public final android.widget.TextView tvShareManagement;

  @NonNull
  public final android.widget.TextView tvTitle;

  /**
   * Parameter order follows field order, and eight neighbours are TextViews. A caller that
   * reorders those arguments still compiles but binds the wrong views.
   */
  protected MasterFragMyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView ivAvatar, android.widget.ImageView ivKefuRedDot, android.widget.FrameLayout layoutKefu, androidx.recyclerview.widget.RecyclerView rvMenu, android.widget.TextView tvAccount, android.widget.TextView tvCloudAlbum, android.widget.TextView tvEquipment, android.widget.TextView tvLogout, android.widget.TextView tvMy4g, android.widget.TextView tvMyCloud, android.widget.TextView tvShareManagement, android.widget.TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivAvatar = ivAvatar;
    this.ivKefuRedDot = ivKefuRedDot;
    this.layoutKefu = layoutKefu;
    this.rvMenu = rvMenu;
    this.tvAccount = tvAccount;
    this.tvCloudAlbum = tvCloudAlbum;
    this.tvEquipment = tvEquipment;
    this.tvLogout = tvLogout;
    this.tvMy4g = tvMy4g;
    this.tvMyCloud = tvMyCloud;
    this.tvShareManagement = tvShareManagement;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static MasterFragMyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // attachToRoot true makes the inflater add the new tree to root; with false, root only
    // supplies layout parameters.
    return ViewDataBinding.inflateInternal(inflater, R.layout.master_frag_my, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MasterFragMyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MasterFragMyBinding bind(@NonNull View view) {
    // Use this when the view was already inflated from master_frag_my; the default component is
    // passed just as in inflate.
    return (MasterFragMyBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.master_frag_my);
  }
}
