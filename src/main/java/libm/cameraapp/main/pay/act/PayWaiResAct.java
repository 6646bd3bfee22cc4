/*
 * Shows the outcome of a purchase and, depending on intent extras, either renders a result chosen
 * from a status code, confirms a completed order with the server, or polls a subscription check.
 * onCreate copies every extra into fields, and loadOrderInfo, pollPayResult and onClick read those
 * fields later. Status 101 renders success, 100 a warning with a refresh button, and any other
 * value an error, all through showPayResult. Order confirmation encrypts a JSON map of ids, nonce
 * and timestamp, sends it, and on success fills the order card and updates the main screen's
 * device data. The buttons retry, poll again, open purchase history, or close this screen together
 * with the web screen.
 */
package libm.cameraapp.main.pay.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.ThreadUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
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
import libp.camera.tool.UtilToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The binding and disposables fields used throughout are inherited from the base class, and the
 * layout comes from getLayoutId.
 */
public class PayWaiResAct extends ComBindAct<MasterActPayResBinding> {

    /**
     * Its inner device supplies the ids, name and ICCID for the request and is updated after a
     * successful order.
     */
    private UserDevice userDevice;
    private long userId;
    private long accessId;
    private String resultData;
    private String nonce;
    /**
     * Unix seconds captured once in onCreate, so every retry of loadOrderInfo resends the same
     * time with the same nonce.
     */
    private long requestTime;
    /**
     * A value of 1 marks a cellular device: it adds ICCID and package number to the request, hides
     * the validity dates and the history button, and makes refreshMainCloud act.
     */
    private int deviceIs4G;
    /**
     * Stays empty unless deviceIs4G is 1.
     */
    private String packageNumber = "";
    private ArrayList deviceList;

    private String subscriptionId;
    private boolean isPaypalSubscription = false;
    /**
     * Defaults to 200, which showPayResult renders as an error.
     */
    private int subscriptionStatus;

    // ===== Paypal Poll-related parameters =====
    private int retryCount = 0;
    /**
     * retryCount and retryDelay are never reset, so once five retries have happened a later
     * refresh shows the first response it gets.
     */
    private final int maxRetry = 5;
    /**
     * Grows by 1000 ms before each scheduled retry, so the waits are 1, 2, 3, 4 and 5 seconds.
     */
    private int retryDelay = 0;

    @Override
    public int getLayoutId() {
        return R.layout.master_act_pay_res;
    }

