/*
 * Base activity that inflates a data-binding layout, routes back presses through one overridable
 * hook, pads content around system bars and registers itself by page name. onCreate runs a fixed
 * order: status bar color, edge-to-edge, super, back callback, binding from getLayoutId,
 * initViews, insets, then registration when getPageName is non-empty. Subclasses steer it through
 * hooks for the layout, page name, inset target views and back behaviour. Subscriptions placed in
 * disposables are disposed in onDestroy. The registry entry is removed by finish or, if finish
 * never ran, by onDestroy.
 */
package libp.camera.com;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.window.layout.WindowMetrics;
import androidx.window.layout.WindowMetricsCalculator;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import libp.camera.tool.UtilActivity;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilToolBar;
import libp.camera.tool.UtilsSystems;
import libp.camera.ui.DialogLoading;

import me.jessyan.autosize.AutoSize;

public class ComBindAct<V extends ViewDataBinding> extends AppCompatActivity implements
    View.OnClickListener {

  /////////////////////// live-data / 变量 / 通用 ///////////////////////
  public V binding;

  /**
   * Subclasses add their subscriptions here so they are all disposed together when the activity is
   * destroyed.
   */
  protected final ArrayList<Disposable> disposables = new ArrayList<>();
  private DialogLoading loadingDialog;
  /**
   * finish sets this so that onDestroy does not remove the registry entry a second time.
   */
  private boolean finished;
  /**
   * onConfigurationChanged compares the new orientation against this flag. This class never
   * changes it, so a subclass has to keep it current.
   */
  protected boolean portrait = true;
  /**
   * The callback is enabled from the start and registered in onCreate, so every back press reaches
   * onBackPressedRequested first.
   */
  private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
    @Override
    public void handleOnBackPressed() {
      onBackPressedRequested();
    }
  };

  @Override
  public void onClick(View v) {
  }

  /**
   * Empty by default, which keeps the activity out of the UtilActivity registry.
   */
  public String getPageName() {
    return "";
  }

  public ArrayList<Disposable> getDisposables() {
    return disposables;
  }

  public void dismissLoading() {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
      // Dropping the reference makes the next showLoading build a fresh dialog.
      loadingDialog = null;
    }
  }

  /**
   * onCreate passes this to DataBindingUtil.setContentView, so subclasses return their layout
   * resource here.
   */
  public int getLayoutId() {
    return 0;
  }

  /**
   * Called once the content view and its binding are set.
   */
  public void initViews() {
  }

  public void initStatusBar() {
    UtilToolBar.setStatusBarColor2(this, android.graphics.Color.WHITE);
  }

  /////////////////////// init-view / 通用 ///////////////////////
  public void setupActionBar(int toolbarId, boolean homeAsUp) {
    Toolbar toolbar = findViewById(toolbarId);
    if (toolbar != null) {
      // The toolbar's own title is blanked. getSupportActionBar is non-null right after
      // setSupportActionBar with a toolbar.
      toolbar.setTitle("");
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(homeAsUp);
      getSupportActionBar().setHomeButtonEnabled(homeAsUp);
    }
  }

  public void setClickListeners(View... views) {
    for (View v : views) {
      if (v != null) {
        v.setOnClickListener(this);
      }
    }
  }

  public void showLoading() {
    // One dialog is built lazily and reused. The user cannot cancel it, so dismissLoading has to
    // close it.
    if (loadingDialog == null) {
      loadingDialog = new DialogLoading.Builder(this)
          .setMessage(getString(R.string.loading))
          .setCancelable(false)
          .create();
    }
    if (!loadingDialog.isShowing()) {
      loadingDialog.show();
    }
  }

  /////////////////////// Method / 方法 ///////////////////////
  /**
   * 支持点击返回键
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Every menu item, not only home, is treated as back. It goes through the dispatcher, so
    // onBackPressedRequested still decides what happens.
    getOnBackPressedDispatcher().onBackPressed();
    return true;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // While a view holds focus, a touch that reaches the activity only hides the keyboard. It
    // returns that call's result instead of running the default handling.
    if (getCurrentFocus() != null) {//点击屏幕关闭键盘
      InputMethodManager inputMethodManager =
          (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      return inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
    return super.onTouchEvent(event);
  }

  /**
   * 模拟虚拟返回键点击事件
   */
  protected final void dispatchSystemBack() {
    // With this callback off, the dispatcher falls through to any other enabled callback or the
    // default back behaviour. Re-enabling it afterwards keeps later presses routed through
    // onBackPressedRequested.
    backPressedCallback.setEnabled(false);
    getOnBackPressedDispatcher().onBackPressed();
    backPressedCallback.setEnabled(true);
  }

  @Override
  public void finish() {
    super.finish();
    finished = true;
    String pageName = getPageName();
    if (!TextUtils.isEmpty(pageName)) {
      UtilActivity.getInstance().removeActivity(pageName);
    }
  }

  /////////////////////// override / 生命 ///////////////////////
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // Large screens get a fixed orientation that ignores the sensor.
    if (UtilsSystems.isLargeScreen(this)) {//判断是否是ipad来锁屏幕
      UtilLog.logDebug("hmTestTT", "isPadDevice");
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }

    // This runs before super.onCreate and before the content view exists.
    initStatusBar();

    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    EdgeToEdge.enable(this);
    super.onCreate(savedInstanceState);
    getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
    // The binding exists from here on, so initViews and the inset code can use it.
    binding = DataBindingUtil.setContentView(this, getLayoutId());
    binding.executePendingBindings();
    initViews();
    // Subclasses return false to handle system bar insets themselves.
    if (applyDefaultSystemBarInsets()) {
      applySystemBarInsets(binding.getRoot());
    }
    String pageName = getPageName();
    if (!TextUtils.isEmpty(pageName)) {
      UtilActivity.getInstance().putActivity(pageName, this);
    }
  }

  private void applySystemBarInsets(View rootView) {
    // Paddings and heights are captured once, so each inset pass adds to the original values
    // instead of stacking on earlier results.
    int rootLeftPadding = rootView.getPaddingLeft();
    int rootTopPadding = rootView.getPaddingTop();
    int rootRightPadding = rootView.getPaddingRight();
    int rootBottomPadding = rootView.getPaddingBottom();

    View statusBarInsetView = getStatusBarInsetView();
    // Without a status bar view, the root takes the top inset. If isStatusBarInsetEnabled is
    // false, no view takes it.
    if (statusBarInsetView == null) {
      statusBarInsetView = isStatusBarInsetEnabled() ? rootView : null;
    }

    int statusLeftPadding = statusBarInsetView != null ? statusBarInsetView.getPaddingLeft() : 0;
    int statusTopPadding = statusBarInsetView != null ? statusBarInsetView.getPaddingTop() : 0;
    int statusRightPadding = statusBarInsetView != null ? statusBarInsetView.getPaddingRight() : 0;
    int statusBottomPadding =
        statusBarInsetView != null ? statusBarInsetView.getPaddingBottom() : 0;
    // A height is only adjusted when it is positive, meaning a fixed size. MATCH_PARENT and
    // WRAP_CONTENT are negative and are left alone.
    int statusInitialHeight =
        statusBarInsetView != null ? statusBarInsetView.getLayoutParams().height : ViewGroup.LayoutParams.WRAP_CONTENT;

    View navigationBarInsetView = getNavigationBarInsetView();

    int navLeftPadding = navigationBarInsetView != null ? navigationBarInsetView.getPaddingLeft() : 0;
    int navTopPadding = navigationBarInsetView != null ? navigationBarInsetView.getPaddingTop() : 0;
    int navRightPadding =
        navigationBarInsetView != null ? navigationBarInsetView.getPaddingRight() : 0;
    int navBottomPadding =
        navigationBarInsetView != null ? navigationBarInsetView.getPaddingBottom() : 0;
    int navInitialHeight =
        navigationBarInsetView != null ? navigationBarInsetView.getLayoutParams().height : ViewGroup.LayoutParams.WRAP_CONTENT;

    View finalStatusBarInsetView = statusBarInsetView;

    ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, insets) -> {
      // Display cutout insets are merged with the bar insets, so a notch pads the same way a bar
      // does.
      Insets bars = insets.getInsets(
          WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
      // Left and right insets always go on the root. The top inset goes on the root only when the
      // root is the status bar view. The bottom inset goes on the root only when no navigation bar
      // view takes it.
      if (finalStatusBarInsetView == rootView) {
        view.setPadding(
            rootLeftPadding + bars.left,
            rootTopPadding + bars.top,
            rootRightPadding + bars.right,
            rootBottomPadding + (navigationBarInsetView == null ? bars.bottom : 0));
      } else {
        view.setPadding(
            rootLeftPadding + bars.left,
            rootTopPadding,
            rootRightPadding + bars.right,
            rootBottomPadding + (navigationBarInsetView == null ? bars.bottom : 0));
      }

      if (finalStatusBarInsetView != null && finalStatusBarInsetView != rootView) {
        finalStatusBarInsetView.setPadding(
            statusLeftPadding,
            statusTopPadding + bars.top,
            statusRightPadding,
            statusBottomPadding);
        // A fixed-height view grows by the inset so the added padding does not squeeze its
        // content. For example, a 150 px toolbar under a 90 px status bar becomes 240 px.
        if (statusInitialHeight > 0) {
          android.view.ViewGroup.LayoutParams params =
              finalStatusBarInsetView.getLayoutParams();
          params.height = statusInitialHeight + bars.top;
          finalStatusBarInsetView.setLayoutParams(params);
        }
      }

      if (navigationBarInsetView != null) {
        navigationBarInsetView.setPadding(
            navLeftPadding,
            navTopPadding,
            navRightPadding,
            navBottomPadding + bars.bottom);
        if (navInitialHeight > 0) {
          android.view.ViewGroup.LayoutParams params =
              navigationBarInsetView.getLayoutParams();
          params.height = navInitialHeight + bars.bottom;
          navigationBarInsetView.setLayoutParams(params);
        }
      }
      // The insets are returned unconsumed, so child views receive them too.
      return insets;
    });
    // This triggers a first pass, so padding is applied without waiting for the next inset change.
    ViewCompat.requestApplyInsets(rootView);
  }

  protected boolean isStatusBarInsetEnabled() {
    return true;
  }

  protected boolean applyDefaultSystemBarInsets() {
    return true;
  }

  @Nullable
  protected View getStatusBarInsetView() {
    // Defaults to the view with id toolbar, which is null when the layout has none.
    return findViewById(R.id.toolbar);
  }

  @Nullable
  protected View getNavigationBarInsetView() {
    // Null by default, so the root takes the bottom inset.
    return null;
  }

  /**
   * Subclasses override this to intercept back. The default leaves through the system back path.
   */
  protected void onBackPressedRequested() {
    dispatchSystemBack();
  }

  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    boolean portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
    // Density is reapplied only when the new orientation matches the stored portrait flag.
    if (this.portrait == portrait) {
      UtilLog.logDebug(ComBindAct.class.getSimpleName(), "onConfigurationChanged , isPortrait : " + this.portrait);
      if (this.portrait) {
        WindowMetrics metrics =
            WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(this);
        // The boolean argument chooses a width base (true) or a height base (false). A portrait
        // window whose height over width is below 1.5, such as 1200×1600 at 1.33, uses a 736
        // height base. Taller windows, such as 1080×2400 at 2.22, use a 414 width base. Landscape
        // uses a 736 width base.
        if (metrics.getBounds().height() * 1.0F / metrics.getBounds().width() < 1.5) {
          AutoSize.autoConvertDensity(this, 736.f, false);
        } else {
          AutoSize.autoConvertDensity(this, 414.f, true);
        }
      } else {
        AutoSize.autoConvertDensity(this, 736.f, true);
      }
    }
    super.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onDestroy() {
    // super runs first and binding is nulled afterwards, so any callback arriving later has to
    // check binding for null.
    super.onDestroy();
    if (binding != null) {
      binding.unbind();
      binding = null;
    }
    // Only subscriptions not yet disposed are disposed, and null entries are skipped.
    for (Disposable disposable : disposables) {
      if (disposable != null && !disposable.isDisposed()) {
        disposable.dispose();
      }
    }
    if (!finished) {
      String pageName = getPageName();
      if (!TextUtils.isEmpty(pageName)) {
        UtilActivity.getInstance().removeActivity(pageName);
      }
    }
  }

}
