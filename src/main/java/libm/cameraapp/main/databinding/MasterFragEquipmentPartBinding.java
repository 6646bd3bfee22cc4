/*
 * Binds the master_frag_equipment_part layout and exposes its RecyclerView as a public final
 * field. It offers static methods that inflate the layout or bind to an already inflated view, all
 * through ViewDataBinding with the default DataBindingComponent.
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

/** Binding of res/layout/master_frag_equipment_part.xml, in the form the data binding compiler generates. */
public abstract class MasterFragEquipmentPartBinding extends ViewDataBinding {
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView recyclerView;

  /**
   * The RecyclerView is stored once and stays fixed for the binding's life.
   */
  protected MasterFragEquipmentPartBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.recyclerview.widget.RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }

  @NonNull
  public static MasterFragEquipmentPartBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.master_frag_equipment_part, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates without a parent, so the returned root is unattached.
   */
  @NonNull
  public static MasterFragEquipmentPartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Needs a view inflated from master_frag_equipment_part, the layout id it passes on.
   */
  @NonNull
  public static MasterFragEquipmentPartBinding bind(@NonNull View view) {
    return (MasterFragEquipmentPartBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.master_frag_equipment_part);
  }
}
