/*
 * Gives typed access to the two id-bearing views of register_dialog_country, btnClose and
 * rvCountry, which a concrete subclass fills from the inflated tree. Callers get an instance in
 * one of two ways: by inflating the layout through the static inflate methods, or by binding an
 * already inflated root with bind. Both use the default component, if one was set through
 * DataBindingUtil.
 */
package lib.camera.register.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import lib.camera.register.R;

/** Binding of res/layout/register_dialog_country.xml, in the form the data binding compiler generates. */
public abstract class RegisterDialogCountryBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView btnClose;

  @NonNull
  public final libm.cameraapp.login.ui.country.ViewLetterIndex rvCountry;

  protected RegisterDialogCountryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView btnClose, libm.cameraapp.login.ui.country.ViewLetterIndex rvCountry) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClose = btnClose;
    this.rvCountry = rvCountry;
  }

  @NonNull
  public static RegisterDialogCountryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.register_dialog_country, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RegisterDialogCountryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and not attached, so the root's layout params from the XML are not applied and the
    // caller adds the root to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegisterDialogCountryBinding bind(@NonNull View view) {
    return (RegisterDialogCountryBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.register_dialog_country);
  }
}
