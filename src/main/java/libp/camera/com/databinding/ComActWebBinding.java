/*
 * Gives typed access to the six views of com_act_web: a progress bar, a toolbar, three text views
 * and a web view. The fields are final and are set once through the protected constructor by the
 * concrete binding. Callers get an instance only through the static inflate and bind methods,
 * which pass the layout id and the default binding component to ViewDataBinding.
 */
package libp.camera.com.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import libp.camera.com.R;

/** Binding of res/layout/com_act_web.xml, in the form the data binding compiler generates. */
public abstract class ComActWebBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ProgressBar progressBar;

  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  @NonNull
  public final android.widget.TextView tvAction;

  @NonNull
  public final android.widget.TextView tvRight;

  @NonNull
  public final android.widget.TextView tvTitle;

  @NonNull
  public final android.webkit.WebView webView;

  protected ComActWebBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ProgressBar progressBar, androidx.appcompat.widget.Toolbar toolbar, android.widget.TextView tvAction, android.widget.TextView tvRight, android.widget.TextView tvTitle, android.webkit.WebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.tvAction = tvAction;
    this.tvRight = tvRight;
    this.tvTitle = tvTitle;
    this.webView = webView;
  }

  /**
   * With attachToRoot false, root only lends its layout params, and the caller must add the
   * returned root view itself.
   */
  @NonNull
  public static ComActWebBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.com_act_web, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ComActWebBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the XML root's layout params are not applied until the view is placed
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComActWebBinding bind(@NonNull View view) {
    // For a view already inflated from com_act_web; the cast relies on that layout id resolving to
    // a subclass of this type.
    return (ComActWebBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.com_act_web);
  }
}
