/*
 * Binds each user device to one row of the device list and keeps that row current from several
 * asynchronous reads. convert first draws the row from what the UserDevice already holds: name,
 * type icon, badges, lock, battery and snapshot. It then starts a full property read whose result
 * goes through applyPropertyData. That method refreshes online state, battery, the 4G badge and
 * cached capability flags, then runs a chain that ends either in a forced-upgrade prompt or in a
 * SIM expiry check, and both draw through updateMask. The status view is tagged with its device so
 * late callbacks skip a row that now shows another device, and 4G polling jobs are kept per tid in
 * the disposables map.
 */
package libm.cameraapp.main.device.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import libm.cameraapp.main.ComMainAct;
import libm.cameraapp.main.R;

import libp.camera.com.ComAdp;
import libp.camera.com.util.DpPxUtils;
import libp.camera.data.data.Device;
import libp.camera.data.data.UserDevice;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.player.NIot;
import libp.camera.player.data.PropertyData;
import libp.camera.player.data.SendResponseData;
import libp.camera.player.listener.OnResult1Listener;
import libp.camera.player.listener.OnSubscriberListener;
import libp.camera.player.type.LanguageEnum;
import libp.camera.player.utils.DeviceWakeUpDebouncer;
import libp.camera.player.utils.MqttUtil;
import libp.camera.tool.UtilARouter;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilConst;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilSharedPre;
import libp.camera.tool.UtilThreadPool;
import libp.camera.tool.UtilTime;
import libp.camera.tool.UtilsSystems;
import libp.camera.tool.glide.GlideApp;
import libp.camera.ui.ViewBattery;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Values that must outlive one bind (online, mccInfo, battery fields, sdState, cameraNum,
 * isUpdate) are written back onto the UserDevice, so a later bind of the same item first redraws
 * from them before its new read returns.
 */
public class DeviceAdapter extends ComAdp<UserDevice, BaseViewHolder>{

    /**
     * Used only to build snapshot file names in convert, ahead of the device id, tid and type.
     */
    private final long                         userId;
    /**
     * Its disposables container receives the SIM package request observer; checkSimExpiry still
     * sends the request when this is null.
     */
    private ComMainAct mainActivity;

    // 没有数据时 引导添加设备标注
    private ImageView addNoEquipmentView;

    /**
     * Maps a device tid to its running poll from startPolling. There is at most one entry per tid,
     * because a new poll disposes the old one, and the entry is removed when a poll finds
     * non-empty mccInfo.
     */
    private HashMap disposables = new HashMap<> ();

    /**
     * When true, property reads leave userDevice.online unchanged instead of overwriting it;
     * convert copies it once per bind.
     */
    private boolean skipOnlineCheck;


    /**
     * data is the UserDevice list handed to the base adapter, and rows inflate
     * master_recycle_equipment; online checking starts enabled.
     */
    public DeviceAdapter(List data, long useId, ComMainAct act) {
        super(R.layout.master_recycle_equipment , data);
        userId         = useId;
        mainActivity   = act;
        this.skipOnlineCheck = false;
    }

