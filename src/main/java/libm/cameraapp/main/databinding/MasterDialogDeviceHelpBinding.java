/*
 * Holds the five views of the device-help dialog layout as public final fields: an image view, a
 * RecyclerView and three text views. It also offers static ways to obtain a binding for that
 * layout. Both inflate overloads go through ViewDataBinding.inflateInternal with the default
 * DataBindingComponent. The bind method attaches to a view that was already inflated from the same
 * layout.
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

/** Binding of res/layout/master_dialog_device_help.xml, in the form the data binding compiler generates. */
public abstract class MasterDialogDeviceHelpBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView ivHelpTag;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView rvHelp;

  @NonNull
  public final android.widget.TextView tvCancel;

  @NonNull
  public final android.widget.TextView tvConfirm;

  @NonNull
  public final android.widget.TextView tvHelpTitle;

  /**
   * Subclasses pass in the views they located, and each field is assigned once and never changes.
   */
  protected MasterDialogDeviceHelpBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView ivHelpTag, androidx.recyclerview.widget.RecyclerView rvHelp, android.widget.TextView tvCancel, android.widget.TextView tvConfirm, android.widget.TextView tvHelpTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivHelpTag = ivHelpTag;
    this.rvHelp = rvHelp;
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
    this.tvHelpTitle = tvHelpTitle;
  }

  @NonNull
  public static MasterDialogDeviceHelpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.master_dialog_device_help, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passes a null parent and false, so the returned root is detached and no parent's layout params
   * are applied to it.
   */
  @NonNull
  public static MasterDialogDeviceHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MasterDialogDeviceHelpBinding bind(@NonNull View view) {
    return (MasterDialogDeviceHelpBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.master_dialog_device_help);
  }
}
