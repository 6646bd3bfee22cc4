/*
 * Gives typed access to ten views of the SSID and password screen. These are the status bar, a
 * back image, a title, a NestedScrollView, an SSID text, a tvSwitchWifi text, a password EditText,
 * an ivPwdEye image, a speed-test text and a next button. A subclass resolves the views and passes
 * them in constructor order. The static factories inflate the layout or bind a tree already
 * inflated from it, both with the default binding component.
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

/** Binding of res/layout/bind_frag_ssid_pwd.xml, in the form the data binding compiler generates. */
public abstract class BindFragSsidPwdBinding extends ViewDataBinding {
  @NonNull
  public final android.view.View statusBarView;

  @NonNull
  public final android.widget.ImageView btnBack;

  @NonNull
  public final android.widget.TextView tvTitle;

  @NonNull
  public final androidx.core.widget.NestedScrollView svBindQrimgFourth;

  @NonNull
  public final android.widget.TextView tvSsid;

  @NonNull
  public final android.widget.TextView tvSwitchWifi;

  @NonNull
  public final android.widget.EditText etBindQrimgFourthPwd;

  @NonNull
  public final android.widget.ImageView ivPwdEye;

  @NonNull
  public final android.widget.TextView tvSpeedTest;

  @NonNull
  public final android.widget.Button btnNext;

  /**
   * Ten views arrive in layout order, and several share a type: tvTitle, tvSsid, tvSwitchWifi and
   * tvSpeedTest are all TextViews. A misordered argument would still compile but point a field at
   * the wrong view.
   */
  protected BindFragSsidPwdBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.view.View statusBarView,
      android.widget.ImageView btnBack,
      android.widget.TextView tvTitle,
      androidx.core.widget.NestedScrollView svBindQrimgFourth,
      android.widget.TextView tvSsid,
      android.widget.TextView tvSwitchWifi,
      android.widget.EditText etBindQrimgFourthPwd,
      android.widget.ImageView ivPwdEye,
      android.widget.TextView tvSpeedTest,
      android.widget.Button btnNext) {
    super(_bindingComponent, _root, _localFieldCount);
    this.statusBarView = statusBarView;
    this.btnBack = btnBack;
    this.tvTitle = tvTitle;
    this.svBindQrimgFourth = svBindQrimgFourth;
    this.tvSsid = tvSsid;
    this.tvSwitchWifi = tvSwitchWifi;
    this.etBindQrimgFourthPwd = etBindQrimgFourthPwd;
    this.ivPwdEye = ivPwdEye;
    this.tvSpeedTest = tvSpeedTest;
    this.btnNext = btnNext;
  }

  @NonNull
  public static BindFragSsidPwdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // When attachToRoot is false, root only lends layout parameters and the returned tree stays
    // unattached.
    return ViewDataBinding.inflateInternal(inflater, R.layout.bind_frag_ssid_pwd, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BindFragSsidPwdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BindFragSsidPwdBinding bind(@NonNull View view) {
    // The cast assumes the view came from bind_frag_ssid_pwd.
    return (BindFragSsidPwdBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.bind_frag_ssid_pwd);
  }
}
