/*
 * Gives typed access to the settings screen: four TextView rows, a toolbar and a title, all final
 * and set once by the protected constructor. inflate creates master_act_my_setting together with
 * its binding, and bind reuses a tree already inflated from it. Both go through the default
 * DataBindingComponent.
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

/** Binding of res/layout/master_act_my_setting.xml, in the form the data binding compiler generates. */
public abstract class MasterActMySettingBinding extends ViewDataBinding {
  /**
   * The four layout fields are typed as TextView, not as containers, so callers get text methods
   * on them directly. Nothing here sets listeners, so the caller attaches any click handling.
   */
  @NonNull
  public final android.widget.TextView layoutAboutVer;

  @NonNull
  public final android.widget.TextView layoutPrivacy;

  @NonNull
  public final android.widget.TextView layoutServiceAgreement;

  @NonNull
  public final android.widget.TextView layoutUnregister;

  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  @NonNull
  public final android.widget.TextView tvTitle;

  /**
   * The order must match bindings[1] to bindings[6] as cast by MasterActMySettingBindingImpl. The
   * first four are all TextView, so a swap among them would not be caught.
   */
  protected MasterActMySettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView layoutAboutVer, android.widget.TextView layoutPrivacy, android.widget.TextView layoutServiceAgreement, android.widget.TextView layoutUnregister, androidx.appcompat.widget.Toolbar toolbar, android.widget.TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutAboutVer = layoutAboutVer;
    this.layoutPrivacy = layoutPrivacy;
    this.layoutServiceAgreement = layoutServiceAgreement;
    this.layoutUnregister = layoutUnregister;
    this.toolbar = toolbar;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static MasterActMySettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.master_act_my_setting, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MasterActMySettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MasterActMySettingBinding bind(@NonNull View view) {
    return (MasterActMySettingBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.master_act_my_setting);
  }
}