    /**
     * 查询SIM过期信息
     * Query SIM expiration details
     *
     * @param helper          UI帮助类
     * @param userDevice             设备信息
     */
    private void checkSimExpiry(BaseViewHolder helper, UserDevice userDevice, boolean isEthMac) {
        //Initialize UI
        //初始化UI
        updateMask(helper, true, true, "", "", false, false, userDevice.device);

        // 仅 4G 且有 ICCID 的设备查询 SIM 卡状态
        if (userDevice.device.is4G() && !TextUtils.isEmpty(userDevice.device.getIccid())) {

            // Only 4G devices with an ICCID reach this point, and the mask has just been reset to
            // hidden. The observer may replace it with an expired, recharge or expiry-warning
            // mask; if no branch draws one, the row keeps the hidden mask.
            HttpObserver httpObserver = new HttpObserver (mainActivity , false ) {
                @Override
                public void onNext(HttpBody httpBody) {
                    super.onNext ( httpBody );
                    // After the base class has handled the body, -401 ends processing with no mask
                    // change.
                    if(httpBody.code == -401 ){
                        return ;
                    }
                    if (httpBody.code == 0) {
                        // Any cast, substring or JSON failure below is only printed, so the mask
                        // stays hidden.
                        try {
                            // data 为转义过的字符串 先还原成 JSON
                            httpBody.data = ( (String) httpBody.data ).replace ( "\\\\\\\\\"" , "\"" )
                                    .replace ( "\\\\\\\"" , "\"" )
                                    .replace ( "\\\\\"" , "\"" )
                                    .replace ( "\\\"" , "\"" )
                                    .replace ( "\"[" , "[" )
                                    .replace ( "]\"" , "]" );
                            // The replace chain above goes from four backslashes before a quote
                            // down to one, longest first, so each escaped quote collapses to a
                            // bare quote and no stray backslashes are left. Quotes around arrays
                            // are dropped so data parses as an array. This line then cuts the
                            // first and last character, the quotes that wrapped the whole JSON
                            // text.
                            httpBody.data =  ((String) httpBody.data).substring(1, ((String) httpBody.data).length() - 1);
                            UtilLog.debug ( DeviceAdapter.class.getSimpleName () , " name : " + userDevice.device.getDevName () + " , httpBody.data : " +  (String) httpBody.data);

                            JSONObject simJSON = new JSONObject ((String) httpBody.data);
                            // A non-zero inner code draws nothing.
                            int code = simJSON.getInt ( "code" );
                            if (code == 0) {
                                // The recharge button is hidden for non-hosts through !isHost, and
                                // isEthMac alone decides whether the mask is clickable.
                                if (!simJSON.has ( "data" )) {
                                    // 没有 data 时显示续费
                                    updateMask(helper, false, !userDevice.isHost (), getContext ().getString ( R.string.sim_expired ), getContext ().getString ( R.string.sim_recharge ), isEthMac, false, userDevice.device);
                                    return;
                                }
                                JSONArray jArray = simJSON.getJSONArray ( "data" );
                                if (jArray.length () <= 0) {
                                    // data 为空时显示续费
                                    updateMask(helper, false, !userDevice.isHost (), getContext ().getString ( R.string.sim_expired ), getContext ().getString ( R.string.sim_recharge ), isEthMac, false, userDevice.device);
                                    return;
                                }

                                // Every entry is scanned. Status 0 sets isStatOpen, status 1 keeps
                                // the last such entry in obj, and both clear is2NoOpen. Other
                                // statuses are ignored, so an array holding only status 2 entries
                                // is treated as expired.
                                boolean isStatOpen = false;
                                boolean is2NoOpen = true;
                                JSONObject obj = null;
                                for (int i = 0; i < jArray.length (); i++) {
                                    JSONObject iObj = jArray.getJSONObject ( i );
                                    int status = iObj.getInt ( "status" );
                                    if (status == 0) {
                                        is2NoOpen = false;
                                        isStatOpen = true;
                                    } else if (status == 1) {
                                        obj = iObj;
                                        is2NoOpen = false;
                                    }
                                }
                                // 没有状态为 0 或 1 的卡时显示过期
                                if (is2NoOpen) {
                                    updateMask(helper, false, !userDevice.isHost (), getContext ().getString ( R.string.sim_expired ), getContext ().getString ( R.string.sim_recharge ), isEthMac, false, userDevice.device);
                                    return;
                                } else {
                                    // When any status 0 entry exists, nothing is drawn. Otherwise
                                    // the warning is built from the last status 1 entry.
                                    if (!isStatOpen && obj != null) {
                                        StringBuilder sb = new StringBuilder ();
                                        // expirationTime is compared in epoch seconds, so this is
                                        // the number of remaining seconds. The check below
                                        // compares it with 604800, seven days, and leaves the
                                        // builder empty when more time remains.
                                        long expiration = obj.getLong ( "expirationTime" ) - System.currentTimeMillis () / 1000;
                                        // 七天内到期才提示
                                        if (expiration > 604800L) {
                                        } else {
                                            int time;
                                            // The hour count is rounded up. For example, 3700 s
                                            // gives 1 whole hour plus a 100 s remainder, so
                                            // expiTime is 2. Zero or negative remaining time
                                            // leaves expiTime at 0 or below, because Java's
                                            // remainder keeps the sign.
                                            int expiTime = (int) (expiration / 60 / 60);
                                            if (expiration % (60 * 60) > 0) {
                                                expiTime = expiTime + 1;
                                            }
                                            // The day count is rounded up too. For example, 90000
                                            // s gives 25 hours, and 25 / 24 = 1 with remainder 1,
                                            // so the message shows 2 days. Exactly 24 hours is not
                                            // above 24 and takes the hours branch.
                                            if (expiTime > 24) {
                                                time = expiTime / 24;

                                                if (expiTime % 24 > 0) {
                                                    time += 1;
                                                }

                                                sb.append ( String.format ( Locale.ENGLISH , getContext ().getString ( R.string.sim_will_expire_days ) , time ) );

                                            } else {
                                                // A count of 2 to 24 uses the plural-hours format.
                                                // One hour or less, including a past expiration,
                                                // uses the single-hour string.
                                                if (expiTime > 1) {
                                                    time = expiTime;
                                                    sb.append ( String.format ( Locale.ENGLISH , getContext ().getString ( R.string.sim_will_expire_hours ) , time ) );
                                                } else {
                                                    sb.append ( getContext ().getString ( R.string.sim_will_expire_hour ) );
                                                }

                                            }
                                        }
                                        String tvContent = sb.toString();
                                        // The text is empty only when more than seven days remain,
                                        // and then nothing is drawn. A warning goes to tv4GDesc
                                        // (is4GTV true) on a mask that is not clickable.
                                        if (!TextUtils.isEmpty ( tvContent )) {
                                            updateMask ( helper , false , !userDevice.isHost () , tvContent , getContext ().getString ( R.string.sim_recharge ) , false,true, userDevice.device);
                                            return;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            // The observer is added to the activity's disposables container here. The request
            // below is sent whether or not an activity is present.
            if (mainActivity != null) {
                mainActivity.getDisposables().add(httpObserver);
            }
            // The ICCID is encrypted with UtilAes before it is sent as the package query
            // parameter.
            UtilHttp.getInstance().request ( UtilHttp.getInstance().getApi().getPackageManage( UtilAes.encrypt(String.valueOf( userDevice.device.getIccid())))
                    , httpObserver,1);
        }
    }

    /**
     * Only 4G devices poll. Any poll already running for the same tid is disposed first, so one
     * device never has two polls writing to its row.
     */
    private void startPolling(UserDevice userDevice, TextView v, ConstraintLayout offlineHelp, TextView tvTime, BaseViewHolder helper, boolean skipOnLineCheck) {
        if (!userDevice.device.is4G()) {
            return;
        }
        Disposable oldDisposable = (Disposable) disposables.get(userDevice.device.getTid());
        // 确保释放旧的任务
        if (oldDisposable != null && !oldDisposable.isDisposed()) {
            oldDisposable.dispose();
        }

        // The first read comes 2 s after subscribing and later reads come every 5 s. take(30) caps
        // the poll at 30 reads, the last at 2 + 29 × 5 = 147 s. Each tick is handled on the main
        // thread and calls requestOnlineStatus.
        Disposable disposable = Observable.interval(2, 5, TimeUnit.SECONDS)
                .take(30)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> {

                    requestOnlineStatus(userDevice, skipOnLineCheck, v, offlineHelp, tvTime, helper, tick);

                });
        // The put always lands before the first tick, which comes 2 s later, so
        // requestOnlineStatus can always find the entry it removes.
        disposables.put(userDevice.device.getTid(), disposable);
    }
    /**
     * This is the second look at the snapshot, 200 ms after convert found no file. If the file
     * exists now, it is decoded through loadSnap. Otherwise the first image gets the splicing or
     * the normal placeholder, and the second image gets the normal placeholder only for binocular
     * devices.
     */
    private void showSnapOrPlaceholder(String filePath, File file, boolean isBinocular,
                                       AppCompatImageView image, AppCompatImageView image2,
                                       UserDevice userDevice) {
        if (new File(filePath).exists()) {
            loadSnap( file, isBinocular, image, image2);
        } else {
            boolean isSplicing = userDevice.device.isSplicing();
            if (isSplicing) {
                image.setImageResource(R.mipmap.mip_device_splicing_normal_snap);
            } else {
                image.setImageResource ( R.mipmap.mip_equipment_normal_snap );
            }

            if (isBinocular) {
                image2.setImageResource ( R.mipmap.mip_equipment_normal_snap );
            }

        }
    }
    /**
     * Handles one poll read. It updates only online (unless skipping) and mccInfo. Errors are
     * ignored, so the poll carries on until its 30 reads run out.
     */
    private void requestOnlineStatus(UserDevice userDevice, boolean skipOnLineCheck, TextView v, ConstraintLayout offlineHelp, TextView tvTime,
                                     BaseViewHolder helper, Long tick) {
        NIot.readProperty(userDevice.device.getTid(), "", new OnResult1Listener<PropertyData>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(PropertyData result) {
                // A null online keeps the previous value here, whereas applyPropertyData sets it
                // to -1.
                if (!skipOnLineCheck && result.getOnline() != null) {
                    userDevice.online = DeviceWakeUpDebouncer.debounce(userDevice.device.getTVersion(), userDevice.device.getTid(), result.getOnline());
                }
                userDevice.mccInfo = result.getMccInfo();
                UtilLog.debug(DeviceAdapter.class.getSimpleName (),  userDevice.device.getDevName() + " : mccInfo interval mcc : " + userDevice.mccInfo + " , online : " + userDevice.online);

                // Only non-empty mccInfo redraws the row and ends the poll. The map entry is
                // removed before disposal, so a later startPolling for this tid finds nothing to
                // cancel.
                if (!TextUtils.isEmpty(result.getMccInfo())) {
                    updateStatusViews(userDevice, v, offlineHelp, tvTime, helper);
                    Disposable disposable = (Disposable) disposables.get(userDevice.device.getTid());
                    if (disposable !=null) {
                        disposables.remove(userDevice.device.getTid());
                        if (!disposable.isDisposed()) {
                            disposable.dispose();
                        }
                    }
                }

            }

            @Override
            public void onError(int code, String msg) {

            }
        }, userDevice.device.getTVersion());
    }
    /**
     * This is the retry of the full property read. Success goes through applyPropertyData, the
     * same path as convert. Failure logs and falls back to the SIM check alone, with no further
     * retry.
     */
    private void requestDeviceModel(BaseViewHolder helper, UserDevice userDevice, TextView v, ViewBattery vb_power, ConstraintLayout offlineHelp, TextView tvTime,
                                    boolean skipOnLineCheck) {
        // A null holder ends the retry before any read is sent.
        if (helper == null) return;
        NIot.readProperty(userDevice.device.getTid(), "", new OnResult1Listener<PropertyData>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(PropertyData result) {
                applyPropertyData(result, userDevice, v, helper, vb_power, offlineHelp, tvTime, skipOnLineCheck);

            }

            @Override
            public void onError(int code, String msg) {
                UtilLog.error ( DeviceAdapter.class.getSimpleName () , String.format ( Locale.ENGLISH , "%s reqEquipmentModel error code : %d , msg : %s" ,
                        userDevice.device.getDevName () , code , msg ) );
                checkSimExpiry(helper, userDevice, false);
            }
        }, userDevice.device.getTVersion());

    }
    /**
     * 延时重新读取设备属性
     *
     * @param vb_power 组件
     * @param userDevice 设备
     */
    private void scheduleRefresh(final UserDevice userDevice, ViewBattery vb_power, TextView v, BaseViewHolder helper, ConstraintLayout offlineHelp, TextView tvTime, boolean skipOnLineCheck) {
        //1s后重新获取一次电量
        ThreadUtils.runOnUiThreadDelayed(() -> {
            // This runs on the UI thread one second after convert's full read failed, with the
            // values captured at that bind. applyPropertyData drops the result if the row has
            // since been rebound to another device.
            requestDeviceModel(helper, userDevice, v, vb_power, offlineHelp, tvTime, skipOnLineCheck);
        }, 1000);
    }

    /**
     * Draws the status label, offline help, last-online time, OTA badge and cloud icon from the
     * fields stored on userDevice. It is called from convert, from each full read and from a
     * successful poll.
     */
    private void updateStatusViews(UserDevice userDevice, TextView v, ConstraintLayout offlineHelp, TextView tvTime, BaseViewHolder helper) {

        // Applies only to a host-owned non-4G device whose type contains J3C7P1. Online above 0
        // shows the cloud badge, and its point too when the point has text; any other state hides
        // the badge.
        if (userDevice.device.getDevType().contains("J3C7P1") && userDevice.isHost() && !userDevice.device.is4G()) {
            if (userDevice.online > 0) {
                TextView cloudView = helper.findView(R.id.v_rv_equipment_cloud_point);
                if (userDevice.device.is4G()) {
                    helper.setGone(R.id.cl_rv_equipment_cloud, userDevice.device.isInternalLiangXunSim());
                    if (!TextUtils.isEmpty(cloudView.getText())) {
                        helper.setGone(R.id.v_rv_equipment_cloud_point, userDevice.device.isInternalLiangXunSim());
                    }
                } else {
                    helper.setGone(R.id.cl_rv_equipment_cloud, false);
                    if (!TextUtils.isEmpty(cloudView.getText())) {
                        helper.setGone(R.id.v_rv_equipment_cloud_point, false);
                    }
                }
            } else {
                helper.setGone(R.id.cl_rv_equipment_cloud, true);
            }
        }

        // The same 4G badge rule appears in convert and applyPropertyData. Hosts always see it for
        // J3C7P1 or J7C1Q0 types and otherwise only when the device is 4G; non-hosts never see it.
        if (userDevice.isHost()) { // 如果是房东
            if(userDevice.device.getDevType().contains("J3C7P1") || userDevice.device.getDevType().contains("J7C1Q0")){
                helper.setGone(R.id.cl_rv_equipment_4g, false);
            }else{
                helper.setGone(R.id.cl_rv_equipment_4g, !userDevice.device.is4G());
            }
        } else {
            helper.setGone(R.id.cl_rv_equipment_4g, true);
        }
        AppCompatImageView ivOtaUpdate = helper.getView(R.id.ivOtaUpdate);
        View otaViewBg = helper.getView(R.id.otaViewBg);

        // Non-null but blank mccInfo on a 4G device shows the mccinfo_empty label and starts
        // polling. The offline help, time, OTA and cloud updates below are skipped until a later
        // call. A null mccInfo takes the normal path.
        if(userDevice.mccInfo != null && userDevice.mccInfo.trim().isEmpty() && userDevice.device.is4G()) {

            v.setBackground(ResourcesCompat.getDrawable(Utils.getApp().getResources(), R.drawable.shape_bg_state_unline, null));
            v.setText(Utils.getApp().getString(R.string.mccinfo_empty));
            v.setVisibility(View.VISIBLE);

            startPolling(userDevice, v, offlineHelp, tvTime, helper, skipOnlineCheck);

        } else {
            // -1 means the state is unknown. When the tid is set, the MQTT status is read instead
            // and passed through the debouncer with the device tVersion.
            if (userDevice.online == -1) {
                if (!TextUtils.isEmpty(userDevice.device.getTid())) {
                    int status = MqttUtil.INSTANCE.getDevStat(userDevice.device.getTid());
                    userDevice.online = (DeviceWakeUpDebouncer.debounce(userDevice.device.getTVersion(), userDevice.device.getTid(), status));
                }
            }

            //判断在线时 显示sb模式
            if (userDevice.online == 0) {
                // 0 gives the offline label, 1 online, and 2 the setting_sb_model label when the
                // stored deviceType_<tid> string equals aov, otherwise unline. Any other value
                // leaves the text as it was.
                v.setBackground(ResourcesCompat.getDrawable(Utils.getApp().getResources(), R.drawable.shape_bg_state_unline, null));
                v.setText(Utils.getApp().getString(R.string.offline));
            } else if (userDevice.online == 1) {
                v.setBackground(ResourcesCompat.getDrawable(Utils.getApp().getResources(), R.drawable.shape_bg_play_back_panel_pressed, null));
                v.setText(Utils.getApp().getString(R.string.online));
            } else if (userDevice.online == 2) {
                String deviceType = UtilSharedPre.getString2( "deviceType_" + userDevice.device.getTid(), "");
                v.setBackground(ResourcesCompat.getDrawable(Utils.getApp().getResources(), R.drawable.shape_bg_state_offline, null));
                v.setText(deviceType.equals("aov")?Utils.getApp().getString(R.string.setting_sb_model):Utils.getApp().getString(R.string.unline));
            }

            // INVISIBLE rather than GONE keeps the label's space while the state is unknown.
            // Offline help shows only for state 0.
            v.setVisibility(userDevice.online != -1 ? View.VISIBLE : View.INVISIBLE);
            offlineHelp.setVisibility(userDevice.online == 0 ? View.VISIBLE : View.GONE);

            //设置离线时间
            long loginTime = userDevice.device.getLastLoginTime();
            // Last login time is stored in seconds and multiplied by 1000 for formatDateTime; a
            // stored 1000 becomes 1000000 ms. It shows only while offline.
            if (loginTime > 0 && userDevice.online == 0) {
                tvTime.setVisibility(View.VISIBLE);
                tvTime .setText(getContext().getString(R.string.last_online_time) + "：" + UtilTime.formatDateTime(loginTime * 1000));
            } else {
                tvTime.setVisibility(View.GONE);
            }

            // isUpdate is set by a firmware check of an earlier read, so the badge reappears on
            // later binds. It shows for every state except 0, -1 included.
            if (userDevice.online != 0 && userDevice.isUpdate) {
                ivOtaUpdate.setVisibility(View.VISIBLE);
                otaViewBg.setVisibility(View.VISIBLE);
                GlideApp.with(getContext()).load(R.drawable.device_ota_update).into(ivOtaUpdate);
            } else {
                otaViewBg.setVisibility(View.GONE);
                ivOtaUpdate.setVisibility(View.GONE);
            }
            // Cloud icon override for host-owned, online devices whose type contains J3C7P1.
            if (userDevice.device.getDevType().contains("J3C7P1") && userDevice.isHost() && userDevice.online > 0) {
                //国内项目
                if (!TextUtils.isEmpty(UtilHttp.getInstance().getDomain()) &&
                        UtilHttp.getInstance().getDomain().contains("cloud-cn") &&
                                UtilsSystems.isChineseLocale()) {
                    // The domain and locale branch skips a lastCloudEndTime of 0 and, for 4G
                    // devices, needs canBuyCloud 1. An end time 100 s before now gives the expired
                    // icon, and one 100 s after gives the normal icon.
                    if (userDevice.device.getLastCloudEndTime() != 0) {
                        if (!userDevice.device.is4G() || (userDevice.device.is4G() && userDevice.device.getCanBuyCloud() == 1)) {
                            long now = System.currentTimeMillis() / 1000;
                            if (userDevice.device.getLastCloudEndTime() - now <= 0) {
                                helper.setImageResource(R.id.iv_rv_equipment_cloud, R.mipmap.mip_cloudstorage_expired);
                            } else {
                                helper.setImageResource(R.id.iv_rv_equipment_cloud, R.mipmap.mip_equipment_cloud);
                            }
                        }
                    }
                }

                //4G
                if (userDevice.device.is4G()) {

                    // 4G devices set the icon again whatever the domain, and here a
                    // lastCloudEndTime of 0 counts as expired, because 0 - now is not above zero.
                    long now = System.currentTimeMillis() / 1000;

                    if (userDevice.device.getLastCloudEndTime() - now <= 0) {
                        helper.setImageResource(R.id.iv_rv_equipment_cloud, R.mipmap.mip_cloudstorage_expired);
                    } else {
                        helper.setImageResource(R.id.iv_rv_equipment_cloud, R.mipmap.mip_equipment_cloud);
                    }

                    // canBuyCloud 0 ends the method, and the free cloud point is left as convert
                    // drew it.
                    if (userDevice.device.getCanBuyCloud() == 0) {
                        return;
                    }

                    // Only free cloud devices have the point toggled here, hidden when
                    // isInternalLiangXunSim is true.
                    if (userDevice.device.freeCloud == 1) {
                        helper.setGone(R.id.v_rv_equipment_cloud_point, userDevice.device.isInternalLiangXunSim());
                    }
                }
            }
        }

    }

    /**
     * -1 in either field means no data, so nothing changes. Bits above 8 of the status carry
     * charging flags and the low byte carries a value. For example, 0x0264 shifts to 0x02: bit 1
     * set means USB charging, bit 0 clear means no solar, and the low byte 0x64 = 100 goes to
     * setBatteryStatus. The percent is divided by 100 for setPower.
     */
    private void updateBatteryView(BaseViewHolder helper, ViewBattery vb_power, UserDevice userDevice) {
        if (userDevice.batteryPercent == -1.0f || userDevice.batteryStatus == -1) {
            return;
        }

        float power = userDevice.batteryPercent;

        int batteryStatus = userDevice.batteryStatus;
        // 高 8 位为充电状态
        batteryStatus = batteryStatus >> 8;
        boolean isUsbCharging = (((batteryStatus & 0xFF) >> 1) & 1) == 1;
        boolean isSolarCharging = (batteryStatus & 1) == 1;
        // This uses equals, so only the exact type J7C1Q0 hides all charging marks; other types
        // show the group when either flag is set.
        if(userDevice.device.getDevType().equals("J7C1Q0")){
            helper.setGone(R.id.cl_rv_solar_charging, true);
            helper.setGone(R.id.iv_rv_solar_charging, true);
            helper.setGone(R.id.iv_rv_usb_charging, true);
        }else{
            helper.setGone(R.id.cl_rv_solar_charging, !isSolarCharging && !isUsbCharging);//是否充电
            helper.setGone(R.id.iv_rv_solar_charging, !isSolarCharging);//是否显示太阳能充电
            helper.setGone(R.id.iv_rv_usb_charging, !isUsbCharging);//是否显示usb充电
        }
        //进度0-255
        int value = (userDevice.batteryStatus & 0xFF);

        //设置电池电量 和 当前是静态还是充电状态
        vb_power.setPower(power / 100f);
        // refresh is called after both setters so the view redraws once with the level and the
        // status together.
        vb_power.setBatteryStatus(value);
        vb_power.refresh();
    }

    /**
     * Check ota and sim card validity
     * 检查OTA,SIM卡有效性
     * Check device upgrade
     * 检测设备升级
     *
     * @param jsonObject
     * @param curVersion
     */
    private void checkFirmwareUpdate(JsonObject jsonObject, String curVersion, BaseViewHolder helper, UserDevice userDevice, boolean isEthMac) {
        // The reply must carry data.version. A missing or wrongly typed field throws into the
        // catch, which falls back to the SIM check. Any version string that differs from
        // curVersion counts as an update; versions are not ordered.
        try {
            String newVer = jsonObject.getAsJsonObject("data").get("version").getAsString();
            // 有新版本
            if (!TextUtils.isEmpty(newVer) && !curVersion.equals(newVer)) {
                if (userDevice.isHost()) {
                    AppCompatImageView ivOtaUpdate = helper.getView(R.id.ivOtaUpdate);
                    View otaViewBg = helper.getView(R.id.otaViewBg);

                    // Stored on the device so that updateStatusViews shows the badge again on
                    // later binds. The badge itself shows here only while online is above 0.
                    userDevice.isUpdate = true;

                    if (userDevice.online > 0) {
                        UtilLog.debug("DeviceAdapter", "显示更新图标");
                        ivOtaUpdate.setVisibility(View.VISIBLE);
                        otaViewBg.setVisibility(View.VISIBLE);
                        GlideApp.with(getContext()).load(R.drawable.device_ota_update).into(ivOtaUpdate);
                    } else {
                        ivOtaUpdate.setVisibility(View.GONE);
                        otaViewBg.setVisibility(View.GONE);
                    }
                }
                // 强行升级  .99999
                if (newVer.contains(".99999")) {
                    // A version containing .99999 shows the forced-upgrade mask. The upgrade
                    // button appears only for hosts, the mask is clickable, and the SIM check is
                    // skipped.
                    updateMask(helper, false, !userDevice.isHost (), getContext().getString(R.string.equipment_force_ota),
                            getContext().getString(R.string.ver_up_now), true, false, userDevice.device);
                } else {
                    checkSimExpiry(helper, userDevice, isEthMac);
                }
            } else {
                checkSimExpiry(helper, userDevice, isEthMac);
            }
        } catch (Exception e) {
            e.printStackTrace();
            checkSimExpiry(helper, userDevice, isEthMac);
        }
    }
    /**
     * Set only when showEmptyView took the no-equipment branch; before that it returns null.
     */
    public ImageView getAddNoEquipmentView() {
        return addNoEquipmentView;
    }
    /**
     * Builds the view the base adapter shows when the list is empty and inflates it with the
     * application context.
     */
    public void showEmptyView(String empty, int emptyRes, int emptyLayout, ComMainAct act) {
        final View parentView;
        // A custom layout other than -1, or a non-zero emptyRes, takes the generic branch. That
        // branch inflates emptyLayout or com_layout_no_data, and the inflated layout must contain
        // tv_layout_no_data.
        if (emptyLayout != -1 || emptyRes != 0) {
            parentView = LayoutInflater.from(Utils.getApp().getApplicationContext()).inflate(emptyLayout == -1 ? R.layout.com_layout_no_data : emptyLayout, null);
            ((TextView) parentView.findViewById(R.id.tv_layout_no_data)).setText(empty);
        } else {
            parentView = LayoutInflater.from(Utils.getApp().getApplicationContext()).inflate(R.layout.master_layout_no_equipment, null);
            TextView textView = parentView.findViewById(R.id.tv_no_equipment);
            textView.setText(empty);

            // Tapping the add icon opens /bind/AddAct for a result, with request code 1, passing
            // the activity's user as EXTRA_USER and using slide animations.
            addNoEquipmentView = parentView.findViewById(R.id.iv_add_no_equipment);
            addNoEquipmentView.setOnClickListener(v -> UtilARouter.build("/bind/AddAct" , true , R.anim.anim_slide_right_in , R.anim.anim_slide_no_move)
                    .withSerializable ( "EXTRA_USER" , act.user )
                    .navigation ( act , 1 ));
        }
        // Replaces any empty view set earlier; the base adapter decides when it is shown.
        setEmptyView(parentView);
    }
    /**
     * isTVGone hides the message, isBtnGone hides the button and forces the mask hidden,
     * isViewAble makes the mask clickable and focusable, and is4GTV sends the message to tv4GDesc
     * instead of the mask text.
     */
    public void updateMask(BaseViewHolder helper, boolean isTVGone, boolean isBtnGone,
                           String tvContent, String btnContent, boolean isViewAble, boolean is4GTV, Device device) {
        UtilLog.debug(DeviceAdapter.class.getSimpleName(),"name : " + device.getIccid() + ", isBtnGone : " + isBtnGone+", platform:"+ device.getPlatform()+", ownership:"+ device.getOwnership());
        //是否升级 显示按钮  开启等显示 升级按钮隐藏  true 隐藏
        if (!isBtnGone) {
            // With the button showing, the mask itself shows only for an internal SIM whose
            // ownership is not 1.
            helper.setGone(R.id.v_rv_equipment_mask, !device.isInternalSim() || device.getOwnership() == 1);
        } else {
            helper.setGone(R.id.v_rv_equipment_mask, true);
        }
        helper.setText(R.id.btn_rv_equipment_mask, btnContent);
        helper.setGone(R.id.btn_rv_equipment_mask, isBtnGone);
        // The 4G description is never shown for a non-4G device. In that case tvContent is
        // dropped, and the mask text keeps its previous state.
        if (is4GTV) { //需要本卡4g 提示
            //4G没有开启不适用4G的提示方法,因为不需要提示
            if (!device.is4G()) {
                helper.setGone(R.id.tv4GDesc, true);
            } else {
                helper.setGone(R.id.tv4GDesc, isTVGone);
                helper.setText(R.id.tv4GDesc, tvContent);
            }
        } else {
            helper.setGone(R.id.tv_rv_equipment_mask, isTVGone);
            helper.setText(R.id.tv_rv_equipment_mask, tvContent);
        }
        final View maskView = helper.getView(R.id.v_rv_equipment_mask);
        // The mask click state is written on every call, so a later updateMask with false undoes a
        // forced-upgrade mask's clickability.
        maskView.setClickable(isViewAble);
        maskView.setFocusable(isViewAble);
    }
    /**
     * Takes effect at the next bind. Callbacks already in flight keep the value that convert
     * copied.
     */
    public void setSkipOnlineCheck(boolean b) {
        skipOnlineCheck = b;
    }

    /**
     * Draws the row from stored device data, fires the full property read, then loads or defers
     * the snapshot. The status view tag is set before any read so that the callbacks can check it.
     */
    @Override
    protected void convert(final BaseViewHolder helper, UserDevice userDevice) {

        // Copied so that every callback started by this bind, including the delayed retry, sees
        // the same value.
        boolean skipOnLineCheck = skipOnlineCheck;

        //设置图标
        String type = userDevice.device.getDevType();
        UtilLog.debug ( DeviceAdapter.class.getSimpleName () , userDevice.device.toString () );

        // True only when the API domain contains cloud-cn and the system locale is Chinese. It
        // switches the text labels and the cloud point style below.
        final boolean isSimVisiable = !TextUtils.isEmpty(UtilHttp.getInstance().getDomain()) && UtilHttp.getInstance().getDomain().contains("cloud-cn") && UtilsSystems.isChineseLocale();

        helper.setText ( R.id.tv_rv_equipment_name , userDevice.device.getDevName ());

        // The first matching substring wins. A type that matches none leaves the icon from
        // whatever device this recycled row showed before.
        if (type.contains ("J1D1")) {
            helper.setImageResource ( R.id.iv_rv_equipment_type , R.mipmap.mip_dev_d1 );
        } else if (type.contains ("J1C1") || type.contains ("H1C1")) {
            helper.setImageResource ( R.id.iv_rv_equipment_type , R.mipmap.mip_dev_j1c1 );
        } else if (type.contains ("J1C3") || type.contains ("J1C2") || type.contains ("J2C4") || type.contains ("J6C2Q0") || type.contains ("J6C8Q0") ) {
            helper.setImageResource ( R.id.iv_rv_equipment_type , R.mipmap.mip_dev_t2_z1_m1 );
        } else if (type.contains ("J3C1") || type.contains ("J3C2") || type.contains ("J3C3P0") || type.contains ("J6C3Q0") || type.contains ("J6C4Q0") || type.contains ("J6C7Q0") ) {
            helper.setImageResource ( R.id.iv_rv_equipment_type , R.mipmap.mip_dev_t3a_z2 );
        } else if (type.contains ("J3C5P0") || type.contains ("J3C5P1") || type.contains ("J3C5P2") || type.contains ("J3C5P3")) {
            helper.setImageResource ( R.id.iv_rv_equipment_type , R.mipmap.mip_dev_4_series );
        } else if (type.contains ("J1T1C0") || type.contains ("J1T2C0")) {
            helper.setImageResource ( R.id.iv_rv_equipment_type , R.mipmap.mip_dev_t1_z3 );
        } else if (type.contains ("J4C1P0") || type.contains ("J4C1P1") || type.contains ("J4C1P2") || type.contains ("J4C1Q1")
         || type.contains ("J4C3P1") || type.contains("J4C3P2")) {
            helper.setImageResource ( R.id.iv_rv_equipment_type , R.mipmap.mip_dev_5_series );
        } else if (type.contains ("J1C4G0")) {
            helper.setImageResource ( R.id.iv_rv_equipment_type , R.mipmap.mip_dev_t10 );
        } else if (type.contains ("J6C4P0") || type.contains ("J3C8P0") || type.contains ("J3C6P0") || type.contains ("J3C6Q0") || type.contains ("J3C7P1")) {
            helper.setImageResource ( R.id.iv_rv_equipment_type , R.mipmap.mip_dev_6_series );
        } else if (type.contains ("J7C1")) {
            helper.setImageResource ( R.id.iv_rv_equipment_type , R.mipmap.mip_dev_j7c1 );
        } else if (type.contains ( "J7C2Q0" ) || type.contains ( "J7C3Q0" )) {
            helper.setImageResource ( R.id.iv_rv_equipment_type , R.drawable.dev_j7c2 );
        }

        // 延保
        helper.setGone(R.id.cl_rv_equipment_yb, !userDevice.device.isExtendedWarranty());
        // 不是host 不显示分享
        helper.setGone(R.id.cl_rv_equipment_share, !userDevice.isHost());
        // The text labels under the share, cloud, 4G, setting and warranty icons show only when
        // isSimVisiable is true.
        helper.setGone(R.id.tv_rv_equipment_share, !isSimVisiable);
        helper.setGone(R.id.tv_rv_equipment_cloud, !isSimVisiable);
        helper.setGone(R.id.tv_rv_equipment_4g, !isSimVisiable);
        helper.setGone(R.id.tv_rv_equipment_setting, !isSimVisiable);
        helper.setGone(R.id.tv_rv_equipment_yb, !isSimVisiable);
        long now = System.currentTimeMillis() / 1000;
        boolean isFreeCloud = (userDevice.device.freeCloud == 1);
        // This expiry flag ignores a lastCloudEndTime of 0, but the icon below treats 0 as
        // expired. With end 0, the point gets no expired text, yet the icon is the expired one.
        boolean isCloudExpire = userDevice.device.getLastCloudEndTime() !=0 && userDevice.device.getLastCloudEndTime() - now <= 0;
        TextView cloudView = helper.findView(R.id.v_rv_equipment_cloud_point);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)cloudView.getLayoutParams();
        // Domain and locale layout: 9 sp wrapped text, with a free cloud label, else an expired
        // label, else empty and hidden. The other layout uses an 8 dp dot with no text and no
        // visibility change.
        if (isSimVisiable) {
            //国内版
            cloudView.setTextSize(9f);
            layoutParams.rightMargin = 0;
            layoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            cloudView.setLayoutParams(layoutParams);
            if (isFreeCloud) {
                cloudView.setText("未领取");
            } else if(isCloudExpire) {
                cloudView.setText("已过期");
            } else {
                cloudView.setText("");
                helper.setGone(R.id.v_rv_equipment_cloud_point, true);
            }
        } else {
            //海外版
            layoutParams.width = (int)DpPxUtils.INSTANCE.dpToPx(8.0F);
            layoutParams.height = (int)DpPxUtils.INSTANCE.dpToPx(8.0F);
            cloudView.setLayoutParams(layoutParams);
            cloudView.setText("");
        }

        // 根据liangxunSim的值，判断是否隐藏云存
        if (userDevice.device.is4G()) {
            // The point is touched only when it has text, so an emptied domestic point stays
            // hidden.
            helper.setGone(R.id.cl_rv_equipment_cloud, userDevice.device.isInternalLiangXunSim());
            if (!TextUtils.isEmpty(cloudView.getText())) {
                helper.setGone(R.id.v_rv_equipment_cloud_point, userDevice.device.isInternalLiangXunSim());
            }
        } else {
            helper.setGone(R.id.cl_rv_equipment_cloud, false);
            if (!TextUtils.isEmpty(cloudView.getText())) {
                helper.setGone(R.id.v_rv_equipment_cloud_point, false);
            }
        }
        // 云存状态
        int cloudState = (userDevice.device.getLastCloudEndTime() - now > 0) ? R.mipmap.mip_equipment_cloud : R.mipmap.mip_cloudstorage_expired;
        // An end time even one second in the future gives the normal icon; now or earlier gives
        // the expired one.
        helper.setImageResource(R.id.iv_rv_equipment_cloud , cloudState);

        if (userDevice.isHost()) { // 如果是房东
            if(userDevice.device.getDevType().contains("J3C7P1") || userDevice.device.getDevType().contains("J7C1Q0")){
                helper.setGone(R.id.cl_rv_equipment_4g, false);
            }else{
                helper.setGone(R.id.cl_rv_equipment_4g, !userDevice.device.is4G());
            }
        } else {
            helper.setGone(R.id.cl_rv_equipment_4g, true);
        }

        // Non-4G rows clear the mask and the 4G text here. 4G rows are reset when checkSimExpiry
        // starts.
        if (!userDevice.device.is4G()) {
            updateMask(helper, true, true, "", "", false, false, userDevice.device);
            helper.setGone(R.id.tv4GDesc, true);
        }

        // The data details block uses visible or invisible, not gone, so the space stays. It shows
        // only for 4G devices with ownership 0.
        if (userDevice.device.is4G() && userDevice.device.getOwnership() == 0) {
            helper.setVisible(R.id.clDataDetails, true);
        } else {
            helper.setVisible(R.id.clDataDetails, false);
        }

        // The lock icon shows when the device has a non-empty password.
        helper.setGone ( R.id.iv_rv_device_lock , TextUtils.isEmpty ( userDevice.device.getPassword () ) );

        ViewBattery vb_power = helper.getView(R.id.bv_rv_equipment_power);

        // Shows the battery from the values stored by the last read until the new read answers.
        if (userDevice.batteryPercent !=-1.0f && userDevice.batteryStatus !=-1) {
            updateBatteryView(helper, vb_power, userDevice);
        }

        // An empty tid is only logged; the reads below still go out with it.
        if (TextUtils.isEmpty(userDevice.device.getTid())) {
            UtilLog.error ( DeviceAdapter.class.getSimpleName () ,
                    userDevice.device.getDevName() + " tid is null !!! " );
        }

        // applyPropertyData compares this tag with its device to tell whether the row is still
        // bound to it.
        TextView v = helper.findView(R.id.tv_rv_equipment_stat);
        v.setTag(R.id.tv_rv_equipment_stat, userDevice);

        //离线帮助
        ConstraintLayout offlineHelp = helper.findView(R.id.clOfflineHelp);
        TextView tvTime = helper.findView(R.id.tvTime);
        // The first status drawing uses stored fields; applyPropertyData draws again once the read
        // answers.
        updateStatusViews(userDevice, v, offlineHelp, tvTime, helper);

        // 读取设备全部属性
        NIot.readProperty(userDevice.device.getTid(), "", new OnResult1Listener<PropertyData>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(PropertyData result) {
                applyPropertyData(result, userDevice, v, helper, vb_power, offlineHelp, tvTime, skipOnLineCheck);
            }

            @Override
            public void onError(int code, String msg) {
                UtilLog.error ( DeviceAdapter.class.getSimpleName () , String.format ( Locale.ENGLISH , "%s readProperty all error: %d , msg : %s" ,
                        userDevice.device.getDevName () , code , msg ) );
                // A failed full read gets one retry after one second through scheduleRefresh.
                scheduleRefresh(userDevice, vb_power,v, helper, offlineHelp, tvTime, skipOnLineCheck );

            }
        }, userDevice.device.getTVersion ());

        final boolean isBinocular = userDevice.device.isBinocular ();
        //设置图片
        final AppCompatImageView image = helper.getView ( R.id.iv_rv_equipment_snap_1 );
        final AppCompatImageView image2 =helper.getView ( R.id.iv_rv_equipment_snap_2 );
        image2.setVisibility (isBinocular ? View.VISIBLE : View.GONE);

        //快照文件路径
        final String filePath = String.format ( Locale.ENGLISH , "%s%s%d%d%s%s.jpg" , UtilConst.snapDir ,
                File.separator , userId , userDevice.device.getId() , userDevice.device.getTid() , type );
        // The name joins snapDir, a separator, userId, device id, tid and type with no delimiters.
        // For example, userId 7, id 42, tid ab and type X give snapDir/742abX.jpg; the second
        // image adds -2 after the type.
        final File   file     = new File ( filePath );
        //尝试寻找第二张图片
        final String filePath2 = String.format ( Locale.ENGLISH , "%s%s%d%d%s%s.jpg" , UtilConst.snapDir ,
                File.separator , userId , userDevice.device.getId() , userDevice.device.getTid() , type +"-2" );
        final File   file2    = new File ( filePath2 );
        UtilLog.debug ( DeviceAdapter.class.getSimpleName () , "file.exists() : " + file.exists () + " , isBinocular : " + isBinocular );
        // When a second snapshot exists, each file fills its own image whole and the split path is
        // skipped, even when image2 is hidden for a non-binocular device.
        if (file2.exists()) {
            loadSnapSingle(file, image);
            loadSnapSingle(file2, image2);
            return;
        }

        // With no file yet, the check is repeated once after 200 ms by showSnapOrPlaceholder
        // before a placeholder is used.
        if (file.exists ()) {
            loadSnap( file, isBinocular, image, image2);
        } else {
            //延时再检查本地快照 没有则显示默认图
            image.postDelayed(() -> showSnapOrPlaceholder(filePath, file, isBinocular, image, image2, userDevice), 200L);
        }
    }

    /**
     * Decodes on the shared thread pool and sets images on the main thread. A file that fails to
     * decode gives a null bitmap, and the images are left unchanged.
     */
    private void loadSnap(File file, boolean isBinocular, ImageView image, ImageView image2) {
        UtilLog.debug(DeviceAdapter.class.getSimpleName(), "loadSnap : " + file.getPath());
        Observable.create((ObservableOnSubscribe<Bitmap>) emitter ->
        {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            emitter.onNext(bitmap);
            emitter.onComplete();
        }).subscribeOn(Schedulers.from(UtilThreadPool.getExecutor()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    if (bitmap != null) {
                        if (isBinocular) {
                            //上下分割后 分别显示
                            final Bitmap left = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight() / 2);
                            // A binocular snapshot is split into top and bottom halves. A 640 ×
                            // 720 image gives two 640 × 360 bitmaps, and with an odd height the
                            // last pixel row is dropped.
                            final Bitmap right = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2, bitmap.getWidth(), bitmap.getHeight() / 2);
                            image.setImageBitmap(left);
                            image2.setImageBitmap(right);
                        } else {
                            image.setImageBitmap(bitmap);
                        }
                    }
                });
    }
    /**
     * Decodes one file on the thread pool and sets it on the main thread. A null bitmap leaves the
     * image unchanged.
     */
    private void loadSnapSingle(File file, ImageView image) {
        UtilLog.debug(DeviceAdapter.class.getSimpleName(), "loadSnap2 : " + file.getPath());
        Observable.create((ObservableOnSubscribe<Bitmap>) emitter ->
        {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            emitter.onNext(bitmap);
            emitter.onComplete();
        }).subscribeOn(Schedulers.from(UtilThreadPool.getExecutor())).observeOn(AndroidSchedulers.mainThread()).subscribe(bitmap -> {
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            }
        });
    }
    /**
     * Applies one full property read to the row. It stores the state fields, redraws the status,
     * then picks the firmware or SIM check path. For tVersion 1 it may also enable image upload on
     * alarm events.
     */
    private void applyPropertyData(PropertyData data, UserDevice userDevice, TextView v,
                                   BaseViewHolder helper, ViewBattery vb_power,
                                   ConstraintLayout offlineHelp, TextView tvTime,
                                   boolean skipOnLineCheck) {
        // The row has been rebound to another device since this read was sent.
        if (v.getTag(R.id.tv_rv_equipment_stat) != userDevice) {
            return;
        }
        // mccInfo is copied even when null; updateStatusViews treats null and blank differently.
        userDevice.mccInfo = data.getMccInfo();
        if (!skipOnLineCheck) {
            // A missing online value resets the state to unknown, so updateStatusViews falls back
            // to the MQTT status.
            if (data.getOnline() == null) {
                userDevice.online = -1;
            } else {
                userDevice.online = DeviceWakeUpDebouncer.debounce(userDevice.device.getTVersion(),
                        userDevice.device.getTid(), data.getOnline());
            }
        }

        UtilLog.debug(DeviceAdapter.class.getSimpleName(), userDevice.device.getDevName() + " online : " +
                userDevice.online + " mccInfo : " + data.getMccInfo());
        updateStatusViews(userDevice, v, offlineHelp, tvTime, helper);

        // The capability bits are cached per tid. Only a positive value from the device replaces
        // the cache, so a null or zero read reuses the last known bits, or 0 when none are cached.
        String prefFuncKey = userDevice.device.getTid() + "_SHARE_FUNC_LIST";
        long funcList = UtilSharedPre.getLong(prefFuncKey, 0L);
        if (data.getFuncList() != null && data.getFuncList() > 0L) {
            funcList = data.getFuncList();
            UtilSharedPre.putLong(prefFuncKey, funcList);
        }

        // sdState is updated only while bit 0x08000000 is clear; when it is set, the previous
        // value stays.
        if ((funcList & 0x08000000L) == 0L) {
            if (data.getSdState() == null) {
                userDevice.sdState = -1;
            } else {
                userDevice.sdState = data.getSdState();
            }
        }

        // For example, funcList 0x180000000 has the 0x80000000 and 0x100000000 bits set and yields
        // 2 cameras.
        int cameraNum = countCameras(funcList);
        userDevice.cameraNum = cameraNum;


        boolean needHidePowerView;
        // Bit 0x00001000 hides the power group and skips the battery update, so stored battery
        // fields keep their old values.
        if ((funcList & 0x00001000L) != 0L) {
            // 该功能位置位时不显示电量
            needHidePowerView = true;
        } else {
            needHidePowerView = data.getBatteryPercent() == null || data.getBatteryStat() == null;
            userDevice.batteryPercent = data.getBatteryPercent() == null ? -1.0f : data.getBatteryPercent();
            userDevice.batteryStatus = data.getBatteryStat() == null ? -1 : data.getBatteryStat();
            updateBatteryView(helper, vb_power, userDevice);
        }
        helper.setGone(R.id.cl_rv_equipment_power, needHidePowerView);

        // The ICCID is handled only when the device reports no Wi-Fi name. A reported ICCID is
        // cached per tid, and otherwise the cached one is used. An empty result leaves the
        // device's ICCID unchanged.
        String iccidPrefKey = userDevice.device.getTid() + "_SHARE_PRE_ICCID";
        String localIccid = "";
        if (TextUtils.isEmpty(data.getWifiName())) {
            localIccid = UtilSharedPre.getString2(iccidPrefKey, "");
            if (!TextUtils.isEmpty(data.getIccid())) {
                localIccid = data.getIccid();
                UtilSharedPre.putString(iccidPrefKey, localIccid);
            }
            if (!TextUtils.isEmpty(localIccid)) {
                userDevice.device.setIccid(localIccid);
            }
        }

        // Here the 4G badge follows capability bit 0x200 rather than device.is4G, which convert
        // used.
        boolean is4g = (funcList & 0x200L) != 0L;
        if (userDevice.isHost()) {
            if(userDevice.device.getDevType().contains("J3C7P1") || userDevice.device.getDevType().contains("J7C1Q0")){
                helper.setGone(R.id.cl_rv_equipment_4g, false);
            }else{
                helper.setGone(R.id.cl_rv_equipment_4g, !is4g);
            }
        } else {
            helper.setGone(R.id.cl_rv_equipment_4g, true);
        }

        // 没有有线网卡信息
        boolean isEthMac = TextUtils.isEmpty(data.getEthInforMac()) && TextUtils.isEmpty(data.getEthInforIp());

        // Only hosts with a reported software version run an upgrade check; everyone else goes
        // straight to the SIM check.
        if (userDevice.isHost() && !TextUtils.isEmpty(data.getSwVer())) {
            int language = UtilsSystems.isChineseLocale() ? LanguageEnum.Chinese.getLanguage() : LanguageEnum.English.getLanguage();
            // tVersion 1 asks NIot for the upgrade. Other versions use the reported host state and
            // the HTTP firmware endpoint.
            boolean isEuroVer = userDevice.device.getTVersion() == 1;
            if (isEuroVer) {
                NIot.checkEquipmentUp(userDevice.device.getTid(), String.valueOf(language), data.getSwVer(), new OnSubscriberListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        checkSimExpiry(helper, userDevice, isEthMac);
                    }

                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        //在线 判断在线和判断开启一起
                        if (userDevice.online != 1) {
                            // When the device is not online, the upgrade result is used directly
                            // and no host state query is sent.
                            checkFirmwareUpdate(jsonObject, data.getSwVer(), helper, userDevice, isEthMac);
                            return;
                        }
                        //判断开启
                        NIot.reqServMessage(userDevice.device.getTid(), "hostState", new OnResult1Listener<SendResponseData>() {
                            @Override
                            public void onSuccess(SendResponseData result) {
                                try {
                                    JSONObject jsonObject1 = new JSONObject(new String(result.getData()));
                                    JSONObject dataObject = jsonObject1.getJSONObject("data");
                                    int isOpen = dataObject.getInt("get_host_state");
                                    // Host state 100 or 30 skips the upgrade prompt and goes to
                                    // the SIM check; any other value runs checkFirmwareUpdate.
                                    if (isOpen == 100 || isOpen == 30) {
                                        checkSimExpiry(helper, userDevice, isEthMac);
                                    } else {
                                        checkFirmwareUpdate(jsonObject, data.getSwVer(), helper, userDevice, isEthMac);
                                    }
                                } catch (JSONException e) {
                                    // A malformed reply is only printed, so neither check runs and
                                    // the mask keeps its previous state.
                                    e.printStackTrace();

                                }

                            }

                            @Override
                            public void onError(int code, String msg) {
                                checkFirmwareUpdate(jsonObject, data.getSwVer(), helper, userDevice, isEthMac);
                                UtilLog.error(DeviceAdapter.class.getSimpleName(), String.format(Locale.ENGLISH, " checkEquipmentUp onError : %d , s : %s", code, msg));
                            }

                            @Override
                            public void onStart() {
                            }
                        });
                    }
                });
            } else {
                // Host state 10, 45 or 100 skips the firmware query; a missing state counts as -1
                // and runs it.
                int hostState = data.getHostState() == null ? -1 : data.getHostState();
                if (data.getHostState() != null && (hostState == 10 || hostState == 45 || hostState == 100)) {
                    checkSimExpiry(helper, userDevice , isEthMac);
                } else {
                    // The device nid is encrypted before it is sent as the firmware query
                    // parameter.
                    UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().checkFirmwareUpdate(UtilAes.encrypt(String.valueOf(userDevice.device.getNid()))), new HttpObserver(null, false) {
                        @Override
                        public boolean shouldShowErrorToast() {
                            checkSimExpiry(helper, userDevice, isEthMac);
                            return false;
                        }

                        @Override
                        public void onNext(HttpBody httpBody) {
                            super.onNext(httpBody);
                            // After the base class has handled the body, -401 stops with no
                            // further check.
                            if (httpBody.code == -401) {
                                return;
                            }

                            if (httpBody.code == 0 && !TextUtils.isEmpty((CharSequence) httpBody.data)) {
                                try {
                                    // Same unescaping as checkSimExpiry, plus quotes around
                                    // objects. The text is then parsed as a whole, with no first
                                    // or last character cut.
                                    httpBody.data = ((String) httpBody.data).replace("\\\\\\\\\"", "\"")
                                            .replace("\\\\\\\"", "\"")
                                            .replace("\\\\\"", "\"")
                                            .replace("\\\"", "\"")
                                            .replace("\"[", "[")
                                            .replace("]\"", "]")
                                            .replace("\"{", "{")
                                            .replace("}\"", "}");

                                    JSONObject jsonObject = new JSONObject((String) httpBody.data);
                                    String current = jsonObject.getString("CurrentVersion");
                                    String newVer = jsonObject.getString("DstVersion");
                                    // Any DstVersion that differs from CurrentVersion counts as an
                                    // update; versions are not ordered.
                                    if (!TextUtils.isEmpty(newVer) && !current.equals(newVer)) {

                                        if (userDevice.isHost()) {
                                            AppCompatImageView ivOtaUpdate = helper.getView(R.id.ivOtaUpdate);
                                            View otaViewBg = helper.getView(R.id.otaViewBg);

                                            userDevice.isUpdate = true;

                                            if (userDevice.online > 0) {
                                                UtilLog.debug("DeviceAdapter", "显示更新图标222");
                                                ivOtaUpdate.setVisibility(View.VISIBLE);
                                                otaViewBg.setVisibility(View.VISIBLE);
                                                GlideApp.with(getContext()).load(R.drawable.device_ota_update).into(ivOtaUpdate);
                                            } else {
                                                ivOtaUpdate.setVisibility(View.GONE);
                                                otaViewBg.setVisibility(View.GONE);
                                            }

                                        }

                                        // A forced version shows the upgrade mask instead of
                                        // running the SIM check, as in checkFirmwareUpdate.
                                        if (newVer.contains(".99999")) {
                                            updateMask(helper, false, !userDevice.isHost(), getContext().getString(R.string.equipment_force_ota),
                                                    getContext().getString(R.string.ver_up_now), true, false, userDevice.device);
                                        } else {
                                            checkSimExpiry(helper, userDevice, isEthMac);
                                        }
                                    } else {
                                        checkSimExpiry(helper, userDevice, isEthMac);
                                    }
                                } catch (JSONException e) {
                                    checkSimExpiry(helper, userDevice, isEthMac);
                                    UtilLog.error(HttpObserver.class.getSimpleName(), " appCheckFirmwareUpdate e : " + e.toString());
                                }

                            } else {
                                checkSimExpiry(helper, userDevice, isEthMac);
                            }
                        }
                    }, 1);
                }
            }
        } else {
            // Non-hosts and devices with no software version go straight to the SIM check.
            checkSimExpiry(helper, userDevice, isEthMac);
        }

        // For tVersion 1, a reported alarm setting other than 1 writes 1 to its uploadImgEna
        // field. A missing setting skips the write.
        if (userDevice.device.getTVersion() == 1) {
            if (data.get_almEvtSetting() != null && data.get_almEvtSetting() != 1) {
                // The result is only logged; the row is not redrawn.
                NIot.writeProperty(userDevice.device.getTid(), "ProWritable._almEvtSetting.setVal.uploadImgEna", "1", null, new OnResult1Listener<PropertyData>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(PropertyData result) {
                        UtilLog.debug(DeviceAdapter.class.getSimpleName(), "writeProperty onSuccess : " + result.toString());
                    }

                    @Override
                    public void onError(int code, String msg) {
                        UtilLog.error(DeviceAdapter.class.getSimpleName(), String.format(Locale.ENGLISH, "%s writeProperty i: %d , s : %s", userDevice.device.getDevName(), code, msg));
                    }
                }, userDevice.device.getTVersion());
            }
        }
    }
    /**
     * 统计 funcList 中三个摄像头功能位的个数
     */
    private int countCameras(long funcList) {
        // Counts the set bits among 0x80000000, 0x100000000 and 0x200000000, so the result is 0 to
        // 3. With funcList 0 it is 0.
        int cameraNum = 0;
        if ((funcList & 0x80000000L) != 0L) {
            cameraNum++;
        }
        if ((funcList & 0x100000000L) != 0L) {
            cameraNum++;
        }
        if ((funcList & 0x200000000L) != 0L) {
            cameraNum++;
        }
        return cameraNum;
    }
}
