/*
 * Exposes the three id-bearing views of activity_device_detail: the plain View statusBarView, the
 * ImageView ivDevice and the Button btnNext. The protected constructor stores each of them once,
 * and a subclass that maps the inflated tree fills them. Callers obtain an instance by inflating
 * through the static inflate overloads or by wrapping an existing root with bind. Both use
 * DataBindingUtil's default component.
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

/** Binding of res/layout/activity_device_detail.xml, in the form the data binding compiler generates. */
public abstract class ActivityDeviceDetailBinding extends ViewDataBinding {
  @NonNull
  public final android.view.View statusBarView;

  @NonNull
  public final android.widget.ImageView ivDevice;

  @NonNull
  public final android.widget.Button btnNext;

  protected ActivityDeviceDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.view.View statusBarView,
      android.widget.ImageView ivDevice,
      android.widget.Button btnNext) {
    super(_bindingComponent, _root, _localFieldCount);
    this.statusBarView = statusBarView;
    this.ivDevice = ivDevice;
    this.btnNext = btnNext;
  }

  @NonNull
  public static ActivityDeviceDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_device_detail, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityDeviceDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceDetailBinding bind(@NonNull View view) {
    // The cast assumes the view is the root of an activity_device_detail tree, because
    // ViewDataBinding.bind returns the binding for that layout id.
    return (ActivityDeviceDetailBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_device_detail);
  }
}
