/*
 * Runs the account tab of the main screen: it shows the signed-in user's account, device count and
 * avatar, and opens the purchase-history, sharing, renewal, message, password, settings, help and
 * customer-service screens. The user and device list come from the host ComMainAct, so the host
 * must be that activity. Avatar changes go from the image picker through a local copy and a
 * multipart upload, then back to display, with the local PNG file as a cache. Logout and the
 * customer-service entry both run through HttpObserver requests added to disposables, and logout
 * ends by wiping stored data and routing to the login screen.
 */
package libm.cameraapp.main.my.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.window.layout.WindowMetrics;
import androidx.window.layout.WindowMetricsCalculator;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.callback.Callback;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnPermissionsInterceptListener;
import com.luck.picture.lib.interfaces.OnRequestPermissionListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.manager.PictureCacheManager;
import com.luck.picture.lib.utils.SandboxTransformUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import libm.cameraapp.main.ComMainAct;
import libm.cameraapp.main.R;
import libm.cameraapp.main.Utils.GuideViewUtils;
import libm.cameraapp.main.data.DataMyItem;
import libm.cameraapp.main.databinding.MasterFragMyBinding;
import libm.cameraapp.main.device.fragment.DeviceRoleFragment;
import libm.cameraapp.main.my.act.GuideSettingAct;
import libm.cameraapp.main.my.act.MySettingAct;
import libm.cameraapp.main.my.act.UserPassAct;
import libm.cameraapp.main.my.act.webview.WebDeviceSharesAct;
import libm.cameraapp.main.my.act.webview.WebPurchHistoryAct;
import libm.cameraapp.main.my.act.webview.WebShareEventsAct;
import libm.cameraapp.main.my.adapter.MyAdapter;
import libm.cameraapp.main.pay.act.WebRwManagementAct;
import libm.cameraapp.main.ui.dialog.DialogKefuDeviceInfo;

