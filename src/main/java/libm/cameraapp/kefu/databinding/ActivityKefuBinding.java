/*
 * Gives the chat screen typed fields for its toolbar, title, clear button, wait count text,
 * message list and input menu; the last two are views of the Hyphenate helpdesk UI library. The
 * inflate methods build activity_kefu with its binding, the one-argument form without a parent and
 * unattached. bind wraps a root already built from that layout, and the subclass constructor
 * supplies the views.
 */
package libm.cameraapp.kefu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import libm.cameraapp.kefu.R;

/** Binding of res/layout/activity_kefu.xml, in the form the data binding compiler generates. */
public abstract class ActivityKefuBinding extends ViewDataBinding {
  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  @NonNull
  public final android.widget.TextView titleText;

  @NonNull
  public final android.widget.TextView clearButton;

  @NonNull
  public final android.widget.TextView waitCountText;

  @NonNull
  public final com.hyphenate.helpdesk.easeui.widget.MessageList messageList;

  @NonNull
  public final com.hyphenate.helpdesk.easeui.widget.EaseChatInputMenu inputMenu;

  /**
   * Views arrive in layout order; _localFieldCount is the number of observed fields, 0 from
   * ActivityKefuBindingImpl.
   */
  protected ActivityKefuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.appcompat.widget.Toolbar toolbar,
      android.widget.TextView titleText,
      android.widget.TextView clearButton,
      android.widget.TextView waitCountText,
      com.hyphenate.helpdesk.easeui.widget.MessageList messageList,
      com.hyphenate.helpdesk.easeui.widget.EaseChatInputMenu inputMenu) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.titleText = titleText;
    this.clearButton = clearButton;
    this.waitCountText = waitCountText;
    this.messageList = messageList;
    this.inputMenu = inputMenu;
  }

  @NonNull
  public static ActivityKefuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_kefu, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityKefuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityKefuBinding bind(@NonNull View view) {
    // Yields this class only for the root of an inflated activity_kefu layout.
    return (ActivityKefuBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_kefu);
  }
}
