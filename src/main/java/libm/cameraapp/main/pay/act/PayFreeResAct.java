/*
 * Result page for claiming a free monthly cloud plan. On creation it reads the user, access id,
 * device and device list from the intent extras and sends one activation request at once. It then
 * fills the shared pay-result layout with either a success summary or an error state. The request
 * body is a map of ids, the claim time and the device's freeContent, turned into JSON, encrypted
 * with UtilAes and wrapped by buildDataMap. On success it also updates the device copy held by the
 * main activity, if that activity is registered. The buttons either close this page together with
 * any open ComWebAct or open the purchase history web page.
 */
package libm.cameraapp.main.pay.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import libm.cameraapp.main.ComMainAct;
import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterActPayResBinding;
import libm.cameraapp.main.my.act.webview.WebPurchHistoryAct;

import libp.camera.com.ComBindAct;
import libp.camera.data.data.Order;
import libp.camera.data.data.UserDevice;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.tool.UtilActivity;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilGson;
import libp.camera.tool.UtilToast;

/**
 * 包月免费赠送 - 领取结果页面
 */
public class PayFreeResAct extends ComBindAct<MasterActPayResBinding> {

    private long userId;
    private long accessId;
    /**
     * Passed through unchanged to the purchase history page.
     */
    private ArrayList deviceList;
    /**
     * Claim time in seconds since the epoch, fixed once in onCreate and sent as the request's time
     * field.
     */
    private long timeSec;
    private UserDevice userDevice;

