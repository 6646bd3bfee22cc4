/*
 * Exposes the two views of the master_act layout: a FrameLayout content area and a Material
 * TabLayout. The static inflate and bind methods return a concrete subclass that has located both
 * views and handed them to the protected constructor. The binding itself keeps only these two
 * final references.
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

/** Binding of res/layout/master_act.xml, in the form the data binding compiler generates. */
public abstract class MasterActBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.FrameLayout flMasterContent;

  @NonNull
  public final com.google.android.material.tabs.TabLayout tlMaster;

  /**
   * flMasterContent and tlMaster are assigned once, in the same order as slots 1 and 2 of the
   * subclass's array.
   */
  protected MasterActBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.FrameLayout flMasterContent, com.google.android.material.tabs.TabLayout tlMaster) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flMasterContent = flMasterContent;
    this.tlMaster = tlMaster;
  }

  /**
   * Inflates master_act with the default component, adding it to root only when attachToRoot is
   * true.
   */
  @NonNull
  public static MasterActBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.master_act, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * No parent, no attach: the returned root must be attached by the caller.
   */
  @NonNull
  public static MasterActBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Requires a view inflated from master_act; its layout id selects this type for the cast.
   */
  @NonNull
  public static MasterActBinding bind(@NonNull View view) {
    return (MasterActBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.master_act);
  }
}
