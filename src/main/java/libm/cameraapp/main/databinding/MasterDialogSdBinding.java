/*
 * Binds the master_dialog_sd layout and exposes its action and close buttons as public final
 * fields. It offers static methods to inflate the layout or to bind to a view already inflated
 * from it, all through ViewDataBinding with the default DataBindingComponent.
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

/** Binding of res/layout/master_dialog_sd.xml, in the form the data binding compiler generates. */
public abstract class MasterDialogSdBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button btnAction;

  @NonNull
  public final android.widget.Button btnClose;

  /**
   * btnAction comes first to match slot 1 in the subclass's bindings array, and btnClose comes
   * second to match slot 2.
   */
  protected MasterDialogSdBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.Button btnAction, android.widget.Button btnClose) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAction = btnAction;
    this.btnClose = btnClose;
  }

  @NonNull
  public static MasterDialogSdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.master_dialog_sd, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * Same as inflate(inflater, null, false), so the root is returned unattached.
   */
  @NonNull
  public static MasterDialogSdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MasterDialogSdBinding bind(@NonNull View view) {
    return (MasterDialogSdBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.master_dialog_sd);
  }
}
