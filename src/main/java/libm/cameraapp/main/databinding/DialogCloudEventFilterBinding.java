/*
 * Gives typed access to the cloud event filter dialog's views: its root ConstraintLayout, a close
 * icon, the RecyclerView of event types and a title. Use inflate for a new dialog view, or bind
 * when the view already exists. Each field is set once in the constructor and never changes.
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

/** Binding of res/layout/dialog_cloud_event_filter.xml, in the form the data binding compiler generates. */
public abstract class DialogCloudEventFilterBinding extends ViewDataBinding {
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout clRoot;

  @NonNull
  public final androidx.appcompat.widget.AppCompatImageView ivClose;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView rvEventType;

  @NonNull
  public final android.widget.TextView tvTitle;

  /**
   * The subclass passes in the four views it found in the inflated tree, and they are stored as
   * final fields.
   */
  protected DialogCloudEventFilterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.constraintlayout.widget.ConstraintLayout clRoot, androidx.appcompat.widget.AppCompatImageView ivClose, androidx.recyclerview.widget.RecyclerView rvEventType, android.widget.TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clRoot = clRoot;
    this.ivClose = ivClose;
    this.rvEventType = rvEventType;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static DialogCloudEventFilterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Goes through ViewDataBinding so the binding class registered for dialog_cloud_event_filter
    // is created along with the views.
    return ViewDataBinding.inflateInternal(inflater, R.layout.dialog_cloud_event_filter, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogCloudEventFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and without parent layout params; the dialog or caller attaches the root.
    return inflate(inflater, null, false);
  }

  public static DialogCloudEventFilterBinding bind(@NonNull View view) {
    // Works only on a root inflated from dialog_cloud_event_filter.
    return ((DialogCloudEventFilterBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_cloud_event_filter));
  }
}
