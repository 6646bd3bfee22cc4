/*
 * Exposes the scan container and frame, the status bar, and the back, light and album controls,
 * six views in all. A subclass resolves them and passes them in, and code then reaches them
 * through the public final fields. The static methods inflate the layout or bind a tree already
 * inflated from it, always through the default binding component.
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

/** Binding of res/layout/bind_frag_qr_scan.xml, in the form the data binding compiler generates. */
public abstract class BindFragQrScanBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.FrameLayout scanContainer;

  @NonNull
  public final android.view.View scanFrame;

  @NonNull
  public final android.view.View statusBar;

  @NonNull
  public final android.widget.ImageView backButton;

  @NonNull
  public final android.widget.TextView lightButton;

  @NonNull
  public final android.widget.TextView albumButton;

  /**
   * The parameter order must match the subclass call, which feeds slots 1 to 6 in order. Swapping
   * two views of the same type, such as statusBar and scanFrame, would still compile but bind the
   * wrong views.
   */
  protected BindFragQrScanBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.FrameLayout scanContainer,
      android.view.View scanFrame,
      android.view.View statusBar,
      android.widget.ImageView backButton,
      android.widget.TextView lightButton,
      android.widget.TextView albumButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.scanContainer = scanContainer;
    this.scanFrame = scanFrame;
    this.statusBar = statusBar;
    this.backButton = backButton;
    this.lightButton = lightButton;
    this.albumButton = albumButton;
  }

  @NonNull
  public static BindFragQrScanBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.bind_frag_qr_scan, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BindFragQrScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BindFragQrScanBinding bind(@NonNull View view) {
    return (BindFragQrScanBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.bind_frag_qr_scan);
  }
}
