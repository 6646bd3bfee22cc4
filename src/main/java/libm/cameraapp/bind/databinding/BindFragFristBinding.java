/*
 * Gives typed access to the status bar, the back image and two LinearLayout items named itemWifi
 * and item4g. A subclass resolves these views and passes them in. The static factories inflate the
 * layout or bind an existing tree, both through the default binding component.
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

/** Binding of res/layout/bind_frag_frist.xml, in the form the data binding compiler generates. */
public abstract class BindFragFristBinding extends ViewDataBinding {
  @NonNull
  public final android.view.View statusBar;

  @NonNull
  public final android.widget.ImageView ivBack;

  @NonNull
  public final android.widget.LinearLayout itemWifi;

  @NonNull
  public final android.widget.LinearLayout item4g;

  /**
   * The four views must arrive in this order; the subclass takes them from slots 1 to 4 of its
   * mapped array.
   */
  protected BindFragFristBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.view.View statusBar,
      android.widget.ImageView ivBack,
      android.widget.LinearLayout itemWifi,
      android.widget.LinearLayout item4g) {
    super(_bindingComponent, _root, _localFieldCount);
    this.statusBar = statusBar;
    this.ivBack = ivBack;
    this.itemWifi = itemWifi;
    this.item4g = item4g;
  }

  @NonNull
  public static BindFragFristBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.bind_frag_frist, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BindFragFristBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BindFragFristBinding bind(@NonNull View view) {
    // Works only for a view inflated from bind_frag_frist.
    return (BindFragFristBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.bind_frag_frist);
  }
}