    @Override
    public void finish() {
        // Runs after every finish, including those triggered from onClick, so each exit slides to
        // the right.
        super.finish();
        overridePendingTransition(R.anim.anim_slide_no_move, R.anim.anim_slide_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read without a null check, so the screen must be started with a bundle.
        userDevice = (UserDevice) getIntent().getExtras().getSerializable("EXTRA_USER_DEVICE");
        userId = getIntent().getExtras().getLong("EXTRA_USER_ID", 0);
        accessId = getIntent().getExtras().getLong("EXTRA_ACCESSID", 0);

        boolean result = getIntent().getExtras().getBoolean("EXTRA_RESULT");
        boolean bIsOk = getIntent().getExtras().getBoolean("pay_result", false);
        boolean isPaynormal = getIntent().getExtras().getBoolean("is_pay_normal", false);

        // Get subscription information
        isPaypalSubscription = getIntent().getExtras().getBoolean("is_paypal_subscription", false);
        subscriptionId = getIntent().getExtras().getString("subscriptionId", "");
        subscriptionStatus = getIntent().getExtras().getInt("subscription_status", 200);


        resultData = getIntent().getExtras().getString("EXTRA_RESULT_DATA", "");
        nonce = getIntent().getExtras().getString("EXTRA_NONCE", "");
        requestTime = System.currentTimeMillis() / 1000L;

        this.deviceList = (ArrayList) getIntent().getExtras().getSerializable("EXTRA_DEVICE_LIST");
        this.deviceIs4G = getIntent().getExtras().getInt("EXTRA_DEVICE_IS_4G", 0);
        if (this.deviceIs4G == 1) {
            packageNumber = getIntent().getExtras().getString("EXTRA_DEVICE_ICCID_PACKAGENUMBER", "");
        }

        setupActionBar(R.id.toolbar, true);

        // is_pay_normal wins over EXTRA_RESULT, which wins over the subscription flag; for example
        // pay_result true renders 101 success, false renders 500 error.
        if (isPaynormal) {
            if (bIsOk) {
                showPayResult(101);
            } else {
                showPayResult(500);
            }
        } else if (result) {
            // Order confirmation starts 500 ms later on the UI thread, posted through the title
            // view.
            binding.tvTitle.postDelayed(this::delayedLoadOrder, 500);
        } else if (isPaypalSubscription) {
            // Handle PayPal subscription
            showPayResult(subscriptionStatus);
        } else {
            // With no flag set, a fixed failure screen is shown; its repay button simply finishes,
            // because isPaypalSubscription is false.
            binding.tvTitle.setText(getString(R.string.pay_err));
            binding.tvResult.setText(getString(R.string.pay_err));
            binding.ivResult.setImageResource(R.drawable.vector_pay_res_err);
            binding.btnClose.setVisibility(View.VISIBLE);
            binding.btnRepay.setVisibility(View.VISIBLE);
        }

        // All five buttons share the single onClick dispatcher below.
        setClickListeners(binding.btnRepay, binding.btnRetry, binding.btnClose, binding.btnHistory, binding.btnFinish);
    }


    // ===== Poll payment result api =====
    private void pollPayResult() {

        HttpObserver<HttpBody> payPoolingObserver = new HttpObserver<HttpBody>(this, true) {
            @Override
            public void onNext(HttpBody data) {
                super.onNext(data);
                // A -401 response returns before any UI change.
                if (data.code == -401) return;

                if (data.code == 0) {
                    try {
                        // The data payload is a JSON string; a missing status counts as 200.
                        int status = new JSONObject((String) data.data).optInt("status", 200);
                        // Example: status 100 with retryCount 0 sets retryCount to 1 and polls
                        // again after 1000 ms; after the fifth retry, whatever status arrives is
                        // shown.
                        if (status == 101 || retryCount >= maxRetry) {
                            showPayResult(status);
                        } else {
                            retryCount++;
                            // The assignment inside the argument raises retryDelay before it is
                            // used as the delay.
                            ThreadUtils.runOnUiThreadDelayed(() -> retryPoll(), retryDelay = retryDelay + 1000);
                        }
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    // The -4045 and -429 codes only toast and leave the current screen as it is;
                    // any other nonzero code renders error 200.
                    if (data.code == -4045) {
                        UtilToast.show(getString(R.string.http_code_non_original_sim_card));
                    } else if (data.code == -429) {
                        UtilToast.show(getString(R.string.http_code_429));
                    } else {
                        showPayResult(200);
                    }
                }
            }

            private void retryPoll() {
                PayWaiResAct.this.pollPayResult();
            }
        };

        disposables.add(payPoolingObserver);
        // The user id and the subscription id are AES-encrypted separately before the check call.
        String encryptedUserId = UtilAes.encrypt(String.valueOf(userId));
        String encryptedSubId = UtilAes.encrypt(subscriptionId);
        UtilHttp.getInstance().request(
                UtilHttp.getInstance().getApi().checkPaypalSubscription(encryptedUserId, encryptedSubId),
                payPoolingObserver,
                1
        );
    }


    private void delayedLoadOrder() {
        loadOrderInfo();
    }

    private void loadOrderInfo() {
        try {
            // resultData must hold a "package" object with newPrice and packageName; if either is
            // missing, the exception is caught below, no request is sent, and the screen keeps
            // what onCreate set.
            JSONObject jsonObject = new JSONObject(resultData).getJSONObject("package");
            // A missing id is sent as csid 0.
            long packageId = jsonObject.has("id") ? jsonObject.getLong("id") : 0L;
            String onePrice = jsonObject.getString("newPrice");
            String packageName = jsonObject.getString("packageName");

            HttpObserver<HttpBody> payPoolingObserver = new HttpObserver<HttpBody>(this, true) {

                @Override
                public boolean shouldShowErrorToast() {

                    // When called, turns the screen into the network-warning state with a retry
                    // button, and returns false.
                    binding.ivResult.setImageResource(R.drawable.vector_pay_res_warn);
                    binding.btnRetry.setVisibility(View.VISIBLE);
                    binding.tvTitle.setText(getString(R.string.pay_warn));
                    binding.tvResult.setText(getString(R.string.pay_net_err));
                    binding.tvResultDes.setText(getString(R.string.pay_warn_des_1));

                    return false;
                }

                @Override
                public void onNext(HttpBody data) {
                    super.onNext(data);
                    if(data.code == -401) return;

                    // Parsed before the code check so both branches can inspect the order; the
                    // result can be null.
                    Order newOrder = UtilGson.fromJson((String) data.data, Order.class);

                    if (data.code == 0) {
                        // Success
                        binding.tvTitle.setText(getString(R.string.pay_success));
                        binding.tvResult.setText(getString(R.string.pay_success));
                        binding.tvResultDes.setText(getString(R.string.pay_success_des_1));
                        binding.ivResult.setImageResource(R.drawable.vector_pay_res_success);

                        // The first character is treated as the currency symbol, e.g. "$9.99"
                        // shows "$" and "9.99".
                        String pricePrefix = onePrice.substring(0, 1);
                        String priceSuffix = onePrice.substring(1);
                        binding.tvPriceSymbol.setText(pricePrefix);
                        binding.tvPrice.setText(priceSuffix);

                        if (newOrder != null) {

                            if (deviceIs4G == 0) {
                                // Order times are in seconds, multiplied into milliseconds, and
                                // shown as yyyy.MM.dd joined by a hyphen.
                                String startTime = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH).format(newOrder.tStartTime * 1000L);
                                String endTime = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH).format(newOrder.tEndTime * 1000L);
                                binding.tvValidTime.setText(String.format(Locale.ENGLISH, "%s-%s", startTime, endTime));
                                // The main activity is looked up by registered name, and the
                                // device is updated and forwarded only if that activity exists.
                                ComMainAct comMainAct = (ComMainAct) UtilActivity.getInstance().getActivity("ComMainAct");
                                if (comMainAct != null) {
                                    // Cloud service end time is set 30 days ahead
                                    userDevice.device.setLastCloudEndTime(System.currentTimeMillis() + 2592000000L);
                                    userDevice.device.freeCloud = 2;
                                    comMainAct.forwardDeviceData(userDevice.device.getTid());
                                }
                            } else {
                                binding.tvValidTime.setVisibility(View.GONE);
                                refreshMainCloud();
                            }

                        } else {
                            // A cellular purchase refreshes the main screen even when no order
                            // body came back.
                            if (deviceIs4G == 1) {
                                refreshMainCloud();
                            }
                        }

                        // These fields are filled whether or not an order came back.
                        binding.tvDevName.setText(userDevice.device.getDevName());
                        binding.tvPackage.setText(packageName);

                        binding.layoutOrder.setVisibility(View.VISIBLE);
                        binding.btnFinish.setVisibility(View.VISIBLE);

                        if (deviceIs4G == 0) {
                            binding.btnHistory.setVisibility(View.VISIBLE);
                        }


                        // Any open activity registered as Stream2Activity is closed after a
                        // success.
                        Activity activityWebCloud = UtilActivity.getInstance().getActivity("Stream2Activity");
                        if (activityWebCloud != null) {
                            activityWebCloud.finish();
                        }
                    } else {
                        // Failed
                        binding.tvTitle.setText(getString(R.string.pay_warn));

                        // Refund statuses keep the retry button as it was and show close; other
                        // failures hide retry.
                        if (newOrder != null && (newOrder.status == 3 || newOrder.status == 4)) {  //refund
                            binding.ivResult.setImageResource(R.drawable.vector_pay_res_warn);
                            binding.btnClose.setVisibility(View.VISIBLE);
                            binding.tvResult.setText(getString(R.string.pay_refund));
                            binding.tvResultDes.setText(getString(R.string.pay_refund_des_1));
                        } else {
                            binding.ivResult.setImageResource(R.drawable.vector_pay_res_warn);
                            binding.btnRetry.setVisibility(View.GONE);
                            binding.tvResult.setText(getString(R.string.pay_warn));
                            binding.tvResultDes.setText(getString(R.string.pay_warn_des_1));
                        }
                    }
                }
            };

            disposables.add(payPoolingObserver);

            // All values are sent as strings; the map is turned into JSON, encrypted, and wrapped
            // by buildDataMap.
            HashMap<String, String> params = new HashMap<>();
            params.put("csid", String.valueOf(packageId));
            params.put("uid", String.valueOf(userId));
            params.put("accessId", String.valueOf(accessId));
            params.put("did", String.valueOf(userDevice.device.getId()));
            params.put("tid", userDevice.device.getTid());
            params.put("nonce", nonce);
            params.put("time", String.valueOf(requestTime));

        // A null ICCID becomes an empty string; non-cellular devices always send an empty iccid.
        if (deviceIs4G == 1) {
            String iccId = "";
            if (null != userDevice.device.getIccid()) {
                iccId = userDevice.device.getIccid();
            }
            params.put("iccid", iccId);
        } else
            params.put("iccid", "");

            params.put("packageNumber", packageNumber);

            String encryptedParams = UtilAes.encrypt(UtilGson.toJson(params));
            UtilHttp.getInstance().request(
                    UtilHttp.getInstance().getApi().payWithPaypal(UtilHttp.getInstance().buildDataMap(encryptedParams)),
                    payPoolingObserver,
                    1
            );
        } catch (Exception e) {
            // Any parse or request-building failure is only printed, leaving the screen unchanged.
            e.printStackTrace();

        }
    }

