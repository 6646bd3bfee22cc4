/*
 * Binding for master_frag_pass_user that exposes a Button and two EditTexts as final fields, set
 * by a subclass through the protected constructor. inflate creates the tree from the layout
 * resource, and bind wraps an already inflated view; both use the default binding component.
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

/** Binding of res/layout/master_frag_pass_user.xml, in the form the data binding compiler generates. */
public abstract class MasterFragPassUserBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button btnConfirm;

  /**
   * etPass and etPassConfirm are both EditText and sit next to each other in the constructor, so
   * swapping those arguments compiles yet exchanges the two fields.
   */
  @NonNull
  public final android.widget.EditText etPass;

  @NonNull
  public final android.widget.EditText etPassConfirm;

  protected MasterFragPassUserBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.Button btnConfirm, android.widget.EditText etPass, android.widget.EditText etPassConfirm) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnConfirm = btnConfirm;
    this.etPass = etPass;
    this.etPassConfirm = etPassConfirm;
  }

  @NonNull
  public static MasterFragPassUserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.master_frag_pass_user, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MasterFragPassUserBinding inflate(@NonNull LayoutInflater inflater) {
    // Null root and no attach means LayoutInflater drops the root element's layout_ attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MasterFragPassUserBinding bind(@NonNull View view) {
    return (MasterFragPassUserBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.master_frag_pass_user);
  }
}
