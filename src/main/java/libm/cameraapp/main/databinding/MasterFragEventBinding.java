/*
 * Gives typed, final access to the fifteen id-bearing views of master_frag_event: five btnFilter
 * and four tvTab TextViews, tvDate and tvDevice, a LinearLayout, a toolbar View, an indicator View
 * and a ViewPager. Callers get an instance from inflate, which builds a new view tree, or from
 * bind, which wraps an existing one. Both go through ViewDataBinding with the default binding
 * component and the master_frag_event layout id. A subclass supplies the concrete views to the
 * protected constructor, and the fields never change after that.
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

/** Binding of res/layout/master_frag_event.xml, in the form the data binding compiler generates. */
public abstract class MasterFragEventBinding extends ViewDataBinding {
  /**
   * The five btnFilter fields are typed as TextView, not Button, so callers get only TextView
   * methods on them without a cast.
   */
  @NonNull
  public final android.widget.TextView btnFilter1;

  @NonNull
  public final android.widget.TextView btnFilter2;

  @NonNull
  public final android.widget.TextView btnFilter3;

  @NonNull
  public final android.widget.TextView btnFilter4;

  @NonNull
  public final android.widget.TextView btnFilter5;

  @NonNull
  public final android.widget.LinearLayout layoutNoDevice;

  /**
   * toolbar is typed as plain View, so any toolbar-specific method needs a cast by the caller.
   */
  @NonNull
  public final android.view.View toolbar;

  @NonNull
  public final android.widget.TextView tvDate;

  @NonNull
  public final android.widget.TextView tvDevice;

  @NonNull
  public final android.widget.TextView tvTab0;

  @NonNull
  public final android.widget.TextView tvTab1;

  @NonNull
  public final android.widget.TextView tvTab2;

  @NonNull
  public final android.widget.TextView tvTab3;

  @NonNull
  public final android.view.View viewIndicator;

  @NonNull
  public final androidx.viewpager.widget.ViewPager viewPager;

  /**
   * Each argument is stored in the field of the same name. Parameter order must match the slot
   * order the subclass reads from its bindings array. Many neighbours share the TextView type, so
   * a swap would still compile but wire the wrong view.
   */
  protected MasterFragEventBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView btnFilter1, android.widget.TextView btnFilter2, android.widget.TextView btnFilter3, android.widget.TextView btnFilter4, android.widget.TextView btnFilter5, android.widget.LinearLayout layoutNoDevice, android.view.View toolbar, android.widget.TextView tvDate, android.widget.TextView tvDevice, android.widget.TextView tvTab0, android.widget.TextView tvTab1, android.widget.TextView tvTab2, android.widget.TextView tvTab3, android.view.View viewIndicator, androidx.viewpager.widget.ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnFilter1 = btnFilter1;
    this.btnFilter2 = btnFilter2;
    this.btnFilter3 = btnFilter3;
    this.btnFilter4 = btnFilter4;
    this.btnFilter5 = btnFilter5;
    this.layoutNoDevice = layoutNoDevice;
    this.toolbar = toolbar;
    this.tvDate = tvDate;
    this.tvDevice = tvDevice;
    this.tvTab0 = tvTab0;
    this.tvTab1 = tvTab1;
    this.tvTab2 = tvTab2;
    this.tvTab3 = tvTab3;
    this.viewIndicator = viewIndicator;
    this.viewPager = viewPager;
  }

  @NonNull
  public static MasterFragEventBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot true the inflater adds the new tree to root. With false, root only
    // supplies layout parameters and attaching is left to the caller.
    return ViewDataBinding.inflateInternal(inflater, R.layout.master_frag_event, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MasterFragEventBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater has nothing to resolve the root element's layout_ attributes
    // against, so it drops them.
    return inflate(inflater, null, false);
  }

  /**
   * Wraps a view already inflated from master_frag_event; the cast assumes ViewDataBinding.bind
   * returns this layout's binding.
   */
  public static MasterFragEventBinding bind(@NonNull View view) {
    return ((MasterFragEventBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.master_frag_event));
  }
}
