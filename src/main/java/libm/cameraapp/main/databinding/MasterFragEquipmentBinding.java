/*
 * Binds the master_frag_equipment layout and holds its eight named views as public final fields.
 * These are two AppCompat image views, a SmartRefreshLayout, two plain View fields, two text views
 * and a ViewPager. Static inflate and bind methods obtain the binding through ViewDataBinding with
 * the default DataBindingComponent. Inflate creates the views, while bind reuses a view already
 * inflated from this layout.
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

/** Binding of res/layout/master_frag_equipment.xml, in the form the data binding compiler generates. */
public abstract class MasterFragEquipmentBinding extends ViewDataBinding {
  @NonNull
  public final androidx.appcompat.widget.AppCompatImageView ivAdd;

  @NonNull
  public final androidx.appcompat.widget.AppCompatImageView ivPushDisturb;

  @NonNull
  public final com.scwang.smart.refresh.layout.SmartRefreshLayout refreshLayout;

  /**
   * Typed as plain View, so statusBar and vIndicator give callers no widget-specific methods.
   */
  @NonNull
  public final android.view.View statusBar;

  @NonNull
  public final android.widget.TextView tvDevice;

  @NonNull
  public final android.widget.TextView tvHome;

  @NonNull
  public final android.view.View vIndicator;

  @NonNull
  public final androidx.viewpager.widget.ViewPager viewPager;

  /**
   * The argument order must match the slot order the subclass reads, from ivAdd in slot 1 through
   * viewPager in slot 8.
   */
  protected MasterFragEquipmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.appcompat.widget.AppCompatImageView ivAdd, androidx.appcompat.widget.AppCompatImageView ivPushDisturb, com.scwang.smart.refresh.layout.SmartRefreshLayout refreshLayout, android.view.View statusBar, android.widget.TextView tvDevice, android.widget.TextView tvHome, android.view.View vIndicator, androidx.viewpager.widget.ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivAdd = ivAdd;
    this.ivPushDisturb = ivPushDisturb;
    this.refreshLayout = refreshLayout;
    this.statusBar = statusBar;
    this.tvDevice = tvDevice;
    this.tvHome = tvHome;
    this.vIndicator = vIndicator;
    this.viewPager = viewPager;
  }

  @NonNull
  public static MasterFragEquipmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.master_frag_equipment, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MasterFragEquipmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Binds to a view already inflated from master_frag_equipment instead of inflating a new one.
   */
  @NonNull
  public static MasterFragEquipmentBinding bind(@NonNull View view) {
    return (MasterFragEquipmentBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.master_frag_equipment);
  }
}
