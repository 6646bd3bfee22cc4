/*
 * Exposes the RecyclerView and SmartRefreshLayout of master_frag_event_type as final fields, set
 * once by a subclass through the protected constructor. The static inflate overloads create a new
 * tree for that layout, and bind wraps an existing one; both use the default binding component.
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

/** Binding of res/layout/master_frag_event_type.xml, in the form the data binding compiler generates. */
public abstract class MasterFragEventTypeBinding extends ViewDataBinding {
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView recyclerView;

  /**
   * SmartRefreshLayout comes from the com.scwang.smart.refresh.layout library, so this binding
   * needs that library on the classpath.
   */
  @NonNull
  public final com.scwang.smart.refresh.layout.SmartRefreshLayout refreshLayout;

  protected MasterFragEventTypeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.recyclerview.widget.RecyclerView recyclerView, com.scwang.smart.refresh.layout.SmartRefreshLayout refreshLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
  }

  @NonNull
  public static MasterFragEventTypeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.master_frag_event_type, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MasterFragEventTypeBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attach means the root's layout_ attributes are ignored, so prefer the
    // three-argument overload when a parent is at hand.
    return inflate(inflater, null, false);
  }

  public static MasterFragEventTypeBinding bind(@NonNull View view) {
    return ((MasterFragEventTypeBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.master_frag_event_type));
  }
}
