/*
 * Exposes the payment-result screen's five buttons, result image, order container, toolbar and
 * eight text views as final fields. The protected constructor stores them once. inflate builds
 * master_act_pay_res together with its binding, and bind reuses a tree already inflated from it.
 * Nothing here reads or sets view state, so callers decide which buttons and texts to show for a
 * given result.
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

/** Binding of res/layout/master_act_pay_res.xml, in the form the data binding compiler generates. */
public abstract class MasterActPayResBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button btnClose;

  @NonNull
  public final android.widget.Button btnFinish;

  @NonNull
  public final android.widget.Button btnHistory;

  @NonNull
  public final android.widget.Button btnRepay;

  @NonNull
  public final android.widget.Button btnRetry;

  @NonNull
  public final android.widget.ImageView ivResult;

  /**
   * layoutOrder is a LinearLayout, so a caller can hide the order rows as one unit instead of each
   * text view.
   */
  @NonNull
  public final android.widget.LinearLayout layoutOrder;

  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  @NonNull
  public final android.widget.TextView tvDevName;

  @NonNull
  public final android.widget.TextView tvPackage;

  @NonNull
  public final android.widget.TextView tvPrice;

  /**
   * tvPriceSymbol and tvPrice are separate TextViews, so the symbol and the amount are set
   * independently.
   */
  @NonNull
  public final android.widget.TextView tvPriceSymbol;

  @NonNull
  public final android.widget.TextView tvResult;

  @NonNull
  public final android.widget.TextView tvResultDes;

  @NonNull
  public final android.widget.TextView tvTitle;

  @NonNull
  public final android.widget.TextView tvValidTime;

  /**
   * Parameters run in alphabetical order of their names, from btnClose to tvValidTime. Callers
   * pass views by position, so the eight trailing TextView parameters could be swapped without any
   * error.
   */
  protected MasterActPayResBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.Button btnClose, android.widget.Button btnFinish, android.widget.Button btnHistory, android.widget.Button btnRepay, android.widget.Button btnRetry, android.widget.ImageView ivResult, android.widget.LinearLayout layoutOrder, androidx.appcompat.widget.Toolbar toolbar, android.widget.TextView tvDevName, android.widget.TextView tvPackage, android.widget.TextView tvPrice, android.widget.TextView tvPriceSymbol, android.widget.TextView tvResult, android.widget.TextView tvResultDes, android.widget.TextView tvTitle, android.widget.TextView tvValidTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClose = btnClose;
    this.btnFinish = btnFinish;
    this.btnHistory = btnHistory;
    this.btnRepay = btnRepay;
    this.btnRetry = btnRetry;
    this.ivResult = ivResult;
    this.layoutOrder = layoutOrder;
    this.toolbar = toolbar;
    this.tvDevName = tvDevName;
    this.tvPackage = tvPackage;
    this.tvPrice = tvPrice;
    this.tvPriceSymbol = tvPriceSymbol;
    this.tvResult = tvResult;
    this.tvResultDes = tvResultDes;
    this.tvTitle = tvTitle;
    this.tvValidTime = tvValidTime;
  }

  @NonNull
  public static MasterActPayResBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // attachToRoot decides whether root receives the new tree or only lends its layout parameters.
    return ViewDataBinding.inflateInternal(inflater, R.layout.master_act_pay_res, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MasterActPayResBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MasterActPayResBinding bind(@NonNull View view) {
    // The cast assumes the lookup for master_act_pay_res returns this binding type.
    return (MasterActPayResBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.master_act_pay_res);
  }
}
