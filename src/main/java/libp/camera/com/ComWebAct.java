/*
 * Web page screen built on ComBindAct that reads a title, a URL and a load flag from its intent.
 * It picks a language code by matching one localized string and configures a WebView with
 * JavaScript, DOM storage and file access. URLs under the H5 resource directory are checked on
 * disk first; when the file is missing, a download starts, a toast is shown and nothing loads.
 * Back walks web history before leaving. onDestroy tears the WebView down before the base class
 * releases the binding.
 */
package libp.camera.com;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.blankj.utilcode.util.Utils;

import java.io.File;

import libp.camera.com.databinding.ComActWebBinding;
import libp.camera.http.UtilHttp;
import libp.camera.tool.UtilConst;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilToast;

import org.json.JSONException;
import org.json.JSONTokener;

public class ComWebAct extends ComBindAct<ComActWebBinding> {

    /**
     * A response's decrypted data is JSON text; parsed, it reaches a page as the list or object
     * itself and not as a string of it. Empty or missing data comes back as it is.
     */
    public static Object parsedData(Object data) throws JSONException {
        // The data must be a String or null, and any other type fails the cast. The tokener
        // returns a JSONObject, a JSONArray or a plain value for the first JSON token.
        return TextUtils.isEmpty((String) data) ? data : new JSONTokener((String) data).nextValue();
    }

  //////////////////////// variable / 变量 ///////////////////////

  protected String title;
  protected String url;
  protected String tag = "";

