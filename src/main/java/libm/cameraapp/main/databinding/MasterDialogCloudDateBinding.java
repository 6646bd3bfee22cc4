/*
 * Exposes the seven views of R.layout.master_dialog_cloud_date and holds one bindable
 * CloudDateDialogViewModel. setViewModel is abstract, so the subclass decides how a new view model
 * marks bindings dirty and triggers a rebind, while getViewModel just returns the stored field.
 * The static inflate overloads and bind return the binding through the default
 * DataBindingComponent. Subclasses pass the views in through the protected constructor, whose
 * argument order must match the fields.
 */
package libm.cameraapp.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import libm.cameraapp.main.R;

/** Binding of res/layout/master_dialog_cloud_date.xml, in the form the data binding compiler generates. */
public abstract class MasterDialogCloudDateBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView closeButton;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView dateRecyclerView;

  @NonNull
  public final android.widget.TextView errorText;

  @NonNull
  public final android.widget.ProgressBar loadingView;

  @NonNull
  public final android.widget.TextView monthYearText;

  @NonNull
  public final android.widget.ImageView nextMonthButton;

  @NonNull
  public final android.widget.ImageView prevMonthButton;

  /**
   * Null until setViewModel is called, and written only by subclasses.
   */
  @Bindable
  protected libm.cameraapp.main.device.dialog.CloudDateDialogViewModel mViewModel;

  /**
   * _localFieldCount sizes the base class's table of observed fields;
   * MasterDialogCloudDateBindingImpl passes 1, for its one LiveData.
   */
  protected MasterDialogCloudDateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView closeButton, androidx.recyclerview.widget.RecyclerView dateRecyclerView, android.widget.TextView errorText, android.widget.ProgressBar loadingView, android.widget.TextView monthYearText, android.widget.ImageView nextMonthButton, android.widget.ImageView prevMonthButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeButton = closeButton;
    this.dateRecyclerView = dateRecyclerView;
    this.errorText = errorText;
    this.loadingView = loadingView;
    this.monthYearText = monthYearText;
    this.nextMonthButton = nextMonthButton;
    this.prevMonthButton = prevMonthButton;
  }

  /**
   * Implementations store the view model in mViewModel; getViewModel returns whatever was stored
   * last.
   */
  public abstract void setViewModel(@Nullable libm.cameraapp.main.device.dialog.CloudDateDialogViewModel viewModel);

  @Nullable
  public libm.cameraapp.main.device.dialog.CloudDateDialogViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static MasterDialogCloudDateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot true the tree joins root; with false root supplies only layout params.
    return ViewDataBinding.inflateInternal(inflater, R.layout.master_dialog_cloud_date, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MasterDialogCloudDateBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and false return a detached tree.
    return inflate(inflater, null, false);
  }

  public static MasterDialogCloudDateBinding bind(@NonNull View view) {
    // The view must come from R.layout.master_dialog_cloud_date for the result to be this type.
    return ((MasterDialogCloudDateBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.master_dialog_cloud_date));
  }
}
