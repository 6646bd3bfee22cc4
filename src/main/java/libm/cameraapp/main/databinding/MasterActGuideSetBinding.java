/*
 * Holds the guide-setting screen's item container, switch, toolbar and three text views as final
 * fields for callers to wire up. The static inflate overloads create the layout and its binding at
 * once, and bind attaches to a tree already inflated from master_act_guide_set. The fields are set
 * only by the protected constructor, which the subclass calls by position.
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

/** Binding of res/layout/master_act_guide_set.xml, in the form the data binding compiler generates. */
public abstract class MasterActGuideSetBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.LinearLayout layoutItem;

  /**
   * A SwitchCompat whose checked state is not bound to anything here, so the caller reads and sets
   * it directly.
   */
  @NonNull
  public final androidx.appcompat.widget.SwitchCompat switchItem;

  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  @NonNull
  public final android.widget.TextView tvItemDesc;

  @NonNull
  public final android.widget.TextView tvItemName;

  @NonNull
  public final android.widget.TextView tvTitle;

  /**
   * The six view parameters must stay in the order the subclass passes bindings[1] to bindings[6].
   * Swapping any of the three TextView parameters would compile and run but point each field at
   * the wrong view.
   */
  protected MasterActGuideSetBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.LinearLayout layoutItem, androidx.appcompat.widget.SwitchCompat switchItem, androidx.appcompat.widget.Toolbar toolbar, android.widget.TextView tvItemDesc, android.widget.TextView tvItemName, android.widget.TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutItem = layoutItem;
    this.switchItem = switchItem;
    this.toolbar = toolbar;
    this.tvItemDesc = tvItemDesc;
    this.tvItemName = tvItemName;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static MasterActGuideSetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.master_act_guide_set, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MasterActGuideSetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MasterActGuideSetBinding bind(@NonNull View view) {
    return (MasterActGuideSetBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.master_act_guide_set);
  }
}
