/*
 * Binding for master_frag_unregister that holds a Button and a TextView as final fields, filled
 * once through the protected constructor. The inflate overloads build the layout's tree through
 * ViewDataBinding.inflateInternal, and bind adopts an existing view with the same layout id. Both
 * use the default binding component.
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

/** Binding of res/layout/master_frag_unregister.xml, in the form the data binding compiler generates. */
public abstract class MasterFragUnregisterBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button btnConfirm;

  @NonNull
  public final android.widget.TextView tvDes;

  protected MasterFragUnregisterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.Button btnConfirm, android.widget.TextView tvDes) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnConfirm = btnConfirm;
    this.tvDes = tvDes;
  }

  @NonNull
  public static MasterFragUnregisterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The inflater adds the tree to root only when attachToRoot is true; otherwise root only
    // shapes the layout parameters.
    return ViewDataBinding.inflateInternal(inflater, R.layout.master_frag_unregister, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MasterFragUnregisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MasterFragUnregisterBinding bind(@NonNull View view) {
    // The cast relies on ViewDataBinding.bind returning the binding for master_frag_unregister.
    return (MasterFragUnregisterBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.master_frag_unregister);
  }
}
