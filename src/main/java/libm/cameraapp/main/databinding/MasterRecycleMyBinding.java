/*
 * Typed handle to the four views of the master_recycle_my row layout. The static inflate and bind
 * methods pass the work to ViewDataBinding with the app's default binding component, and the
 * concrete MasterRecycleMyBindingImpl it builds hands the found views to this constructor to fill
 * the final fields.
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

/** Binding of res/layout/master_recycle_my.xml, in the form the data binding compiler generates. */
public abstract class MasterRecycleMyBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView ivRvMyIcon;

  @NonNull
  public final android.widget.ImageView ivRvMyPoint;

  @NonNull
  public final android.widget.TextView tvRvMyNext;

  @NonNull
  public final android.widget.TextView tvRvMyText;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks;
   * MasterRecycleMyBindingImpl passes 0.
   */
  protected MasterRecycleMyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView ivRvMyIcon, android.widget.ImageView ivRvMyPoint, android.widget.TextView tvRvMyNext, android.widget.TextView tvRvMyText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivRvMyIcon = ivRvMyIcon;
    this.ivRvMyPoint = ivRvMyPoint;
    this.tvRvMyNext = tvRvMyNext;
    this.tvRvMyText = tvRvMyText;
  }

  @NonNull
  public static MasterRecycleMyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.master_recycle_my, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MasterRecycleMyBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and attachToRoot false, the root's layout attributes have no container to be
    // read against, and the view comes back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MasterRecycleMyBinding bind(@NonNull View view) {
    // The cast relies on the view having been inflated from master_recycle_my.
    return (MasterRecycleMyBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.master_recycle_my);
  }
}