    /**
     * Does nothing for non-cellular devices or when the main activity is not open, so
     * showPayResult(101) refreshes only cellular devices.
     */
    private void refreshMainCloud() {

        if (deviceIs4G == 1) {
            ComMainAct comMainAct = (ComMainAct) UtilActivity.getInstance().getActivity("ComMainAct");
            if (comMainAct != null) {
                comMainAct.refreshDeviceFragment();
            }
        }
    }


    // Method for dynamic UI control according to subscription status
    private void showPayResult(int subscriptionStatus) {
        // The parameter shadows the field, so a value from polling is rendered without changing
        // the stored one.
        if (subscriptionStatus == 100) {

            binding.tvTitle.setText(getString(R.string.pay_warn));
            binding.ivResult.setImageResource(R.drawable.vector_pay_res_warn);

            binding.tvResult.setText(getString(R.string.pay_warn));
            binding.tvResultDes.setText(getString(R.string.pay_refund_des_1));

            binding.btnRepay.setText(getString(R.string.refresh));
        } else if (subscriptionStatus == 101) {

            binding.tvTitle.setText(getString(R.string.pay_success));
            binding.tvResult.setText(getString(R.string.pay_success));
            binding.tvResultDes.setText(getString(R.string.pay_success_des_1));
            binding.ivResult.setImageResource(R.drawable.vector_pay_res_success);

            refreshMainCloud();
        } else {

            binding.tvTitle.setText(getString(R.string.pay_err));
            binding.tvResult.setText(getString(R.string.pay_err));
            // The description line is hidden only in the error case.
            binding.tvResultDes.setVisibility(View.GONE);
            binding.ivResult.setImageResource(R.drawable.vector_pay_res_err);
        }

        binding.btnClose.setVisibility(View.VISIBLE);
        // Close is always shown, so the user can always leave this screen.
        binding.btnRepay.setVisibility(subscriptionStatus == 100 ? View.VISIBLE : View.GONE);
    }

