/*
 * Provides typed fields for five views: the status bar, a back image, the title, a text named
 * redLightHelp and a next button. A subclass looks them up and passes them to the protected
 * constructor. The static factories inflate the layout or bind a view already inflated from it,
 * all through the default binding component.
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

/** Binding of res/layout/bind_frag_second.xml, in the form the data binding compiler generates. */
public abstract class BindFragSecondBinding extends ViewDataBinding {
  @NonNull
  public final android.view.View statusBar;

  @NonNull
  public final android.widget.ImageView backButton;

  @NonNull
  public final android.widget.TextView titleText;

  @NonNull
  public final android.widget.TextView redLightHelp;

  @NonNull
  public final android.widget.Button nextButton;

  /**
   * titleText and redLightHelp share a type, so the compiler does not check their argument order;
   * it must match the subclass's slots 3 and 4.
   */
  protected BindFragSecondBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.view.View statusBar,
      android.widget.ImageView backButton,
      android.widget.TextView titleText,
      android.widget.TextView redLightHelp,
      android.widget.Button nextButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.statusBar = statusBar;
    this.backButton = backButton;
    this.titleText = titleText;
    this.redLightHelp = redLightHelp;
    this.nextButton = nextButton;
  }

  @NonNull
  public static BindFragSecondBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.bind_frag_second, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BindFragSecondBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BindFragSecondBinding bind(@NonNull View view) {
    return (BindFragSecondBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.bind_frag_second);
  }
}
