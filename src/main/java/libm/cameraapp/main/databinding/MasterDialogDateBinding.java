/*
 * Exposes the cancel and confirm TextViews and the day, month and year ViewWheelDate views of
 * R.layout.master_dialog_date as final fields. inflate creates a new tree and bind wraps an
 * existing one, both through the default DataBindingComponent. Subclasses set the five views once,
 * through the protected constructor.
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

/** Binding of res/layout/master_dialog_date.xml, in the form the data binding compiler generates. */
public abstract class MasterDialogDateBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView tvCancel;

  @NonNull
  public final android.widget.TextView tvConfirm;

  @NonNull
  public final libp.camera.ui.wheel.ViewWheelDate wheelDay;

  @NonNull
  public final libp.camera.ui.wheel.ViewWheelDate wheelMonth;

  @NonNull
  public final libp.camera.ui.wheel.ViewWheelDate wheelYear;

  /**
   * The argument order must match the order in which the subclass reads its binding slots;
   * swapping the wheel arguments would put each wheel in the wrong field.
   */
  protected MasterDialogDateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView tvCancel, android.widget.TextView tvConfirm, libp.camera.ui.wheel.ViewWheelDate wheelDay, libp.camera.ui.wheel.ViewWheelDate wheelMonth, libp.camera.ui.wheel.ViewWheelDate wheelYear) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
    this.wheelDay = wheelDay;
    this.wheelMonth = wheelMonth;
    this.wheelYear = wheelYear;
  }

  @NonNull
  public static MasterDialogDateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // attachToRoot decides whether the new tree is added to root or only takes root's layout
    // params.
    return ViewDataBinding.inflateInternal(inflater, R.layout.master_dialog_date, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MasterDialogDateBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached tree, because the parent is null and attaching is off.
    return inflate(inflater, null, false);
  }

  public static MasterDialogDateBinding bind(@NonNull View view) {
    // The cast holds only for a view inflated from R.layout.master_dialog_date.
    return ((MasterDialogDateBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.master_dialog_date));
  }
}
