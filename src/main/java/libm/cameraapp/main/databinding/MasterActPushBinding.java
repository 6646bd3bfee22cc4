/*
 * Holds the five views of R.layout.master_act_push as final typed fields and offers static entry
 * points that return them. Both inflate overloads end in ViewDataBinding.inflateInternal with the
 * default DataBindingComponent. bind instead attaches to a tree that is already inflated.
 * Subclasses pass the view references in through the protected constructor, which stores them
 * once.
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

/** Binding of res/layout/master_act_push.xml, in the form the data binding compiler generates. */
public abstract class MasterActPushBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView ivPushEquipmentClose;

  @NonNull
  public final android.widget.ImageView ivPushEquipmentOpen;

  @NonNull
  public final android.widget.ImageView ivPushEventImage;

  @NonNull
  public final android.widget.TextView tvPushDeviceName;

  @NonNull
  public final android.widget.TextView tvPushTime;

  /**
   * _localFieldCount is the number of observable fields the base class tracks;
   * MasterActPushBindingImpl passes 0.
   */
  protected MasterActPushBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView ivPushEquipmentClose, android.widget.ImageView ivPushEquipmentOpen, android.widget.ImageView ivPushEventImage, android.widget.TextView tvPushDeviceName, android.widget.TextView tvPushTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivPushEquipmentClose = ivPushEquipmentClose;
    this.ivPushEquipmentOpen = ivPushEquipmentOpen;
    this.ivPushEventImage = ivPushEventImage;
    this.tvPushDeviceName = tvPushDeviceName;
    this.tvPushTime = tvPushTime;
  }

  @NonNull
  public static MasterActPushBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // attachToRoot decides whether the inflated tree is added to root or only takes its layout
    // params from it.
    return ViewDataBinding.inflateInternal(inflater, R.layout.master_act_push, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MasterActPushBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the tree is returned detached and no parent layout params
    // are applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MasterActPushBinding bind(@NonNull View view) {
    // The view must come from R.layout.master_act_push for the result to be a
    // MasterActPushBinding.
    return (MasterActPushBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.master_act_push);
  }
}
