/*
 * Gives typed access to one option row of the cloud event filter: its root layout, a check icon, a
 * type icon and a name. It has no bound variables, so callers set every view themselves. inflate
 * creates the row, and bind wraps a row that already exists.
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

/** Binding of res/layout/item_cloud_event_option.xml, in the form the data binding compiler generates. */
public abstract class ItemCloudEventOptionBinding extends ViewDataBinding {
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout clRoot;

  @NonNull
  public final androidx.appcompat.widget.AppCompatImageView ivCheck;

  @NonNull
  public final androidx.appcompat.widget.AppCompatImageView ivIcon;

  @NonNull
  public final android.widget.TextView tvName;

  /**
   * Stores the four views found in the inflated row, in the same order as the fields.
   */
  protected ItemCloudEventOptionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.constraintlayout.widget.ConstraintLayout clRoot, androidx.appcompat.widget.AppCompatImageView ivCheck, androidx.appcompat.widget.AppCompatImageView ivIcon, android.widget.TextView tvName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clRoot = clRoot;
    this.ivCheck = ivCheck;
    this.ivIcon = ivIcon;
    this.tvName = tvName;
  }

  @NonNull
  public static ItemCloudEventOptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Inflates item_cloud_event_option through ViewDataBinding, so the binding is created with the
    // views.
    return ViewDataBinding.inflateInternal(inflater, R.layout.item_cloud_event_option, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemCloudEventOptionBinding inflate(@NonNull LayoutInflater inflater) {
    // A detached row with no parent layout params, ready to be added by its adapter.
    return inflate(inflater, null, false);
  }

  public static ItemCloudEventOptionBinding bind(@NonNull View view) {
    // Fails to produce this binding unless the view is the root of item_cloud_event_option.
    return ((ItemCloudEventOptionBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_cloud_event_option));
  }
}
