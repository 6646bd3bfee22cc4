/*
 * Binds the equipment-event dialog layout, whose only named view is a RecyclerView. It offers
 * static methods to inflate the layout or to bind to an existing view, through ViewDataBinding
 * with the default DataBindingComponent.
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

/** Binding of res/layout/master_dialog_event_of_equipment.xml, in the form the data binding compiler generates. */
public abstract class MasterDialogEventOfEquipmentBinding extends ViewDataBinding {
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView recyclerView;

  /**
   * The single RecyclerView is stored once and stays fixed.
   */
  protected MasterDialogEventOfEquipmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.recyclerview.widget.RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }

  /**
   * Passing a parent with attachToRoot false lets the parent's layout params apply to the root
   * without adding the root to that parent.
   */
  @NonNull
  public static MasterDialogEventOfEquipmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.master_dialog_event_of_equipment, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MasterDialogEventOfEquipmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Looks up the binding for a view already inflated from master_dialog_event_of_equipment and
   * casts it to this type.
   */
  public static MasterDialogEventOfEquipmentBinding bind(@NonNull View view) {
    return ((MasterDialogEventOfEquipmentBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.master_dialog_event_of_equipment));
  }
}
