/*
 * Gives typed access to one calendar day cell: a background image, the day text and a dot, plus
 * two bound variables, the CloudDateItem and the click listener. The variables live in mItem and
 * mListener, are set through the abstract setters, and the getters return them as last stored.
 * inflate creates a new cell, and bind wraps an existing one.
 */
package libm.cameraapp.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import libm.cameraapp.main.R;

/** Binding of res/layout/item_cloud_date.xml, in the form the data binding compiler generates. */
public abstract class ItemCloudDateBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView ivDayBg;

  @NonNull
  public final android.widget.TextView tvDay;

  @NonNull
  public final android.view.View vDot;

  /**
   * Stays null until setItem stores a value.
   */
  @Bindable
  protected libm.cameraapp.main.device.dialog.CloudDateItem mItem;

  /**
   * Stays null until setListener is called, so the getter can return null.
   */
  @Bindable
  protected libm.cameraapp.main.device.dialog.CloudDateAdapter.OnDateClickListener mListener;

  /**
   * Only the three views are passed in; the two variables start empty and are set afterwards.
   */
  protected ItemCloudDateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView ivDayBg, android.widget.TextView tvDay, android.view.View vDot) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivDayBg = ivDayBg;
    this.tvDay = tvDay;
    this.vDot = vDot;
  }

  public abstract void setItem(@Nullable libm.cameraapp.main.device.dialog.CloudDateItem item);

  @Nullable
  public libm.cameraapp.main.device.dialog.CloudDateItem getItem() {
    return mItem;
  }

  public abstract void setListener(@Nullable libm.cameraapp.main.device.dialog.CloudDateAdapter.OnDateClickListener listener);

  @Nullable
  public libm.cameraapp.main.device.dialog.CloudDateAdapter.OnDateClickListener getListener() {
    return mListener;
  }

  @NonNull
  public static ItemCloudDateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // root, when given with attachToRoot false, only shapes the layout params of item_cloud_date's
    // root.
    return ViewDataBinding.inflateInternal(inflater, R.layout.item_cloud_date, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemCloudDateBinding inflate(@NonNull LayoutInflater inflater) {
    // Makes a detached cell, as a RecyclerView holder needs before the view is added to the list.
    return inflate(inflater, null, false);
  }

  public static ItemCloudDateBinding bind(@NonNull View view) {
    // The view must come from item_cloud_date.
    return ((ItemCloudDateBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_cloud_date));
  }
}
