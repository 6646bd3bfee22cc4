/*
 * Declares the binding type for R.layout.bind_frag_connect_ap, exposing thirteen final view
 * references: containers, a toolbar, text and image controls, a progress bar and a button. No
 * bound variables are declared. The subclass passes the views in after finding them in the layout.
 * inflate and bind return that subclass as this type, using the default binding component.
 */
package libm.cameraapp.bind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import libm.cameraapp.bind.R;

/** Binding of res/layout/bind_frag_connect_ap.xml, in the form the data binding compiler generates. */
public abstract class BindFragConnectApBinding extends ViewDataBinding {
  /**
   * A FrameLayout child, distinct from the FrameLayout root kept by the subclass.
   */
  @NonNull
  public final android.widget.FrameLayout layoutContent;

  @NonNull
  public final android.widget.FrameLayout flScanContainer;

  /**
   * Typed as a plain View, so callers get no widget-specific methods without a cast.
   */
  @NonNull
  public final android.view.View viewScanOverlay;

  /**
   * Uses the AndroidX AppCompat Toolbar class, so that library must be on the classpath for the
   * cast to succeed.
   */
  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  @NonNull
  public final android.widget.ImageView ivBack;

  @NonNull
  public final android.widget.TextView tvLight;

  @NonNull
  public final android.widget.TextView tvAlbum;

  @NonNull
  public final android.widget.TextView tvQrImg;

  @NonNull
  public final android.widget.Button btnQrImg;

  /**
   * Also a plain View, like viewScanOverlay.
   */
  @NonNull
  public final android.view.View albumScanView;

  @NonNull
  public final android.widget.TextView tvConnectApBlurMask;

  /**
   * A ProgressBar; the loadingView name is the field name only, not a separate class.
   */
  @NonNull
  public final android.widget.ProgressBar loadingView;

  @NonNull
  public final android.widget.TextView tvCancelConnect;

  /**
   * The parameter order must match the slot order the subclass uses: layoutContent is slot 1 and
   * tvCancelConnect is slot 13.
   */
  protected BindFragConnectApBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.FrameLayout layoutContent,
      android.widget.FrameLayout flScanContainer,
      android.view.View viewScanOverlay,
      androidx.appcompat.widget.Toolbar toolbar,
      android.widget.ImageView ivBack,
      android.widget.TextView tvLight,
      android.widget.TextView tvAlbum,
      android.widget.TextView tvQrImg,
      android.widget.Button btnQrImg,
      android.view.View albumScanView,
      android.widget.TextView tvConnectApBlurMask,
      android.widget.ProgressBar loadingView,
      android.widget.TextView tvCancelConnect) {
    // The superclass constructor runs before any field is set, as Java requires; each field is
    // then assigned once.
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutContent = layoutContent;
    this.flScanContainer = flScanContainer;
    this.viewScanOverlay = viewScanOverlay;
    this.toolbar = toolbar;
    this.ivBack = ivBack;
    this.tvLight = tvLight;
    this.tvAlbum = tvAlbum;
    this.tvQrImg = tvQrImg;
    this.btnQrImg = btnQrImg;
    this.albumScanView = albumScanView;
    this.tvConnectApBlurMask = tvConnectApBlurMask;
    this.loadingView = loadingView;
    this.tvCancelConnect = tvCancelConnect;
  }

  @NonNull
  public static BindFragConnectApBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Returns the concrete subclass for this layout, cast to this type.
    return ViewDataBinding.inflateInternal(inflater, R.layout.bind_frag_connect_ap, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BindFragConnectApBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the caller must add the root view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BindFragConnectApBinding bind(@NonNull View view) {
    // Throws ClassCastException if the view belongs to another layout's binding.
    return (BindFragConnectApBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.bind_frag_connect_ap);
  }
}
