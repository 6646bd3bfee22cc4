/*
 * Declares the abstract binding for the QR-code save screen. It holds seven final view references
 * and two bound values, nid and device. The static inflate and bind methods create or attach an
 * instance for R.layout.activity_save_qr_code through ViewDataBinding with the default binding
 * component. The getters return the stored values directly, and subclasses must provide the
 * setters that store those values and schedule a rebind.
 */
package libm.cameraapp.bind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import libm.cameraapp.bind.R;

/** Binding of res/layout/activity_save_qr_code.xml, in the form the data binding compiler generates. */
public abstract class ActivitySaveQrCodeBinding extends ViewDataBinding {
  /**
   * Each view field is assigned once in the constructor from the view the subclass found in the
   * layout.
   */
  @NonNull
  public final android.view.View statusBar;

  @NonNull
  public final android.widget.LinearLayout layoutQrCode;

  @NonNull
  public final android.widget.ImageView ivQrCode;

  @NonNull
  public final android.widget.TextView tvQrCodeName;

  @NonNull
  public final android.widget.TextView tvQrCodeNid;

  @NonNull
  public final android.widget.Button btnSave;

  @NonNull
  public final android.widget.Button btnComplete;

  /**
   * Read by getNid; only a subclass's setNid writes it.
   */
  @Nullable
  protected String mNid;

  /**
   * May stay null; getDevice then returns null.
   */
  @Nullable
  protected libp.camera.data.data.Device mDevice;

  /**
   * The view parameters arrive in the same order the subclass reads them from its bindings array.
   */
  protected ActivitySaveQrCodeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.view.View statusBar,
      android.widget.LinearLayout layoutQrCode,
      android.widget.ImageView ivQrCode,
      android.widget.TextView tvQrCodeName,
      android.widget.TextView tvQrCodeNid,
      android.widget.Button btnSave,
      android.widget.Button btnComplete) {
    super(_bindingComponent, _root, _localFieldCount);
    this.statusBar = statusBar;
    this.layoutQrCode = layoutQrCode;
    this.ivQrCode = ivQrCode;
    this.tvQrCodeName = tvQrCodeName;
    this.tvQrCodeNid = tvQrCodeNid;
    this.btnSave = btnSave;
    this.btnComplete = btnComplete;
  }

  /**
   * Abstract so the subclass can record a dirty bit alongside storing the value.
   */
  public abstract void setNid(@Nullable String nid);

  @Nullable
  public String getNid() {
    return mNid;
  }

  public abstract void setDevice(@Nullable libp.camera.data.data.Device device);

  @Nullable
  public libp.camera.data.data.Device getDevice() {
    return mDevice;
  }

  @NonNull
  public static ActivitySaveQrCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Returns the subclass instance for the layout, cast to this type; attachToRoot decides
    // whether the inflated tree is added to root.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_save_qr_code, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivitySaveQrCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the caller must add the returned root view to a hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySaveQrCodeBinding bind(@NonNull View view) {
    // Wraps an already-inflated view of this layout instead of inflating a new one.
    return (ActivitySaveQrCodeBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_save_qr_code);
  }
}
