/*
 * Binds the master_dialog_push_disturb layout and exposes its RecyclerView as a public final
 * field. It offers static methods that inflate the layout or bind to an already inflated view, via
 * ViewDataBinding and the default DataBindingComponent.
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

/** Binding of res/layout/master_dialog_push_disturb.xml, in the form the data binding compiler generates. */
public abstract class MasterDialogPushDisturbBinding extends ViewDataBinding {
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView recyclerView;

  protected MasterDialogPushDisturbBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.recyclerview.widget.RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }

  @NonNull
  public static MasterDialogPushDisturbBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.master_dialog_push_disturb, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * Shortcut for inflate(inflater, null, false), so the result is not attached to any parent.
   */
  @NonNull
  public static MasterDialogPushDisturbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Expects a view that comes from master_dialog_push_disturb, the layout id passed to
   * ViewDataBinding.bind.
   */
  @NonNull
  public static MasterDialogPushDisturbBinding bind(@NonNull View view) {
    return (MasterDialogPushDisturbBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.master_dialog_push_disturb);
  }
}