  //////////////////////// override / 生命 ///////////////////////
  @Override
  public String getPageName() {
    return "ComWebAct";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // The intent must carry extras. A missing load flag reads as false, and then no page is loaded
    // here.
    boolean urlLoad = getIntent().getExtras().getBoolean("EXTRA_ATC_WEB_URL_LOAD");
    title = getIntent().getExtras().getString("EXTRA_ATC_WEB_TITLE","");
    url = getIntent().getExtras().getString("EXTRA_ATC_WEB_URL","");
    // setupActionBar blanks the toolbar title, so the title text goes into the layout's own view
    // instead.
    setupActionBar(R.id.toolbar, true);

    binding.tvTitle.setText(title);

    // The language code is inferred from which translation of this string the app resolved. Text
    // that matches no case leaves the default en.
    switch (getString(R.string.copied_to_clipboard)) {
      case "Copied to clipboard":
        language = "en";
        break;
      case "Copi\u00e9 dans le presse-papiers":
        language = "fr";
        break;
      case "نسخ إلى الحافظة":
        language = "ar";
        break;
      case "Copiado al portapapeles":
        language = "es";
        break;
      case "Copiado para a prancheta":
        language = "pt";
        break;
      case "\u30af\u30ea\u30c3\u30d7\u30dc\u30fc\u30c9\u3078\u30b3\u30d4\u30fc":
        language = "ja";
        break;
      case "Copiato negli appunti":
        language = "it";
        break;
      case "已复制到剪切板":
        language = "zh";
        break;
      case "已復製到剪切板":
        language = "zh-Hant";
        break;
    }

    setupWebSettings();

    // This is a static WebView setting, so it applies to every WebView in the process.
    WebView.setWebContentsDebuggingEnabled(false);

    //去掉滚动条
    binding.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    binding.webView.setHorizontalScrollBarEnabled(false);
    binding.webView.setVerticalScrollBarEnabled(false);

    //通过WebChromeClient的onProgressChanged()方法实现进度条更新
    binding.webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        // Progress can still arrive after onDestroy has cleared the binding.
        if (binding == null) {
          return;
        }
        // A value of 100 hides the bar. Any lower value shows the bar again and updates its
        // progress.
        if (newProgress == 100) {
          binding.progressBar.setVisibility(View.GONE);
        } else {
          if (binding.progressBar.getVisibility() == View.GONE) {
            binding.progressBar.setVisibility(View.VISIBLE);
          }
          binding.progressBar.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
      }
    });

    binding.webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        UtilLog.error(ComWebAct.class.getSimpleName(), "han : " + handler.toString() + " ssl : "
            + handler);

        // After the error is logged, the default handler cancels the load.
        super.onReceivedSslError(view, handler, error);
      }
    });

    // The H5 directory marks bundled local pages. Stripping the scheme gives the file path to
    // check.
    if (url.contains(UtilConst.h5Dir)) {
      String urlTemp = url.replace("file://", "");
      if (!new File(urlTemp).exists()) {
        // The download subscription is tracked so it is disposed with the activity.
        disposables.add(UtilHttp.getInstance().getH5Zip(this));
        UtilToast.show(getString(R.string.H5_Resources_Missing_Msg));
        return;
      }
      if (urlLoad) {
        //设置Web视图
        binding.webView.loadUrl(url);
      }
    } else {
      if (urlLoad) {
        //设置Web视图
        binding.webView.loadUrl(url);
      }
    }
  }

  @Override
  protected void onDestroy() {
    // This runs before super.onDestroy because the base class nulls the binding.
    binding.webView.removeJavascriptInterface("injectedAndroid");
    // Blank content, cleared cache and history, and then destroy release the page before the view
    // is dropped.
    binding.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
    binding.webView.clearCache(true);
    binding.webView.clearHistory();
    binding.webView.destroy();

    super.onDestroy();
  }

  @Override
  protected void onBackPressedRequested() {
    // Web history is walked back first. Only at the first page does back go to the base handling
    // and leave.
    if (binding != null && binding.webView.canGoBack()) {
      binding.webView.goBack();
    } else {
      super.onBackPressedRequested();
    }
  }

  @Override
  public void finish() {
    super.finish();
    // The slide-out animation is applied on every finish.
    overridePendingTransition(R.anim.anim_slide_no_move, R.anim.anim_slide_right_out);
  }

  @Override
  public int getLayoutId() {
    return R.layout.com_act_web;
  }

  //////////////////////// init-view / 通用设置 ///////////////////////

  public String language = "en";

  /**
   * 设置WebSettings配置
   */
  private void setupWebSettings() {
    WebSettings settings = binding.webView.getSettings();

    // JavaScript may open windows without a user gesture. Wide viewport together with overview
    // mode fits pages to the screen width.
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    //设置WebView属性
    settings.setJavaScriptEnabled(true);
    settings.setUseWideViewPort(true);
    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    // Pages are always fetched fresh, never from cache.
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
    // A value of 100 keeps text size independent of the system font scale.
    settings.setTextZoom(100); // 设置文字大小不受系统字体影响
    settings.setDomStorageEnabled(true);
    // File and content access let local H5 pages load their files.
    settings.setAllowFileAccess(true);
    settings.setDatabaseEnabled(false);

    // 设置缩放控制
    settings.setBuiltInZoomControls(true);
    settings.setSupportZoom(true);

    settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    settings.setAllowContentAccess(true); // 设置可以获取页面的内容
    settings.setBuiltInZoomControls(true); // 可设置是否显示缩放控件
    // Pinch zoom works while the on-screen zoom buttons stay hidden.
    settings.setDisplayZoomControls(false); // 设置是否显示缩放控制按钮
  }

  //////////////////////// Method / 方法 ///////////////////////
  /**
   * JS桥接：打开技术指南页面
   */
  class H5JspHandler {

    /**
     * This has to be set before any bridge call. It is the activity that gets finished and that
     * starts the next page.
     */
    ComWebAct activity;

    @JavascriptInterface
    public void technicalGuide(String url) {
      // Finishes this page, then opens a new ComWebAct for the technical guide. UtilHttp turns the
      // URL into a local file URL, and the load flag is set.
      activity.finish();
      Intent intent = new Intent(Utils.getApp().getApplicationContext(), ComWebAct.class);
      intent.putExtra("EXTRA_ATC_WEB_TITLE",
          activity.getString(R.string.technical_guide));
      intent.putExtra("EXTRA_ATC_WEB_URL",
          UtilHttp.getInstance().getLocalFileUrl(url));
      intent.putExtra("EXTRA_ATC_WEB_URL_LOAD", true);
      activity.startActivity(intent);
      activity.overridePendingTransition(R.anim.anim_slide_right_in,
          R.anim.anim_slide_no_move);
    }
  }
}
