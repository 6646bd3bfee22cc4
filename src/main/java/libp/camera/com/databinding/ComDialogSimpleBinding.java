/*
 * Exposes the simple dialog's ok button, message text and title as final fields. The fields are
 * set once, in the protected constructor. The static inflate overloads and bind get the concrete
 * binding from ViewDataBinding by passing com_dialog_simple and the default binding component.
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

/** Binding of res/layout/com_dialog_simple.xml, in the form the data binding compiler generates. */
public abstract class ComDialogSimpleBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button btnOk;

  @NonNull
  public final android.widget.TextView tvMessage;

  @NonNull
  public final android.widget.TextView tvTitle;

  protected ComDialogSimpleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.Button btnOk, android.widget.TextView tvMessage, android.widget.TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnOk = btnOk;
    this.tvMessage = tvMessage;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static ComDialogSimpleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Unless attachToRoot is true, the caller adds the returned root to a parent itself.
    return ViewDataBinding.inflateInternal(inflater, R.layout.com_dialog_simple, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ComDialogSimpleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, which suits a view handed to a dialog.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComDialogSimpleBinding bind(@NonNull View view) {
    // Only a view from com_dialog_simple resolves to this binding type.
    return (ComDialogSimpleBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.com_dialog_simple);
  }
}
