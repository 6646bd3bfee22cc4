/*
 * Abstract view holder for the equipment menu dialog layout. It exposes the about and delete text
 * views, the cancel button and the about marker view as final fields, each set once by the
 * constructor.
 */
package libm.cameraapp.main.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class MasterDialogEquipmentMenuBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvAbout;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final TextView tvDelete;

  @NonNull
  public final View vAboutPoint;

  /**
   * Passes the binding component, root and observed-field count to ViewDataBinding, then stores
   * each view reference.
   */
  protected MasterDialogEquipmentMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvAbout, Button btnCancel, TextView tvDelete, View vAboutPoint) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvAbout = tvAbout;
    this.btnCancel = btnCancel;
    this.tvDelete = tvDelete;
    this.vAboutPoint = vAboutPoint;
  }
}
