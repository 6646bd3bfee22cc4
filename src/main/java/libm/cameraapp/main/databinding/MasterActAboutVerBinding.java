/*
 * Exposes the toolbar, title text and version text of the master_act_about_ver layout as final
 * fields. A concrete subclass finds these views during inflate or bind and passes them to the
 * protected constructor. The binding holds no data, so callers read and write the views directly,
 * for example putting the version string into tvVersion.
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

/** Binding of res/layout/master_act_about_ver.xml, in the form the data binding compiler generates. */
public abstract class MasterActAboutVerBinding extends ViewDataBinding {
  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  @NonNull
  public final android.widget.TextView tvTitle;

  @NonNull
  public final android.widget.TextView tvVersion;

  /**
   * Each argument fills one final field. The order matches slots 1 to 3 of the subclass's bindings
   * array.
   */
  protected MasterActAboutVerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.appcompat.widget.Toolbar toolbar, android.widget.TextView tvTitle, android.widget.TextView tvVersion) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.tvTitle = tvTitle;
    this.tvVersion = tvVersion;
  }

  /**
   * Inflates master_act_about_ver using the default component. attachToRoot decides whether root
   * becomes the parent or only supplies layout parameters.
   */
  @NonNull
  public static MasterActAboutVerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.master_act_about_ver, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passes null and false, so the root is returned unattached.
   */
  @NonNull
  public static MasterActAboutVerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view must come from master_act_about_ver for the cast to this type to hold.
   */
  @NonNull
  public static MasterActAboutVerBinding bind(@NonNull View view) {
    return (MasterActAboutVerBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.master_act_about_ver);
  }
}
