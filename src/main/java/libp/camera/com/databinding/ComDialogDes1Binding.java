/*
 * Holds the four views of com_dialog_des1: a confirm button, a countdown button, a message text
 * and a title. The fields are final and are set once through the protected constructor. The static
 * inflate overloads and bind all route through ViewDataBinding with this layout id and the default
 * binding component, which returns the concrete binding.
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

/** Binding of res/layout/com_dialog_des1.xml, in the form the data binding compiler generates. */
public abstract class ComDialogDes1Binding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button btnConfirm;

  @NonNull
  public final android.widget.Button btnCountdown;

  @NonNull
  public final android.widget.TextView tvMessage;

  @NonNull
  public final android.widget.TextView tvTitle;

  protected ComDialogDes1Binding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.Button btnConfirm, android.widget.Button btnCountdown, android.widget.TextView tvMessage, android.widget.TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnConfirm = btnConfirm;
    this.btnCountdown = btnCountdown;
    this.tvMessage = tvMessage;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static ComDialogDes1Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // When attachToRoot is false, the caller must add the returned root view to a parent.
    return ViewDataBinding.inflateInternal(inflater, R.layout.com_dialog_des1, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ComDialogDes1Binding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the view can be given straight to a dialog.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComDialogDes1Binding bind(@NonNull View view) {
    // Only a view inflated from com_dialog_des1 maps to this type through the layout id.
    return (ComDialogDes1Binding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.com_dialog_des1);
  }
}
