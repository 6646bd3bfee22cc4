/*
 * Exposes the confirm dialog layout's five views as public final fields: cancel, ok and unbind
 * buttons, a content text and a title. The concrete subclass sets these fields once, in the
 * protected constructor. Callers get an instance only through the static inflate and bind methods,
 * which delegate to ViewDataBinding with the default binding component.
 */
package libp.camera.com.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import libp.camera.com.R;

/** Binding of res/layout/com_dialog_confirm.xml, in the form the data binding compiler generates. */
public abstract class ComDialogConfirmBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button btnCancel;

  @NonNull
  public final android.widget.Button btnOk;

  @NonNull
  public final android.widget.Button btnUnbind;

  @NonNull
  public final android.widget.TextView tvContent;

  @NonNull
  public final android.widget.TextView tvTitle;

  protected ComDialogConfirmBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.Button btnCancel, android.widget.Button btnOk, android.widget.Button btnUnbind, android.widget.TextView tvContent, android.widget.TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.btnUnbind = btnUnbind;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static ComDialogConfirmBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot true, the inflated view is added to root at once; with false, root only
    // supplies layout params.
    return ViewDataBinding.inflateInternal(inflater, R.layout.com_dialog_confirm, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ComDialogConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no layout params; this suits a view handed to a
    // dialog.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComDialogConfirmBinding bind(@NonNull View view) {
    // view must come from com_dialog_confirm for the layout id to map to this binding type.
    return (ComDialogConfirmBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.com_dialog_confirm);
  }
}