    @Override
    public int getLayoutId() {
        return R.layout.master_act_pay_res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras are read without null checks, so the launching intent must carry a Bundle
        // whose EXTRA_USER_DEVICE holds a device. The ids default to 0 when absent.
        userDevice = (UserDevice) getIntent().getExtras().getSerializable("EXTRA_USER_DEVICE");   // userDevice 对象
        userId = getIntent().getExtras().getLong("EXTRA_USER_ID", 0L);
        accessId = getIntent().getExtras().getLong("EXTRA_ACCESSID", 0L);
        deviceList = (ArrayList) getIntent().getExtras().getSerializable("EXTRA_DEVICE_LIST");
        timeSec = System.currentTimeMillis() / 1000L;

        int tid = R.id.toolbar;
        setupActionBar(tid, true);

        // The activation request is sent on every onCreate, including when the activity is
        // recreated.
        requestFreeCloud();

        setClickListeners(binding.btnClose, binding.btnHistory, binding.btnFinish);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_slide_no_move, R.anim.anim_slide_right_out);
    }

    @Override
    public void onClick(View view) {
        // Close and Finish both go through closeWebAndFinish, so any open ComWebAct is finished
        // along with this page.
        if (view == binding.btnClose || view == binding.btnFinish) {
            closeWebAndFinish();
        } else if (view == binding.btnHistory) {
            Intent intent = new Intent(this, WebPurchHistoryAct.class);
            intent.putExtra("EXTRA_ATC_WEB_TITLE", getString(R.string.cloud_buy_record));
            intent.putExtra("EXTRA_ATC_WEB_URL", UtilHttp.getInstance().getLocalFileUrl("orderHistory.html"));
            intent.putExtra("EXTRA_USER_ID", userId);
            intent.putExtra("EXTRA_ACCESSID", accessId);
            intent.putExtra("EXTRA_DEVICE_LIST", deviceList);
            // Service type 0 matches the value PayNeiResAct sends for a monthly cloud plan, when
            // is4g is 0.
            intent.putExtra("EXTRA_CLOUD_SERVICE_TYPE", 0);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_right_in, R.anim.anim_slide_no_move);
        }
    }

    private void requestFreeCloud() {
        HttpObserver mHttpObserver = new HttpObserver(this, true) {

            // Besides returning false, this hook switches the page to the error state, so that
            // view depends on the base observer calling it.
            @Override
            public boolean shouldShowErrorToast() {
                binding.tvTitle.setText(getString(R.string.pay_free_err));
                binding.tvResult.setText(getString(R.string.pay_free_err));
                binding.ivResult.setImageResource(R.drawable.vector_pay_res_err);
                binding.btnClose.setVisibility(View.VISIBLE);
                return false;
            }

            @Override
            public void onNext(HttpBody httpBody) {
                super.onNext(httpBody);

                // A -401 code ends handling here with no change to the page, which keeps its
                // initial layout.
                if (httpBody.code == -401) return;

                // The body is parsed before the code is checked. On a success code, a null order
                // only skips the price and validity rows.
                Order order = (Order) UtilGson.fromJson((String) httpBody.data, Order.class);
                if (httpBody.code == 0) {
                    binding.tvTitle.setText(getString(R.string.pay_free_success));
                    binding.tvResult.setText(getString(R.string.pay_free_success));
                    binding.tvResultDes.setText(getString(R.string.pay_success_des_1));
                    binding.ivResult.setImageResource(R.drawable.vector_pay_res_success);

                    if (order != null) {
                        // The first character of payPrice is shown as the symbol and the rest as
                        // the amount; for example, "$0.00" becomes "$" and "0.00".
                        String price1 = order.payPrice.substring(0, 1);
                        String price2 = order.payPrice.substring(1);
                        binding.tvPriceSymbol.setText(price1);
                        binding.tvPrice.setText(price2);

                        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH);
                        // Start and end times arrive in seconds and are multiplied by 1000 for the
                        // formatter. They are shown as start-end in yyyy.MM.dd form.
                        String startTime = format.format(order.tStartTime * 1000L);
                        String endTime = format.format(order.tEndTime * 1000L);
                        binding.tvValidTime.setText(String.format(Locale.ENGLISH, "%s-%s", startTime, endTime));
                    }

                    binding.tvDevName.setText(userDevice.device.getDevName());
                    binding.tvPackage.setText(getString(R.string.pay_free));
                    binding.layoutOrder.setVisibility(View.VISIBLE);
                    binding.btnFinish.setVisibility(View.VISIBLE);
                    binding.btnHistory.setVisibility(View.VISIBLE);

                    ComMainAct comMainActivity = (ComMainAct) UtilActivity.getInstance().getActivity("ComMainAct");
                    if (comMainActivity != null) {
                        // The main activity's device copy is set to end 30 days from now:
                        // 30*24*60*60*1000 = 2,592,000,000 ms added to the current time. freeCloud
                        // is set to 2, and the main activity is then told to forward this device's
                        // data by tid. None of this happens when ComMainAct is not registered.
                        userDevice.device.setLastCloudEndTime(System.currentTimeMillis() + (30 * 24 * 60 * 60 * 1000L));
                        userDevice.device.freeCloud = 2;
                        comMainActivity.forwardDeviceData(userDevice.device.getTid());
                    }

                } else {
                    // A -429 code adds a toast on top of the same error state that every other
                    // failure code shows.
                    if (httpBody.code == -429) {
                        UtilToast.show(getString(R.string.http_code_429));
                    }
                    binding.tvTitle.setText(getString(R.string.pay_free_err));
                    binding.tvResult.setText(getString(R.string.pay_free_err));
                    binding.ivResult.setImageResource(R.drawable.vector_pay_res_err);
                    binding.btnClose.setVisibility(View.VISIBLE);
                }
            }
        };
        disposables.add(mHttpObserver);

        // Every value is sent as a string, and freeContent is copied from the device as it is.
        Map<String, String> map = new HashMap<>();
        map.put("uid", String.valueOf(userId));
        map.put("accessId", String.valueOf(accessId));
        map.put("did", String.valueOf(userDevice.device.getId()));
        map.put("tid", userDevice.device.getTid());
        map.put("nid", String.valueOf(userDevice.device.getNid()));
        map.put("time", String.valueOf(timeSec));
        map.put("freeContent", userDevice.device.freeContent);

        String json = UtilGson.toJson(map);
        String data = UtilAes.encrypt(json);

        UtilHttp.getInstance().request(
                UtilHttp.getInstance().getApi().activateFreeCloud(UtilHttp.getInstance().buildDataMap(data)),
                mHttpObserver,
                0
        );
    }

    /**
     * Finds the web activity by the name it is registered under and finishes it with the same
     * slide-out animation, but only if it is not already finishing. This page is finished in
     * either case.
     */
    private void closeWebAndFinish() {
        Activity webActivity = UtilActivity.getInstance().getActivity("ComWebAct");
        if (webActivity != null && !webActivity.isFinishing()) {
            webActivity.finish();
            webActivity.overridePendingTransition(R.anim.anim_slide_no_move, R.anim.anim_slide_right_out);
        }
        finish();
    }
}
