/*
 * Result page after a monthly cloud or 4G data payment, with is4g choosing between the two. A
 * failed payment shows an error with a repay button at once. A successful one shows a loading
 * dialog and, 1.5 seconds later, asks the server for the order result, using the package serial,
 * price and name from the EXTRA_RESULT_DATA JSON. An unfinished order is queried again after 1
 * second, up to three times, and after that a manual Retry button takes over. On success the page
 * shows the order summary, updates or refreshes the main activity's device data, and closes
 * Stream2Activity if it is registered; a refunded order gets its own warning.
 */
package libm.cameraapp.main.pay.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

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
import libp.camera.ui.DialogLoading;

import org.json.JSONObject;

/**
 * 包月、4G流量支付结果页面
 */
public class PayNeiResAct extends ComBindAct<MasterActPayResBinding> {

    /**
     * Raw JSON from the payment step. queryOrder parses it again on every attempt and needs a
     * package object with newPrice and packageName.
     */
    private String resultData;
    private long userId;
    private long accessId;
    /**
     * Payment time from EXTRA_TIME, encrypted and sent unchanged with every order query.
     */
    private long time;
    private ArrayList deviceList;
    private UserDevice userDevice;
    private DialogLoading loadingDialog5;
    private int is4g;   // 1 为4G流量，0 为包月云存储
    /**
     * Counts failed order queries; while it is below 3, a failure schedules another automatic
     * attempt.
     */
    private int retryCount = 0;
    /**
     * Main-thread handler for the delayed first query and the retries; onDestroy clears it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public int getLayoutId() {
        return R.layout.master_act_pay_res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userDevice = (UserDevice) getIntent().getExtras().getSerializable("EXTRA_USER_DEVICE");   // userDevice 对象
        userId = getIntent().getExtras().getLong("EXTRA_USER_ID", 0L);
        accessId = getIntent().getExtras().getLong("EXTRA_ACCESSID", 0L);
        time = getIntent().getExtras().getLong("EXTRA_TIME", 0L);
        boolean isSuccess = getIntent().getExtras().getBoolean("EXTRA_RESULT");
        resultData = getIntent().getExtras().getString("EXTRA_RESULT_DATA", "");
        deviceList = (ArrayList) getIntent().getExtras().getSerializable("EXTRA_DEVICE_LIST");
        is4g = getIntent().getExtras().getInt("EXTRA_DEVICE_IS_4G", 0);

        int tid = R.id.toolbar;
        setupActionBar(tid, true);

        if (isSuccess) {
            showLoading5();
            // The loading dialog stays up until queryOrder starts 1500 ms later, and it is
            // dismissed there before the request is sent.
            handler.postDelayed(this::queryOrder, 1500);
        } else {
            binding.tvTitle.setText(getString(R.string.pay_err));
            binding.tvResult.setText(getString(R.string.pay_err));
            binding.ivResult.setImageResource(R.drawable.vector_pay_res_err);
            binding.btnClose.setVisibility(View.VISIBLE);
            binding.btnRepay.setVisibility(View.VISIBLE);
        }

        setClickListeners(binding.btnRepay, binding.btnRetry, binding.btnClose, binding.btnHistory, binding.btnFinish);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading4();
        // Dropping pending callbacks stops a scheduled first query or retry from running after the
        // page is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_slide_no_move, R.anim.anim_slide_right_out);
    }

    @Override
    public void onClick(View view) {
        if (view == binding.btnRepay) {
            finish();
        } else if (view == binding.btnRetry) {
            // 手动查询订单，不再自动重试
            retryCount = 3;
            // With the count already at 3, a failed manual query shows the warning again instead
            // of scheduling retries.
            queryOrder();
        } else if (view == binding.btnClose || view == binding.btnFinish) {
            closeWebAndFinish();
        } else if (view == binding.btnHistory) {
            Intent intent = new Intent(this, WebPurchHistoryAct.class);
            intent.putExtra("EXTRA_ATC_WEB_URL", UtilHttp.getInstance().getLocalFileUrl("orderHistory.html"));
            intent.putExtra("EXTRA_USER_ID", userId);
            intent.putExtra("EXTRA_ACCESSID", accessId);
            intent.putExtra("EXTRA_DEVICE_LIST", deviceList);
            // The title and service type follow is4g: 4G uses type 2 and the monthly cloud plan
            // uses 0.
            intent.putExtra("EXTRA_ATC_WEB_TITLE", getString(is4g == 1 ? R.string.my_4g : R.string.my_cloud));
            intent.putExtra("EXTRA_CLOUD_SERVICE_TYPE", is4g == 1 ? 2 : 0);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_right_in, R.anim.anim_slide_no_move);
        }
    }

    /**
     * 查询订单结果
     */
    private void queryOrder() {
        try {
            dismissLoading4();
            // Any JSON error, including a missing package, newPrice or packageName, jumps to the
            // catch below before a request is made. The dialog is already dismissed by then, and
            // the page keeps whatever it showed.
            JSONObject payResult = new JSONObject(resultData);
            JSONObject jsonObject = payResult.getJSONObject("package");
            // The serial comes from sContent, otherwise from packageNumber, otherwise it stays
            // empty and is still sent.
            String serialNumber = "";
            if (jsonObject.has("sContent")) {
                serialNumber = jsonObject.getString("sContent");
            } else if (jsonObject.has("packageNumber")) {
                serialNumber = jsonObject.getString("packageNumber");
            }
            String newPrice = jsonObject.getString("newPrice");
            String packageName = jsonObject.getString("packageName");

            HttpObserver mHttpObserver = new HttpObserver(this, true) {

                // Besides returning false, this hook shows the network-error warning with the
                // Retry button, so that view depends on the base observer calling it.
                @Override
                public boolean shouldShowErrorToast() {
                    binding.ivResult.setImageResource(R.drawable.vector_pay_res_warn);
                    binding.btnRetry.setVisibility(View.VISIBLE);
                    binding.tvTitle.setText(getString(R.string.pay_warn));
                    binding.tvResult.setText(getString(R.string.pay_net_err));
                    binding.tvResultDes.setText(getString(R.string.pay_warn_des_1));
                    return false;
                }

                @Override
                public void onNext(HttpBody httpBody) {
                    super.onNext(httpBody);

                    // A -401 code leaves the page as it is, and no retry is scheduled.
                    if (httpBody.code == -401) return;

                    Order order = (Order) UtilGson.fromJson((String) httpBody.data, Order.class);
                    if (httpBody.code == 0) {
                        binding.tvTitle.setText(getString(R.string.pay_success));
                        binding.tvResult.setText(getString(R.string.pay_success));
                        binding.tvResultDes.setText(getString(R.string.pay_success_des_1));
                        binding.ivResult.setImageResource(R.drawable.vector_pay_res_success);

                        // The price comes from the local payment data, not from the server's
                        // order. Its first character becomes the symbol and the rest the amount.
                        String price1 = newPrice.substring(0, 1);
                        String price2 = newPrice.substring(1);
                        binding.tvPriceSymbol.setText(price1);
                        binding.tvPrice.setText(price2);

                        if (order != null) {
                            // Only the monthly cloud plan shows a validity range and sets the main
                            // activity's device copy to end 2,592,000,000 ms (30 days) after now,
                            // with freeCloud set to 2. A 4G payment hides the range and asks the
                            // main activity to refresh instead.
                            if (is4g == 0) {
                                SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH);
                                String startTime = format.format(order.tStartTime * 1000L);
                                String endTime = format.format(order.tEndTime * 1000L);
                                binding.tvValidTime.setText(String.format(Locale.ENGLISH, "%s-%s", startTime, endTime));   // 包月

                                ComMainAct comMainActivity = (ComMainAct) UtilActivity.getInstance().getActivity("ComMainAct");
                                if (comMainActivity != null) {
                                    userDevice.device.setLastCloudEndTime(System.currentTimeMillis() + (30 * 24 * 60 * 60 * 1000L));
                                    userDevice.device.freeCloud = 2;
                                    comMainActivity.forwardDeviceData(userDevice.device.getTid());
                                }
                            } else {
                                binding.tvValidTime.setVisibility(View.GONE); // 4G流量
                                notifyMainRefresh();
                            }
                        } else {
                            // Without a parsed order, a 4G payment still triggers the refresh,
                            // while a monthly plan skips both the date range and the device
                            // update.
                            if (is4g == 1) {
                                notifyMainRefresh();
                            }
                        }

                        binding.tvDevName.setText(userDevice.device.getDevName());
                        binding.tvPackage.setText(packageName);
                        binding.layoutOrder.setVisibility(View.VISIBLE);
                        binding.btnFinish.setVisibility(View.VISIBLE);
                        // The history button is shown only for the monthly cloud plan.
                        if (is4g == 0) binding.btnHistory.setVisibility(View.VISIBLE);

                        // 关闭预览页面
                        Activity activity4 = UtilActivity.getInstance().getActivity("Stream2Activity");
                        if (activity4 != null) {
                            activity4.finish();
                        }

                    } else {
                        // Status 3 or 4 shows the refund warning and schedules no further queries;
                        // any other failure is treated as a pending order.
                        if (order != null && (order.status == 3 || order.status == 4)) {
                            // 已退款
                            binding.tvTitle.setText(getString(R.string.pay_warn));
                            binding.ivResult.setImageResource(R.drawable.vector_pay_res_warn);
                            binding.btnClose.setVisibility(View.VISIBLE);
                            binding.tvResult.setText(getString(R.string.pay_refund));
                            binding.tvResultDes.setText(getString(R.string.pay_refund_des_1));
                        } else {
                            // 订单未完成，延迟重试
                            if (retryCount < 3) {
                                handler.postDelayed(this::retryQuery, 1000);
                            } else {
                                binding.tvTitle.setText(getString(R.string.pay_warn));
                                binding.ivResult.setImageResource(R.drawable.vector_pay_res_warn);
                                binding.btnRetry.setVisibility(View.VISIBLE);
                                binding.tvResult.setText(getString(R.string.pay_warn));
                                binding.tvResultDes.setText(getString(R.string.pay_warn_des_1));
                            }
                            retryCount++;
                        }
                    }
                }

                // Sends the delayed retry through queryOrder again, which parses resultData again
                // and builds a new observer.
                private void retryQuery() {
                    queryOrder();
                }
            };
            disposables.add(mHttpObserver);

            // Each parameter is encrypted on its own with UtilAes before the call, unlike the
            // single encrypted map that PayFreeResAct sends.
            String encPackage = UtilAes.encrypt(serialNumber);
            String userId2 = UtilAes.encrypt(String.valueOf(userId));
            String did = UtilAes.encrypt(String.valueOf(userDevice.device.getId()));
            String timeSec = UtilAes.encrypt(String.valueOf(time));
            UtilHttp.getInstance().request(
                    UtilHttp.getInstance().getApi().getPayResult(userId2, did, encPackage, timeSec),
                    mHttpObserver,
                    0
            );

        } catch (Exception e) {
            // Failures are only printed: no error state is shown and no retry is scheduled.
            e.printStackTrace();
        }
    }

    private void notifyMainRefresh() {
        // This check repeats the caller's, so a call made for a monthly plan does nothing.
        if (is4g == 1) {    // 4G
            ComMainAct comMainActivity = (ComMainAct) UtilActivity.getInstance().getActivity("ComMainAct");
            if (comMainActivity != null) {
                comMainActivity.refreshDeviceFragment();
            }
        }
    }

    /**
     * The dialog is built once as non-cancelable and reused on later calls.
     */
    private void showLoading5() {
        if (loadingDialog5 == null) {
            loadingDialog5 = new DialogLoading.Builder(this).setMessage(getString(R.string.loading)).setCancelable(false).create();
        }
        if (!loadingDialog5.isShowing()) {
            loadingDialog5.show();
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    private void dismissLoading4() {
        if (loadingDialog5 != null && loadingDialog5.isShowing()) {
            loadingDialog5.dismiss();
        }
    }

    /**
     * Works as in PayFreeResAct: finishes a registered ComWebAct that is not already finishing,
     * then always finishes this page.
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