    private void closeWebAndExit() {
        Activity webActivity = UtilActivity.getInstance().getActivity("ComWebAct");
        // The web activity is closed only if it is registered and not already finishing; it gets
        // the same slide-out animation.
        if (webActivity != null && !webActivity.isFinishing()) {
            webActivity.finish();
            webActivity.overridePendingTransition(R.anim.anim_slide_no_move, R.anim.anim_slide_right_out);
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        // For subscriptions repay polls the status again; otherwise it just leaves this screen.
        if (view == binding.btnRepay) {
            if (isPaypalSubscription) {
                pollPayResult();
            } else {
                finish();
            }
        } else if (view == binding.btnRetry) {
            // Retry resends the confirmation with the original nonce and time.
            loadOrderInfo();
        } else if (view == binding.btnClose || view == binding.btnFinish) {
            closeWebAndExit();
        } else if (view == binding.btnHistory) {
            // Navigate to order history page
            Intent intent = new Intent(this, WebPurchHistoryAct.class);
            intent.putExtra("EXTRA_ATC_WEB_URL", UtilHttp.getInstance().getLocalFileUrl("orderHistory.html"));
            intent.putExtra("EXTRA_USER_ID", userId);
            intent.putExtra("EXTRA_ACCESSID", accessId);
            intent.putExtra("EXTRA_DEVICE_LIST", deviceList);
            intent.putExtra("EXTRA_ATC_WEB_TITLE", getString(R.string.cloud_buy_record));
            // Cellular devices open history with type 2, others with type 0.
            int type = deviceIs4G == 1 ? 2 : 0;
            intent.putExtra("EXTRA_CLOUD_SERVICE_TYPE", type);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_right_in, R.anim.anim_slide_no_move);
        }
    }
}
