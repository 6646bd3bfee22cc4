/*
 * Holds direct references to three views of the finish screen layout and offers static factories
 * that inflate that layout or attach to a tree already inflated from it. A concrete subclass finds
 * the views and hands them to the protected constructor, after which callers read the public final
 * fields. Nothing here is bound to data.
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

/** Binding of res/layout/bind_frag_finish.xml, in the form the data binding compiler generates. */
public abstract class BindFragFinishBinding extends ViewDataBinding {
  @NonNull
  public final android.view.View statusBar;

  @NonNull
  public final android.widget.ImageView ivBack;

  @NonNull
  public final libm.cameraapp.bind.ui.ViewBindProgress progress;

  protected BindFragFinishBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.view.View statusBar,
      android.widget.ImageView ivBack,
      libm.cameraapp.bind.ui.ViewBindProgress progress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.statusBar = statusBar;
    this.ivBack = ivBack;
    this.progress = progress;
  }

  @NonNull
  public static BindFragFinishBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot false, root, if given, only supplies layout parameters and the new tree
    // stays detached.
    return ViewDataBinding.inflateInternal(inflater, R.layout.bind_frag_finish, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BindFragFinishBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BindFragFinishBinding bind(@NonNull View view) {
    // The cast holds only for a view inflated from bind_frag_finish.
    return (BindFragFinishBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.bind_frag_finish);
  }
}
