/*
 * Exposes six views of the master_act_detection_guide layout as final fields: two tab TextViews
 * (tabAvoid, tabInstall), a toolbar, a tip and a title TextView, and a ViewPager. A concrete
 * subclass finds them during inflate or bind and passes them to the protected constructor. The
 * binding does not connect the tabs to the pager, so any such wiring must be done by the code that
 * uses these fields.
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

/** Binding of res/layout/master_act_detection_guide.xml, in the form the data binding compiler generates. */
public abstract class MasterActDetectionGuideBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView tabAvoid;

  @NonNull
  public final android.widget.TextView tabInstall;

  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  @NonNull
  public final android.widget.TextView tvGuideTip;

  @NonNull
  public final android.widget.TextView tvGuideTitle;

  @NonNull
  public final androidx.viewpager.widget.ViewPager viewPager;

  /**
   * Each view fills one final field. The parameter order mirrors slots 1 to 6 of the subclass's
   * bindings array, so the two must change together.
   */
  protected MasterActDetectionGuideBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView tabAvoid, android.widget.TextView tabInstall, androidx.appcompat.widget.Toolbar toolbar, android.widget.TextView tvGuideTip, android.widget.TextView tvGuideTitle, androidx.viewpager.widget.ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tabAvoid = tabAvoid;
    this.tabInstall = tabInstall;
    this.toolbar = toolbar;
    this.tvGuideTip = tvGuideTip;
    this.tvGuideTitle = tvGuideTitle;
    this.viewPager = viewPager;
  }

  /**
   * Inflates master_act_detection_guide with the default component. root becomes the parent only
   * when attachToRoot is true, and may be null otherwise.
   */
  @NonNull
  public static MasterActDetectionGuideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.master_act_detection_guide, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * No parent and no attach, so the caller places the returned root.
   */
  @NonNull
  public static MasterActDetectionGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Valid only for a view inflated from master_act_detection_guide, whose layout id makes the cast
   * hold.
   */
  @NonNull
  public static MasterActDetectionGuideBinding bind(@NonNull View view) {
    return (MasterActDetectionGuideBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.master_act_detection_guide);
  }
}
