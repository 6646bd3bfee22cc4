/*
 * Base for the visitor chat screens, combining edge-to-edge system bar padding with a single
 * back-press route. onCreate turns on edge-to-edge before the super call and registers a back
 * callback. That callback hands each back press to an overridable hook, which by default passes it
 * on to the system. onPostCreate, unless a subclass opts out, adds an insets listener to the
 * content root. onResume reports each resume to the UIProvider resume handler.
 */
package com.hyphenate.helpdesk.easeui.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

import libm.cameraapp.kefu.R;

import libp.camera.com.hyphenate.UIProvider;

/**
 * base activity
 *
 * 用于访客聊天页面各 Activity 的统一基础能力，集中处理两类系统交互：<br>
 * 1. EdgeToEdge 下的系统栏避让；<br>
 * 2. 自定义返回入口到系统返回分发链路的兼容。<br>
 *
 * 当前默认使用系统栏 inset 给根内容 {@link android.R.id.content} 做统一 padding 处理，
 * 如需 fullscreen、immersive 等特殊场景，可通过 {@link #applyDefaultSystemBarInsets()}
 * 关闭默认处理。<br>
 */

public class BaseActivity extends FragmentActivity {
    // 统一把关闭系统按钮和静态 Toolbar 返回按钮的行为转发到这里，避免不同页面各自处理返回逻辑
    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // Every back press registered with the dispatcher arrives here and goes to the
            // overridable hook rather than being handled inline.
            onBackPressedRequested();
        }
    };

    /**
     * Paddings are captured once, when the listener is installed, so each inset pass recomputes
     * from that baseline instead of adding up. For example, a root top padding of 0 with a 24px
     * inset gives 24, and a second pass with the same inset still gives 24, not 48.
     */
    private void applySystemBarInsets(@NonNull View view) {
        // 记录根布局原始 padding：真实内边距 = 原始 padding + 当前系统栏 inset
        int rootPaddingLeft = view.getPaddingLeft();
        int rootPaddingTop = view.getPaddingTop();
        int rootPaddingRight = view.getPaddingRight();
        int rootPaddingBottom = view.getPaddingBottom();

        // 若页面提供状态栏占位区，额外记录其 padding / 高度，后续仅修改 top 相关部分，不能误伤原始 left/right/bottom
        View statusBarInsetView = getStatusBarInsetView();
        // With no toolbar found, the root itself takes the top inset.
        if (statusBarInsetView == null) {
            statusBarInsetView = view;
        }
        
        int statusBarPaddingLeft = statusBarInsetView.getPaddingLeft();
        int statusBarPaddingTop = statusBarInsetView.getPaddingTop();
        int statusBarPaddingRight = statusBarInsetView.getPaddingRight();
        int statusBarPaddingBottom = statusBarInsetView.getPaddingBottom();
        // Read once as the baseline height; MATCH_PARENT and WRAP_CONTENT are negative, so only a
        // fixed height is later grown.
        final int statusBarViewHeight = statusBarInsetView.getLayoutParams().height;

        final View statusBarView = statusBarInsetView;
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            // 同时纳入 systemBars 和 displayCutout，兼容全面屏、刘海屏和打孔屏设备
            Insets systemInsets = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

            // A reference comparison, true when the fallback above was taken.
            if (statusBarView == view) {
                // 没有单独的 toolbar / 状态栏占位 View，直接把 inset 叠加到根布局
                v.setPadding(rootPaddingLeft + systemInsets.left,
                        rootPaddingTop + systemInsets.top,
                        rootPaddingRight + systemInsets.right,
                        rootPaddingBottom + systemInsets.bottom);
            } else {
                // 带独立 toolbar / 状态栏占位时：根布局 top 不再叠加 inset，否则会双重避让；
                // top inset 下放给状态栏占位 View
                v.setPadding(rootPaddingLeft + systemInsets.left,
                        rootPaddingTop,
                        rootPaddingRight + systemInsets.right,
                        rootPaddingBottom + systemInsets.bottom);
                // Example: a toolbar with top padding 0 and a fixed height of 56px, given a 24px
                // top inset, ends with top padding 24 and height 80.
                statusBarView.setPadding(statusBarPaddingLeft,
                        statusBarPaddingTop + systemInsets.top,
                        statusBarPaddingRight,
                        statusBarPaddingBottom);
                // 占位 View 使用固定高度时，把 top inset 加到高度上，为增加的 padding 留出空间
                if (statusBarViewHeight > 0) {
                    ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
                    layoutParams.height = statusBarViewHeight + systemInsets.top;
                    statusBarView.setLayoutParams(layoutParams);
                }
            }

            // 返回原 insets，不消费，子 View 仍可继续处理
            return windowInsets;
        });
        // Forces an insets pass so the new listener runs even if insets were already delivered.
        ViewCompat.requestApplyInsets(view);
    }

    /**
     * 按 id 查找 View 的简写
     */
    protected <T extends View> T $(@IdRes int viewId){
        // The result is cast to the type the caller expects; a mismatched view type fails with
        // ClassCastException at the call site.
        return findViewById(viewId);
    }

    protected final void dispatchSystemBack() {
        // Disabling first makes the dispatcher skip this callback and fall through to the next
        // handler or the default finish; otherwise it would re-enter handleOnBackPressed without
        // end.
        backPressedCallback.setEnabled(false);
        getOnBackPressedDispatcher().onBackPressed();
        // Re-enabled so later back presses come back through the hook.
        backPressedCallback.setEnabled(true);
    }

    @Nullable
    protected View getStatusBarInsetView() {
        // Subclasses may return another view, or null to pad the root alone.
        return findViewById(R.id.toolbar);
    }

    protected void onBackPressedRequested() {
        // Subclasses override this to intercept back and call dispatchSystemBack to let it
        // proceed.
        dispatchSystemBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 在 Activity 创建早期开启 EdgeToEdge，后续 insets 监听都基于新的布局模式
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        // Bound to this activity's lifecycle, so the dispatcher drops the callback when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, this.backPressedCallback);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after onCreate, so the subclass's setContentView has already filled the content
        // container and the toolbar can be found.
        super.onPostCreate(savedInstanceState);

        // 子类如需接管自己的 inset 策略（fullscreen / immersive / 自定义键盘避让），可返回 false
        if (applyDefaultSystemBarInsets()) {
            // android.R.id.content 是 setContentView 产生的完整内容容器，作为基类统一避让对象
            View content = findViewById(android.R.id.content);
            if (content != null) {
                applySystemBarInsets(content);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, including returns from other screens.
        UIProvider.getInstance().getResumeHandler().onActivityResumed();
    }

    /**
     * 是否由基类自动处理系统栏 inset。<br>
     *
     * @return true 表示沿用默认的 padding 避让逻辑；false 表示子类自行处理。<br>
     */
    protected boolean applyDefaultSystemBarInsets() {
        return true;
    }
}
