/*
 * Keeps the input dialog's views: a confirm button, an edit text, a clear icon and a title. The
 * fields are final and are assigned once by the protected constructor. Instances come only from
 * the static inflate and bind methods, which hand com_dialog_input and the default binding
 * component to ViewDataBinding.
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

/** Binding of res/layout/com_dialog_input.xml, in the form the data binding compiler generates. */
public abstract class ComDialogInputBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button btnConfirm;

  @NonNull
  public final android.widget.EditText etInput;

  @NonNull
  public final android.widget.ImageView ivClear;

  @NonNull
  public final android.widget.TextView tvTitle;

  protected ComDialogInputBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.Button btnConfirm, android.widget.EditText etInput, android.widget.ImageView ivClear, android.widget.TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnConfirm = btnConfirm;
    this.etInput = etInput;
    this.ivClear = ivClear;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static ComDialogInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // root supplies layout params; the view is added to it only when attachToRoot is true.
    return ViewDataBinding.inflateInternal(inflater, R.layout.com_dialog_input, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ComDialogInputBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's XML layout params are ignored until the view is placed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComDialogInputBinding bind(@NonNull View view) {
    // The view must be the root of a com_dialog_input inflation for this cast to hold.
    return (ComDialogInputBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.com_dialog_input);
  }
}