import libp.camera.com.ComBindFrag;
import libp.camera.com.ComWebAct;
import libp.camera.com.ui.DialogDes_1;
import libp.camera.com.util.UtilFileShare;
import libp.camera.com.util.UtilGlideEngine;
import libp.camera.com.util.UtilPermissionRequests;
import libp.camera.data.UtilMyRoom;
import libp.camera.data.data.User;
import libp.camera.data.data.UserDevice;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.tool.UtilARouter;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilConst;
import libp.camera.tool.UtilGson;
import libp.camera.tool.UtilLiveDataBus;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilSSLValue;
import libp.camera.tool.UtilSharedPre;
import libp.camera.tool.UtilToast;
import libp.camera.tool.UtilToolBar;
import libp.camera.tool.bean.ShareMsgBean;
import libp.camera.tool.glide.GlideApp;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends ComBindFrag<MasterFragMyBinding> implements View.OnClickListener {

    /**
     * Read from the host activity in initView. Every click handler, upload and logout request
     * reads its id, access id and contact fields from here.
     */
    private User user;

    /**
     * Built on the first logout tap and then reused. clearSession dismisses it, which relies on
     * logout only being reachable through this dialog.
     */
    private DialogDes_1 exitDialog;
    /**
     * Built on the first customer-service tap. It keeps the device list it was built with, so
     * later selections index into that same list.
     */
    private DialogKefuDeviceInfo deviceInfoDialog;
    private MyAdapter menuAdapter;
    /**
     * Its order fixes positions: refreshMessageBadge reads index 3, which initMenu fills with the
     * message-center item.
     */
    private ArrayList<DataMyItem> menuItems;
    /**
     * Each slot holds the explanation dialog of one permission request. Separate slots keep the
     * album, camera and Wi-Fi dialogs from replacing one another, and onDestroy dismisses the
     * album one.
     */
    private final UtilPermissionRequests.DialogDes1Slot albumSlot = new UtilPermissionRequests.DialogDes1Slot();
    private final UtilPermissionRequests.DialogDes1Slot cameraSlot = new UtilPermissionRequests.DialogDes1Slot();
    private final UtilPermissionRequests.DialogDes1Slot wifiSlot = new UtilPermissionRequests.DialogDes1Slot();

    @Override
    public int getLayoutId(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.master_frag_my;
    }

    /**
     * Called once the view is bound. It fills the header from the host's user and devices, wires
     * the clicks, builds the menu and subscribes to share-push events.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The cast fails if the host is not ComMainAct. The same holds for the casts in onClick
        // and onHiddenChanged.
        ComMainAct ca = (ComMainAct) getActivity();

        UtilToolBar.setStatusBarAlpha(ca, 0, true);
        user = ca.user;

        // Phone takes priority over email. If both are empty, the label keeps its layout text.
        if (!TextUtils.isEmpty(user.getPhone())) {
            binding.tvAccount.setText(user.getPhone());
        } else if (!TextUtils.isEmpty(user.getEmail())) {
            binding.tvAccount.setText(user.getEmail());
        }

        /// 设备
        if (getString(R.string.save).equals("حفظ")) {
            // 阿拉伯语
            binding.tvEquipment.setText(String.format(Locale.getDefault(), "%s: %d", getString(R.string.equipment)
                    , ca.getUserDevices().size()));
        } else {
            // Formatting with Locale.ENGLISH keeps the count in ASCII digits. Only the branch
            // above uses the default locale.
            binding.tvEquipment.setText(String.format(Locale.ENGLISH, "%s: %d", getString(R.string.equipment)
                    , ca.getUserDevices().size()));
        }

        // The 4G button shares the purchase-history branch of onClick with the cloud button and
        // differs only in title, service type and device filter.
        binding.tvMy4g.setVisibility(View.VISIBLE);
        binding.tvMy4g.setOnClickListener(this);

        shwAvt(user);
        binding.ivAvatar.setOnClickListener(this);
        binding.tvCloudAlbum.setOnClickListener(this);
        binding.tvShareManagement.setOnClickListener(this);
        binding.tvLogout.setOnClickListener(this);
        binding.tvMyCloud.setOnClickListener(this);
        binding.layoutKefu.setOnClickListener(this);

        refreshChatState(); // 初始化客服模块状态
        // The red dot follows the activity's unread state, while refreshChatState may also hide it
        // together with the whole entry.
        setExtraViewVisible(ca.hasUnreadMessage());

        initMenu();

        // Only tvTitle gets this listener, so the log share is reached through the title text.
        enableDebugLogShare();

        // The observer is bound to the view lifecycle, so it is removed when this fragment's view
        // is destroyed.
        UtilLiveDataBus.get().with("action.custom.local.share.push.broadcast")
                .observe(getViewLifecycleOwner(), o -> handleSharePush(o));
    }

    /**
     * A single listener for every header view. Each branch compares the clicked view with a
     * binding field rather than a resource id, except where the shared purchase branch needs the
     * id to tell the two buttons apart.
     */
    @Override
    public void onClick(View v) {
        final ComMainAct ca = (ComMainAct) getActivity();

        int vId = v.getId();

        // pickAvatar runs only after album access is granted through albumSlot's dialog.
        if (v == binding.ivAvatar) {//点击头像
            UtilPermissionRequests.requestAlbumPermissionFromFragment(
                    this,
                    getString(R.string.uploading_avatar_permission_album),
                    albumSlot,
                    binding.getRoot(),
                    this::pickAvatar
            );
        } else if (v == binding.tvCloudAlbum) {//云相册
            UtilARouter
                    .build("/album/AlbumAct", true, R.anim.anim_slide_right_in, R.anim.anim_slide_no_move)
                    .withSerializable("EXTRA_USER_ID", user.getId())
                    .navigation(getActivity());
        } else if (v == binding.tvMyCloud || v == binding.tvMy4g) {//点击购买历史
            // The cloud and 4G buttons open the same page with different parameters.
            Intent intent = new Intent(getActivity(), WebPurchHistoryAct.class);

            intent.putExtra("EXTRA_ATC_WEB_URL", UtilHttp.getInstance().getLocalFileUrl("orderHistory.html"));
            intent.putExtra("EXTRA_USER_ID", user.getId());
            // For example, tapping tv_my_4g gives the my_4g title and service type 2, and tapping
            // tv_my_cloud gives my_cloud and type 0.
            intent.putExtra("EXTRA_ATC_WEB_TITLE", getString(vId == R.id.tv_my_4g ? R.string.my_4g : R.string.my_cloud));
            intent.putExtra("EXTRA_CLOUD_SERVICE_TYPE", vId == R.id.tv_my_4g ? 2 : 0);
            ArrayList<UserDevice> dList = new ArrayList<>();
            for (UserDevice d : ca.getUserDevices()) {
                // Only host devices are listed. For the cloud list a device qualifies if it is not
                // 4G or if getCanBuyCloud returns 1, and for the 4G list only 4G devices qualify.
                // A host 4G device with getCanBuyCloud equal to 1 therefore appears in both lists,
                // and with 0 only in the 4G one.
                if (d.isHost()
                        && (vId == R.id.tv_my_cloud && (!d.device.is4G() || d.device.getCanBuyCloud() == 1)
                        || vId == R.id.tv_my_4g && d.device.is4G()
                )) {
                    dList.add(d);
                }
            }

            intent.putExtra("EXTRA_DEVICE_LIST", dList);
            intent.putExtra("EXTRA_ACCESSID", user.getTAccessId());
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.anim_slide_right_in, R.anim.anim_slide_no_move);
        } else if (v == binding.tvShareManagement) { //设备分享管理
            Intent intent = new Intent(getActivity(), WebDeviceSharesAct.class);

            intent.putExtra("EXTRA_ATC_WEB_TITLE", getString(R.string.share_equipment));
            intent.putExtra("EXTRA_ATC_WEB_URL", UtilHttp.getInstance().getLocalFileUrl("sharedList.html"));
            intent.putExtra("EXTRA_USER_ID", user.getId());
            intent.putExtra("EXTRA_DEVICE_LIST", ca.getUserDevices());
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.anim_slide_right_in, R.anim.anim_slide_no_move);
        } else if (v == binding.tvLogout) {//退出登录
            // Confirming calls onLogoutClick, and cancelling has no listener.
            if (null == exitDialog) {
                exitDialog = new DialogDes_1(getString(R.string.confirm_exit), null, true);

                exitDialog.setClickListeners(null, this::onLogoutClick);
            }

            // The isAdded check stops a fast second tap from showing the same DialogFragment
            // instance twice, which the fragment manager would reject.
            if (!exitDialog.isAdded()) {
                exitDialog.show(getChildFragmentManager(), MyFragment.class.getName());
            }
        }
        else if (v == binding.layoutKefu){
            //在线客服：有设备时显示设备选择框
            final ArrayList<UserDevice> uDs = ((ComMainAct) getActivity()).getUserDevices();

            // With no devices, chat opens at once with the fixed default queue and no device
            // attached.
            if(uDs == null || uDs.size() == 0){
                String ks = "n_nice";
                openKefuChat(ks , null);
                return;
            }
            // The lambda captures uDs from the first tap, so devices added later do not reach this
            // dialog.
            if (null == deviceInfoDialog) {
                deviceInfoDialog = new DialogKefuDeviceInfo(uDs, true);
                deviceInfoDialog.setOnItemClickListener((adapter, view, position) -> onDeviceSelected(uDs, adapter, view, position));
            }

            if (!deviceInfoDialog.isAdded()) {
                deviceInfoDialog.show(getChildFragmentManager(), DeviceRoleFragment.class.getName());
            }
        }
    }

    /**
     * Only a change to portrait triggers resizing, and a view that has been destroyed is skipped.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (null != binding) {
                // Posting on tvMyCloud runs the resize on the UI thread 100 ms later.
                // adjustAvatarLayout then checks that the activity is still there.
                binding.tvMyCloud.postDelayed(this::adjustAvatarLayout, 100L);
            }
        }
    }

    /**
     * Shrinks the cloud and 4G buttons when two 170 dp buttons plus a 50 dp gap do not fit the
     * window width. It keeps the 90:170 aspect ratio and adds 2 dp to the height.
     */
    private void adjustAvatarLayout() {
        if (null == getActivity()) return;

        WindowMetrics windowMetrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics((Activity) getActivity());

        int width1 = SizeUtils.dp2px(170f);//默认宽度
        int width2 = SizeUtils.dp2px(50f);//默认间隔

        // If both buttons fit, the layout sizes stay unchanged. Nothing here restores them after
        // an earlier shrink.
        if (width1 * 2 + width2 <= windowMetrics.getBounds().width()) return;

        // Worked case at density 3: 170 dp is 510 px and 50 dp is 150 px. A 1080 px window fails
        // the check because 1170 is more than 1080, so width is (1080 - 150) / 2 = 465 px.
        int width = (windowMetrics.getBounds().width() - width2) / 2;

        float scale = width * 1.0f / width1;

        // Continuing the example, the scale is 465 / 510, about 0.912. 90 dp is 270 px, and 270 ×
        // 0.912 truncates to 246, then 6 px is added for 2 dp, giving a height of 252 px.
        int h = (int) (SizeUtils.dp2px(90f) * scale) + SizeUtils.dp2px(2);

        ConstraintLayout.LayoutParams clp = (ConstraintLayout.LayoutParams) binding.tvMyCloud.getLayoutParams();

        clp.width = width;
        clp.height = h;
        binding.tvMyCloud.setLayoutParams(clp);

        clp = (ConstraintLayout.LayoutParams) binding.tvMy4g.getLayoutParams();

        clp.width = width;
        clp.height = h;
        binding.tvMy4g.setLayoutParams(clp);
    }

    /**
     * Clears PictureSelector's image cache and all of its cache directories, then dismisses any
     * dialogs still attached before the fragment goes.
     */
    @Override
    public void onDestroy() {
        PictureCacheManager.deleteCacheDirFile(Utils.getApp().getApplicationContext(), SelectMimeType.ofImage());
        PictureCacheManager.deleteAllCacheDirFile(Utils.getApp().getApplicationContext());
        if (null != albumSlot.dialog && albumSlot.dialog.isAdded()) {
            albumSlot.dialog.dismiss();
        }
        if (null != exitDialog && exitDialog.isAdded()) {
            exitDialog.dismiss();
        }
        if (null != deviceInfoDialog && deviceInfoDialog.isAdded()) {
            deviceInfoDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Reapplies the status bar, device count, chat entry, unread dot and message badge when the
     * tab is shown again. Data changed while the tab was hidden is only picked up here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ComMainAct ca = (ComMainAct) getActivity();

            UtilToolBar.setStatusBarAlpha(ca, 0, true);

            /// 设备
            if (getString(R.string.save).equals("حفظ")) {
                // 阿拉伯语
                binding.tvEquipment.setText(String.format(Locale.getDefault(), "%s: %d", getString(R.string.equipment)
                        , ca.getUserDevices().size()));
            } else {
                binding.tvEquipment.setText(String.format(Locale.ENGLISH, "%s: %d", getString(R.string.equipment)
                        , ca.getUserDevices().size()));
            }

            refreshChatState();

            setExtraViewVisible(ca.hasUnreadMessage());
            refreshMessageBadge();
        }
    }

    /**
     * A guide highlight left open elsewhere is dismissed and cleared whenever this fragment
     * resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        //检查高亮对象是否存在
        if (GuideViewUtils.Companion.getOrCreateInstance().getHighlight() != null) {
            // 如果高亮对象不为空，则取消显示
            GuideViewUtils.Companion.getOrCreateInstance().getHighlight().dismiss();
            GuideViewUtils.Companion.getOrCreateInstance().clearHighlight();
        }
    }

    /*  退出登录  */
    private void onLogoutClick(View view) {
        logout2();
    }

    /**
     * Builds the eight fixed menu rows. Clicks are dispatched by row title, but the badge logic
     * depends on the message-center row staying at index 3.
     */
    private void initMenu() {
        // The stored flag is used directly as the message row's isShowMsgPoint, so true shows the
        // dot.
        boolean isRead = UtilSharedPre.getBoolean2("IS_READ_MESSAGE", false);

        menuItems = new ArrayList<>();
        menuItems.add(new DataMyItem(R.mipmap.mip_my_xfgl, getString(R.string.renewal_manager), true, false));
        menuItems.add(new DataMyItem(R.mipmap.mip_ic_reminder, getString(R.string.reminder_settings), true, false));
        menuItems.add(new DataMyItem(R.mipmap.mip_ic_app_guide, getString(R.string.app_guidance), true, false));
        menuItems.add(new DataMyItem(R.drawable.vector_my_adp_event, getString(R.string.mess_center), true, isRead));
        menuItems.add(new DataMyItem(R.drawable.vector_my_adp_update_pass, getString(R.string.change_pass), true, false));
        menuItems.add(new DataMyItem(R.mipmap.mip_wifi_test, getString(R.string.wifi_test), true, false));
        menuItems.add(new DataMyItem(R.mipmap.mip_ic_my_qa, "Q&A", true, false));
        menuItems.add(new DataMyItem(R.drawable.vector_my_adp_setting, getString(R.string.about), true, false));

        menuAdapter = new MyAdapter(menuItems);

        binding.rvMenu.setLayoutManager(new LinearLayoutManager(Utils.getApp().getApplicationContext()));
        binding.rvMenu.setAdapter(menuAdapter);
        // Registered after setAdapter, so the menuItems list the adapter was built with is the
        // same list handleMenuClick reads.
        menuAdapter.setOnItemClickListener(this::handleMenuClick);
    }

    /**
     * Compares the row's title with localized strings instead of using the position, so reordering
     * rows keeps the clicks correct. "Q&A" is matched as a literal because that row uses no string
     * resource.
     */
    private void handleMenuClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // position comes from the adapter, which shares menuItems, so it always indexes a row that
        // exists.
        String title = menuItems.get(position).text;

        if (title.equals(getString(R.string.app_guidance))) {
            Intent intent = new Intent(getActivity(), GuideSettingAct.class);
            intent.putExtra("title", getString(R.string.app_guidance));
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.anim_slide_right_in, R.anim.anim_slide_no_move);
        } else if (title.equals(getString(R.string.reminder_settings))) {
            Intent intent = new Intent(getActivity(), GuideSettingAct.class);
            intent.putExtra("title", getString(R.string.reminder_settings));
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.anim_slide_right_in, R.anim.anim_slide_no_move);
        } else if (title.equals(getString(R.string.mess_center))) {
            // Writing false hides the dot for later refreshMessageBadge calls too. The row is
            // updated at once, and the activity is told through setMessageRead(false).
            UtilSharedPre.putBoolean("IS_READ_MESSAGE", false);
            menuItems.get(position).isShowMsgPoint = false;
            menuAdapter.notifyItemChanged(position);
            //通知 activity 更改消息标记状态
            ComMainAct cma = (ComMainAct) getActivity();
            if (cma != null)
                cma.setMessageRead(false);

            Intent intent = new Intent(getActivity(), WebShareEventsAct.class);
            intent.putExtra("EXTRA_ATC_WEB_TITLE", getString(R.string.messages));
            // Opens message.html from the local h5 directory through a file URL instead of the
            // HTTP server's local-file URL used elsewhere.
            intent.putExtra("EXTRA_ATC_WEB_URL", String.format("file://%s%ssouce/message.html", UtilConst.h5Dir,File.separator));
            intent.putExtra("EXTRA_USER_ID", user.getId());
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.anim_slide_right_in, R.anim.anim_slide_no_move);
        } else if (title.equals(getString(R.string.change_pass))) {
            Intent intent = new Intent(getActivity(), UserPassAct.class);

            intent.putExtra("EXTRA_USER", user);
            intent.putExtra("EXTRA_VERIFY_CODE_JUMP", "UpdateUserPass");
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.anim_slide_right_in, R.anim.anim_slide_no_move);
        } else if (title.equals(getString(R.string.wifi_test))) {
            // Opens the speed-test page in a browser, and wifiSlot holds any dialog the helper
            // shows along the way.
            UtilPermissionRequests.openUrlInBrowser(
                    requireContext(),
                    "https://www.speedtest.net/",
                    wifiSlot,
                    binding.getRoot()
            );
        } else if (title.equals(getString(R.string.about))) {
            startActivity(new Intent(getActivity(), MySettingAct.class));
            getActivity().overridePendingTransition(R.anim.anim_slide_right_in, R.anim.anim_slide_no_move);
        } else if (title.equals(getString(R.string.renewal_manager))) {
            final ComMainAct ca = (ComMainAct) getActivity();
            Intent intent = new Intent(getActivity(), WebRwManagementAct.class);
            intent.putExtra("EXTRA_ATC_WEB_TITLE", getString(R.string.renewal_manager));
            intent.putExtra("EXTRA_ATC_WEB_URL", UtilHttp.getInstance().getLocalFileUrl("subscriptionManagement.html"));
            intent.putExtra("EXTRA_USER_ID", user.getId());
            intent.putExtra("EXTRA_DEVICE_LIST", ca.getUserDevices());
            intent.putExtra("EXTRA_ACCESSID", user.getTAccessId());
            startActivity(intent);

            getActivity().overridePendingTransition(R.anim.anim_slide_right_in, R.anim.anim_slide_no_move);
        } else if (title.equals("Q&A")) {
            Intent intent = new Intent(getActivity(), ComWebAct.class);

            intent.putExtra("EXTRA_ATC_WEB_TITLE", "Q&A");
            intent.putExtra("EXTRA_ATC_WEB_URL", "https://app.example:8463/help/QA.html");
            intent.putExtra("EXTRA_ATC_WEB_URL_LOAD", true);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.anim_slide_right_in, R.anim.anim_slide_no_move);
        }
    }

    /*  退出登录接口，加载框在调用方设置  */
    private void logout2() {
        // Signs out of the chat service first. Its result is only logged and does not block the
        // server logout below.
        ChatClient.getInstance().logout(true, new Callback() {
            @Override
            public void onSuccess() {
                UtilLog.logDebug(MyFragment.class.getSimpleName(), "ChatClient logout onSuccess");
            }

            @Override
            public void onError(int code, String error) {
                UtilLog.logError(MyFragment.class.getSimpleName(), "ChatClient logout onError : " + code + " , error : " + error);
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });

        // The session is cleared on both paths: on an error the observer asks
        // shouldShowErrorToast, and on a response onNext runs. Only a -401 response leaves the
        // session alone here.
        HttpObserver<HttpBody<String>> observer = new HttpObserver<HttpBody<String>>(getActivity(), true) {

            // Used to clear the session on failure, and returns false so no error toast covers the
            // move to the login screen.
            @Override
            public boolean shouldShowErrorToast() {
                clearSession();
                return false;
            }

            @Override
            public void onNext(HttpBody<String> httpBody) {
                super.onNext(httpBody);

                // The body code is not checked beyond -401, so any other code still logs the user
                // out locally.
                if (httpBody.code == -401) return;
                clearSession();
            }
        };

        disposables.add(observer);
        // The user id is sent AES-encrypted through UtilAes, with an empty second argument.
        String uId = String.valueOf(user.getId());
        String uIdE = UtilAes.encrypt(uId);
        String acc = "";
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().logoutUser(uIdE, acc), observer, 1);
    }
    /**
     * The dialog is dismissed before the seller request, so the user can't pick a second device
     * while it runs.
     */
    private void onDeviceSelected(ArrayList<UserDevice> uDs, BaseQuickAdapter<?, ?> adapter, View view, int position) {
        deviceInfoDialog.dismiss();
        requestKefuSeller(uDs.get(position));
    }

    /**
     * 处理分享推送消息
     * @param o 分享推送消息
     */
    private void handleSharePush(Object o) {
        // The bus carries untyped objects, so anything other than ShareMsgBean is ignored.
        if (!(o instanceof ShareMsgBean)) {
            return;
        }

        ShareMsgBean msg = (ShareMsgBean) o;

        // A push with empty content leaves the badge unchanged.
        if (!TextUtils.isEmpty(msg.getContent())) {
            refreshMessageBadge();
        }
    }

    /**
     * Prefers the cached PNG under avatarDir. Otherwise it downloads avatarUrl, shows it and
     * writes the file, and falls back to the default image on an empty URL or an exception.
     */
    private void shwAvt(User u) {
        File avatarFile = new File(
                String.format(
                        Locale.ENGLISH,
                        "%s%s%d%d.png",
                        UtilConst.avatarDir,
                        File.separator,
                        u.getId(),
                        u.getTAccessId()
                )
        );

        // The cached file is loaded with memory and disk caches off, so a newly replaced file with
        // the same name is read fresh.
        if (avatarFile.exists()) {
            GlideApp.with(Utils.getApp().getApplicationContext())
                    .load(avatarFile)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(binding.ivAvatar);
        } else {
            String url = u.getAvatarUrl();

            // An empty URL goes straight to the default image without a network call.
            if (!TextUtils.isEmpty(url)) {
                try {
                    // Percent-encodes only the last path segment, after the final '/', and
                    // keeps the host and directories as they are. The '/' itself is kept as is.
                    String left = url.substring(0, url.lastIndexOf("/") + 1);
                    url = String.format("%s%s", left, URLEncoder.encode(url.substring(url.lastIndexOf("/") + 1), "utf-8"));

                    // The signature keys Glide's cache on UtilSSLValue.getValue(), so a change in
                    // that value forces a new download even for the same URL.
                    GlideApp.with(Utils.getApp().getApplicationContext())
                            .asBitmap()
                            .load(new GlideUrl(url))
                            .signature(new ObjectKey(UtilSSLValue.getValue()))
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }

                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    // The download can finish after the view is destroyed, and
                                    // then neither display nor save happens.
                                    if (binding == null) return;

                                    GlideApp.with(Utils.getApp().getApplicationContext())
                                            .load(resource)
                                            .skipMemoryCache(true)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                            .transition(DrawableTransitionOptions.withCrossFade())
                                            .into(binding.ivAvatar);


                                    // Saving here makes the next shwAvt call take the local-file
                                    // branch.
                                    ImageUtils.save(resource, avatarFile, Bitmap.CompressFormat.PNG, 80, false);
                                }
                            });
                } catch (Exception e) {
                    // Covers errors thrown while building the request, such as URL encoding.
                    // Failures of the download itself don't arrive here.
                    e.printStackTrace();
                    avaDef();
                }
            } else {
                avaDef();
            }
        }
    }

    /**
     * Shows the bundled default avatar, cropped to a circle like the downloaded one.
     */
    private void avaDef() {
        GlideApp.with(Utils.getApp().getApplicationContext())
                .load(R.mipmap.mip_bg_normal)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(binding.ivAvatar);
    }

    /**
     * Dismisses the logout dialog, wipes stored users and devices, token and domain, finishes the
     * host activity, opens the login route and removes all posted notifications.
     */
    private void clearSession() {
        exitDialog.dismiss();
        // The deletions are added to disposables so they are disposed together with the
        // fragment's other requests.
        disposables.add(UtilMyRoom.instance().delAllUser());
        // The device table is cleared along with users, so no earlier account's devices remain for
        // the next login.
        disposables.add(UtilMyRoom.instance().delAllDevice());

        // The stored token, the HTTP client's token and the domain are all reset, so requests
        // after logout carry no session.
        UtilSharedPre.putString("SHARE_TOKEN_USER", "");
        UtilHttp.getInstance().setToken("");
        UtilHttp.getInstance().setDomain("" , "");

        // Finishing before navigating clears the main screen. The login route is started without
        // an activity context.
        Activity atc = getActivity();

        if (atc != null) {
            atc.finish();
        }

        // The arguments false, -1 and -1 tell UtilARouter to navigate without the slide animations
        // used for the other routes.
        UtilARouter.build("/register/LoginAc", false, -1, -1).navigation();
        NotificationManager notificationManager = (NotificationManager) Utils.getApp().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Resolves the cached avatar path, deletes any existing file and opens a single-image picker.
     * If the user cancels, the file stays deleted, so the next shwAvt downloads the avatar again.
     */
    private void pickAvatar() {
        //保存头像路径
        String aPath = UtilConst.avatarDir;

        FileUtils.createOrExistsDir(aPath);
        aPath = String.format(Locale.ENGLISH, "%s%s%d%d.png", aPath, File.separator, user.getId(), user.getTAccessId());
        final File avatarFile = new File(aPath);

        // The avatar directory is created first, so the file path is valid for the later copy.
        if (avatarFile.exists()) {
            avatarFile.delete();
        }

        // Single selection, with camera capture and preview enabled. Results go to copyAndUpload
        // together with the target file resolved above.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(UtilGlideEngine.createGlideEngine())
                .setMaxSelectNum(1)
                .setImageSpanCount(4)
                .setSelectionMode(SelectModeConfig.SINGLE)
                .isPreviewImage(true)
                .isDisplayCamera(true)
                .isSelectZoomAnim(true)
                .setFilterMaxFileSize(5 * 1024)
                .setSandboxFileEngine((context, srcPath, mineType, call) -> {
                    // Copies the chosen file into the app sandbox and reports both paths, provided
                    // the picker supplied a callback.
                    if (call != null) {
                        String sandboxPath = SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType);
                        call.onCallback(srcPath, sandboxPath);
                    }
                })
                .setPermissionsInterceptListener(new OnPermissionsInterceptListener() {
                    // Reports whether every permission the picker asks for is already granted.
                    @Override
                    public boolean hasPermissions(Fragment fragment, String[] permissionArray) {
                        return PermissionUtils.isGranted(permissionArray);
                    }

                    @Override
                    public void requestPermission(Fragment fragment, String[] permissionArray, OnRequestPermissionListener call) {
                        // Routes the picker's camera request through the shared helper and
                        // cameraSlot. The picker hears of a grant only when the helper runs this
                        // callback.
                        UtilPermissionRequests.requestCameraPermissionFromFragment(
                                fragment,
                                fragment.getString(R.string.uploading_avatar_permission_camera),
                                cameraSlot,
                                binding.getRoot(),
                                () -> {
                                    if (call != null) {
                                        call.onCall(permissionArray, true);
                                    }
                                }
                        );
                    }
                })
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // Passes the picked file and the avatar path to copyAndUpload, which
                        // copies and uploads.
                        copyAndUpload(result, avatarFile);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Uploads the file as the multipart part "file", with the AES-encrypted user id. On success it
     * points avatarUrl at the local file and redraws.
     */
    private void uploadAvatar(final File f) {
        HttpObserver<HttpBody<String>> observer = new HttpObserver<HttpBody<String>>(getActivity(), true) {
            @Override
            public void onNext(HttpBody<String> httpBody) {
                super.onNext(httpBody);

                if (httpBody.code == -401) {
                    return;
                }
                // Code 0 with a body that parses as a User counts as success. Any other parse
                // result shows the generic error, and -429 gets its own message.
                if (httpBody.code == 0) {
                    //数据解析
                    User newUser;

                    newUser = UtilGson.fromJson(httpBody.data, User.class);

                    if (newUser != null) {
                        UtilToast.show(getString(R.string.avatar_uploaded_successfully));

                        // shwAvt then finds the file that copyAndUpload wrote under avatarDir and
                        // loads it from disk, so this local path is not what gets displayed.
                        user.setAvatarUrl(f.getAbsolutePath());
                        shwAvt(user);
                    } else {
                        UtilToast.show(getString(R.string.http_code_other_1));
                    }
                } else if (httpBody.code == -429) {
                    UtilToast.show(getString(R.string.http_code_429));
                } else {
                    UtilToast.show(getString(R.string.http_code_other_1));
                }
            }
        };
        disposables.add(observer);

        String uId = UtilAes.encrypt(user.getId() + "");

        MultipartBody.Part bodyPart;


        bodyPart = MultipartBody.Part.createFormData("file", f.getName(), RequestBody.create(f, MediaType.parse("image/*")));
        //请求修改头像

        UtilHttp.getInstance().upload(0, observer, 1, bodyPart, uId
        );
    }

    // 3秒内连续点击10次，分享p2p日志文件
    private void enableDebugLogShare() {
        // Opens the newest p2p log file in the share sheet after ten taps on the title within 3
        // seconds.
        binding.tvTitle.setOnClickListener(new View.OnClickListener() {
            // Holds the times of the last ten taps, oldest at index 0.
            long[] mHits = new long[10];

            @Override
            public void onClick(View v) {
                // Shifts every entry one step toward index 0 and then writes the current tap at
                // the end.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                // Example: ten taps at 0, 300, …, 2700 ms leave 0 at index 0 and 2700 at the end.
                // The gap is 2700 ms, which is within 3000, so it triggers. Until ten taps are in,
                // index 0 stays zero and the gap is the whole uptime.
                if (SystemClock.uptimeMillis() - mHits[0] <= 3000) {
                    // Clearing the array means another share needs ten new taps, not just one
                    // more.
                    mHits = new long[10];
                    File dir = new File(String.format("%s%sp2p_logs", UtilConst.logsDir, File.separator));
                    if (dir.exists()) {
                        // Only regular files whose names contain "log" are picked up.
                        File[] files = dir.listFiles(file -> !file.isDirectory() && file.getName().contains("log"));
                        if (files != null && files.length > 0) {
                            // Sorted newest first by last-modified time, so index 0 is the file
                            // shared.
                            Arrays.sort(files, (o1, o2) -> Long.compare(o2.lastModified(), o1.lastModified()));
                            File f = new File(files[0].getAbsolutePath());
                            UtilFileShare.shareFile(f, "", "*/*");
                        }
                        else {
                            UtilToast.show("no file");
                        }
                    }
                    else {
                        UtilToast.show("no dir");
                    }
                }
            }
        });
    }

    /**
     * Opens the customer-service screen for the given queue and device, which may be null, with an
     * empty identity. It then clears the host's unread state.
     */
    private void openKefuChat(String sKefuGroup , UserDevice uD) {
        UtilARouter.build("/kefu/KefuActivity", true, R.anim.anim_slide_right_in, R.anim.anim_slide_no_move)
                .withSerializable("EXTRA_USER", user)
                .withSerializable("EXTRA_KEFU_QUEUENAME", sKefuGroup)
                .withSerializable("EXTRA_KEFU_IDENTITY", "")
                .withSerializable("EXTRA_USER_DEVICE", uD)
                .navigation(getContext());

        ComMainAct ca = (ComMainAct) getActivity();

        if(ca != null)
            ca.setUnreadState(false);
    }

    /**
     * The entry shows only if the chat client reports an earlier login, and hiding it also hides
     * its red dot.
     */
    private void refreshChatState() {
        setKefuEntryVisible(ChatClient.getInstance().isLoggedInBefore());
    }

    /**
     * Asks the server which seller queue handles the device's nid. Every outcome except a -401
     * response opens a chat, using the default queue when no usable seller comes back.
     */
    private void requestKefuSeller(UserDevice uD) {
        HttpObserver<HttpBody<String>> observer = new HttpObserver<HttpBody<String>>(getActivity() , true) {
            @Override
            public boolean shouldShowErrorToast() {
                // An error path still opens chat on the default queue, and returning false keeps
                // any error toast off screen.
                openKefuChat("n_nice" , uD);
                return false;
            }

            @Override
            public void onNext(HttpBody<String> httpBody) {
                super.onNext(httpBody);

                // Nothing opens on -401, so the chat screen stays closed.
                if(httpBody.code == -401) return;
                if(TextUtils.isEmpty(httpBody.data)){
                    final String ks = "n_nice";
                    openKefuChat(ks , uD);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(httpBody.data);
                    // getString throws a JSONException when "seller" is absent, and the catch
                    // below sends that case to the default queue.
                    String seller = jsonObject.getString("seller");
                    UtilLog.logDebug(MyFragment.class.getSimpleName() , "seller : " + seller);
                    // Only a seller value containing "-kefu" is used as the queue name, and
                    // anything else falls back to the default.
                    if(TextUtils.isEmpty(seller) || !seller.contains("-kefu")){
                        final String ks = "n_nice";
                        openKefuChat(ks , uD);
                        return;
                    }
                    openKefuChat(seller , uD);
                } catch (JSONException e) {
                    final String ks = "n_nice";
                    openKefuChat(ks , uD);
                    e.printStackTrace();
                }
            }
        };
        disposables.add(observer);
        // The device's nid is sent AES-encrypted through UtilAes.
        String nId = UtilAes.encrypt(String.valueOf(uD.device.getNid()));
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().getSeller(nId),observer,1);
    }

    /**
     * Stops if the view is gone or nothing was picked. Otherwise it copies the first pick to the
     * avatar path and uploads the picked file itself.
     */
    private void copyAndUpload(ArrayList<LocalMedia> selectList, File saveAvatarFile) {
        if (null == binding) {
            return;
        }

        if (selectList.size() == 0) {
            UtilToast.show(getString(R.string.img_does_not_exist));
            return;
        }
        UtilLog.logDebug(MyFragment.class.getSimpleName(), " getCompressPath : " + selectList.get(0).getAvailablePath());
        // getAvailablePath may point at a sandbox or compressed copy instead of the original,
        // depending on what the picker produced.
        File f = new File(selectList.get(0).getAvailablePath());

        // The copy must exist before the upload succeeds, because the success handler redraws from
        // this avatar path.
        FileUtils.copy(f, saveAvatarFile);
        uploadAvatar(f);
    }

    /**
     * Public so the host can toggle the entry. It does nothing if the view is gone.
     */
    public void setKefuEntryVisible(boolean show) {
        if (binding == null) {
            return;
        }

        binding.layoutKefu.setVisibility(show ? View.VISIBLE : View.GONE);

        // Hiding the entry also hides its dot, so no dot is left without an entry.
        if (!show) {
            binding.ivKefuRedDot.setVisibility(View.GONE);
        }
    }

    /**
     * Only toggles the dot, so it can show even while layoutKefu is hidden.
     */
    public void setExtraViewVisible(boolean show) {
        if (binding == null) {
            return;
        }

        binding.ivKefuRedDot.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // 按照是否已读刷新小红点
    public void refreshMessageBadge() {
        // Nothing happens before initMenu has run.
        if(menuItems == null || menuItems.isEmpty()){
            return;
        }
        boolean isRead = UtilSharedPre.getBoolean2("IS_READ_MESSAGE", false);
        // Index 3 is the message-center row. The item changes and the adapter is notified only
        // when the stored flag differs from what is shown, which avoids redundant redraws.
        if (menuItems.get(3).isShowMsgPoint != isRead) {
            menuItems.get(3).isShowMsgPoint = isRead;
            menuAdapter.notifyItemChanged(3);
        }
    }
}
