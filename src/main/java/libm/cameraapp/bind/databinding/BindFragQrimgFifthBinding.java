/*
 * Keeps typed references to seven views: the status bar, a back image, a title, an ivQr image, an
 * ivScanLine image, a tvNoSound text and a next button. A subclass finds them and supplies them in
 * constructor order. The static methods inflate the layout or bind an existing tree from it using
 * the default binding component.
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

/** Binding of res/layout/bind_frag_qrimg_fifth.xml, in the form the data binding compiler generates. */
public abstract class BindFragQrimgFifthBinding extends ViewDataBinding {
  @NonNull
  public final android.view.View statusBar;

  @NonNull
  public final android.widget.ImageView ivBack;

  @NonNull
  public final android.widget.TextView tvTitle;

  @NonNull
  public final android.widget.ImageView ivQr;

  @NonNull
  public final android.widget.ImageView ivScanLine;

  @NonNull
  public final android.widget.TextView tvNoSound;

  @NonNull
  public final android.widget.Button btnNext;

  /**
   * Order matters here. ivQr and ivScanLine are both ImageViews, and tvTitle and tvNoSound are
   * both TextViews, so a swapped argument would compile and silently hold the wrong view.
   */
  protected BindFragQrimgFifthBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.view.View statusBar,
      android.widget.ImageView ivBack,
      android.widget.TextView tvTitle,
      android.widget.ImageView ivQr,
      android.widget.ImageView ivScanLine,
      android.widget.TextView tvNoSound,
      android.widget.Button btnNext) {
    super(_bindingComponent, _root, _localFieldCount);
    this.statusBar = statusBar;
    this.ivBack = ivBack;
    this.tvTitle = tvTitle;
    this.ivQr = ivQr;
    this.ivScanLine = ivScanLine;
    this.tvNoSound = tvNoSound;
    this.btnNext = btnNext;
  }

  @NonNull
  public static BindFragQrimgFifthBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.bind_frag_qrimg_fifth, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BindFragQrimgFifthBinding inflate(@NonNull LayoutInflater inflater) {
    // Neither parent nor attach, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BindFragQrimgFifthBinding bind(@NonNull View view) {
    // Valid only for a view inflated from bind_frag_qrimg_fifth.
    return (BindFragQrimgFifthBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.bind_frag_qrimg_fifth);
  }
}
