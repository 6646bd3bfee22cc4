/*
 * Holds the RecyclerView of the master_dialog_kefu_device_info layout as a public final field,
 * which subclasses fill in through the protected constructor. No static inflate or bind methods
 * are declared.
 */
package libm.cameraapp.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/** Binding of res/layout/master_dialog_kefu_device_info.xml, in the form the data binding compiler generates. */
public abstract class MasterDialogKefuDeviceInfoBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  protected MasterDialogKefuDeviceInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }
}
