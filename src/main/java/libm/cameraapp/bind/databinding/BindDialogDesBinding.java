/*
 * Declares the binding type for R.layout.bind_dialog_des, with three view fields: an ImageView b
 * and TextViews c and d. The constructor stores the views its subclass finds in the layout.
 * inflate creates a new tree for the layout, and bind wraps an existing one, both with the default
 * binding component.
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

/** Binding of res/layout/bind_dialog_des.xml, in the form the data binding compiler generates. */
public abstract class BindDialogDesBinding extends ViewDataBinding {
  /**
   * Assigned from binding slot 1, which holds the view with id iv_des_close.
   */
  @NonNull
  public final android.widget.ImageView b;

  /**
   * Assigned from slot 2, the view with id tv_des_content.
   */
  @NonNull
  public final android.widget.TextView c;

  /**
   * Assigned from slot 3, the view with id tv_des_title.
   */
  @NonNull
  public final android.widget.TextView d;

  protected BindDialogDesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView b,
      android.widget.TextView c,
      android.widget.TextView d) {
    super(_bindingComponent, _root, _localFieldCount);
    this.b = b;
    this.c = c;
    this.d = d;
  }

  @NonNull
  public static BindDialogDesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Returns the concrete subclass cast to this type.
    return ViewDataBinding.inflateInternal(inflater, R.layout.bind_dialog_des, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BindDialogDesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BindDialogDesBinding bind(@NonNull View view) {
    // Throws ClassCastException if the view is bound to a different layout type.
    return (BindDialogDesBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.bind_dialog_des);
  }
}
