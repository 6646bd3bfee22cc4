/*
 * Exposes the confirm button and six SwitchCompat toggles of R.layout.master_act_share_permission
 * as final fields. The inflate overloads and bind all use the default DataBindingComponent.
 * inflate creates a new tree, while bind wraps one that already exists. Subclasses pass the views
 * in through the protected constructor, so the fields are set once and never change.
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

/** Binding of res/layout/master_act_share_permission.xml, in the form the data binding compiler generates. */
public abstract class MasterActSharePermissionBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button btnConfirm;

  @NonNull
  public final androidx.appcompat.widget.SwitchCompat switchCloudPlay;

  @NonNull
  public final androidx.appcompat.widget.SwitchCompat switchPtz;

  @NonNull
  public final androidx.appcompat.widget.SwitchCompat switchPush;

  @NonNull
  public final androidx.appcompat.widget.SwitchCompat switchSdPlay;

  @NonNull
  public final androidx.appcompat.widget.SwitchCompat switchSetting;

  @NonNull
  public final androidx.appcompat.widget.SwitchCompat switchTalk;

  /**
   * The SwitchCompat arguments come in the same order as the fields; a subclass that swaps two of
   * them would wire the wrong toggle to each field.
   */
  protected MasterActSharePermissionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.Button btnConfirm, androidx.appcompat.widget.SwitchCompat switchCloudPlay, androidx.appcompat.widget.SwitchCompat switchPtz, androidx.appcompat.widget.SwitchCompat switchPush, androidx.appcompat.widget.SwitchCompat switchSdPlay, androidx.appcompat.widget.SwitchCompat switchSetting, androidx.appcompat.widget.SwitchCompat switchTalk) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnConfirm = btnConfirm;
    this.switchCloudPlay = switchCloudPlay;
    this.switchPtz = switchPtz;
    this.switchPush = switchPush;
    this.switchSdPlay = switchSdPlay;
    this.switchSetting = switchSetting;
    this.switchTalk = switchTalk;
  }

  @NonNull
  public static MasterActSharePermissionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot true the new tree is added to root. With false, root only supplies layout
    // params.
    return ViewDataBinding.inflateInternal(inflater, R.layout.master_act_share_permission, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MasterActSharePermissionBinding inflate(@NonNull LayoutInflater inflater) {
    // The null parent and false flag return a detached tree with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MasterActSharePermissionBinding bind(@NonNull View view) {
    // Returns this type only for a view inflated from R.layout.master_act_share_permission.
    return (MasterActSharePermissionBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.master_act_share_permission);
  }
}
