/*
 * Declares the backend REST endpoints as a Retrofit service interface. It covers accounts, push
 * and do-not-disturb settings, PayPal and bank-card payments, cloud storage orders and events,
 * share and device messages, device binding and control, SIM package queries and firmware updates.
 * Every method returns a cold Observable of HttpBody<String>, so no request is sent until
 * something subscribes. HttpObserver, which is typed for such bodies, decrypts the data string and
 * reacts to the response code. Inputs travel in one of three ways: as a Map serialized into the
 * request body, as @Query values in the URL, or as multipart parts for file uploads.
 */
package libp.camera.http;

import androidx.annotation.Nullable;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Paths without a leading slash resolve against the full base URL including its path. Paths that
 * start with '/' (the PayPal, after-sales mail and wakeup endpoints) replace the base URL's path
 * and resolve from the host root, so changing the base URL's path moves only the former.
 */
public interface HttpApi {

    /**
     * Map entries become the request body through the configured converter, so the keys must be
     * the server's field names exactly.
     */
    @POST("v1/user/user")
    Observable<HttpBody<String>> createUser(@Body Map<String, String> params);

    @GET("v1/user/user_t")
    Observable<HttpBody<String>> getUserToken();

    /**
     * Same path as createUser but as PUT. All four values go into the query string, and Retrofit
     * leaves out any that are null, so passing null omits that field rather than sending an empty
     * value.
     */
    @PUT("v1/user/user")
    Observable<HttpBody<String>> updateUser(@Query("id") String id, @Query("account") String account, @Query("verify") String verify, @Query("pass") String pass);

    /**
     * Although it stores a setting, this is a GET, so delayPattern is sent URL-encoded in the
     * query string exactly as the caller formats it.
     */
    @GET("v1/user/setDisturbTime")
    Observable<HttpBody<String>> setDisturbTime(@Query("uid") String uid, @Query("delayPattern") String delayPattern);

    @GET("v1/user/getDisturbTime")
    Observable<HttpBody<String>> getDisturbTime(@Query("uid") String uid);

    @GET("v1/appVersion/appversion")
    Observable<HttpBody<String>> getAppVersion(@Query("cur_version") String cur_version, @Query("mob_platform") String mob_platform);

    @PUT("v1/user/pushToken")
    Observable<HttpBody<String>> updatePushToken(@Query("id") String id, @Query("token") String token);

    @POST("v1/user/user_e")
    Observable<HttpBody<String>> submitUserEmail(@Body Map<String, String> params);

    /**
     * The password is sent as a URL query parameter, not in a body.
     */
    @GET("v1/user/user_e")
    Observable<HttpBody<String>> loginByEmail(@Query("email") String email, @Query("pass") String pass);

    /**
     * Same path as createUser but as GET. It looks the user up by phone and password passed as
     * query parameters.
     */
    @GET("v1/user/user")
    Observable<HttpBody<String>> getUserByPhone(@Query("phone") String phone, @Query("pass") String pass);

    /**
     * The leading slash makes this and the other '/v1/pay' and '/v1/cloudOrder' paths below ignore
     * any path part of the base URL.
     */
    @GET("/v1/pay/checkPayPalPaySubscription")
    Observable<HttpBody<String>> checkPaypalSubscription(@Query("uid") String uid, @Query("subscriptionId") String subscriptionId);

    @POST("/v1/cloudOrder/send_after_sales_email")
    Observable<HttpBody<String>> sendAfterSalesEmail(@Body Map<String, String> params);

    @GET("/v1/pay/getPayPalPaySubscriptionList")
    Observable<HttpBody<String>> getPaypalSubscriptionList(@Query("uid") String uid);

    @POST("/v1/pay/payPalPayCreateSubscription")
    Observable<HttpBody<String>> createPaypalSubscription(@Body Map<String, String> params);

    @GET("/v1/pay/payPalBankCardPayGetOrderStatus")
    Observable<HttpBody<String>> getPaypalBankCardOrderStatus(@Query("orderId") String orderId);

    @POST("/v1/pay/payPalBankCardPayCreateOrder")
    Observable<HttpBody<String>> createBankCardPayOrder(@Body Map<String, String> params);

    @GET("/v1/pay/payPalPayGetOrderStatus")
    Observable<HttpBody<String>> getPaypalOrderStatus(@Query("orderId") String orderId);

    @POST("/v1/pay/payPalPayCreateOrder")
    Observable<HttpBody<String>> createPaypalOrder(@Body Map<String, String> params);

    /**
     * A POST with no body: uid and subscriptionId are carried only in the query string.
     */
    @POST("/v1/pay/cancelPaypalSubscription")
    Observable<HttpBody<String>> cancelPaypalSubscription(@Query("uid") String uid, @Query("subscriptionId") String subscriptionId);

    @POST("v1/pay/payPalPay")
    Observable<HttpBody<String>> payWithPaypal(@Body Map<String, String> params);

    /**
     * All four lookup values are strings in the query, so numeric values such as time must be
     * converted to text by the caller.
     */
    @GET("v1/pay/pay_result")
    Observable<HttpBody<String>> getPayResult(@Query("uid") String uid, @Query("did") String did, @Query("sContent") String sContent, @Query("time") String time);

    @POST("v1/pay/free_cloud")
    Observable<HttpBody<String>> activateFreeCloud(@Body Map<String, String> params);

    @POST("v1/user/user_img")
    @Multipart
    Observable<HttpBody<String>> uploadUserImage(@Part("uid") String uid, @Part MultipartBody.Part file);

    /**
     * Same multipart shape as uploadUserImage, sent to a different path.
     */
    @POST("v1/user/app_lp")
    @Multipart
    Observable<HttpBody<String>> uploadAppFile(@Part("uid") String uid, @Part MultipartBody.Part file);

    @GET("v1/user/user_out")
    Observable<HttpBody<String>> logoutUser(@Query("id") String id, @Query("token") String token);

    /**
     * A DELETE request, so every value, including the verify code, travels in the query string.
     */
    @DELETE("v1/user/unregister")
    Observable<HttpBody<String>> unregisterUser(@Query("uid") String uid, @Query("account") String account, @Query("verify") String verify);

    /**
     * page and limit are passed as strings, so callers convert their paging numbers to text before
     * calling.
     */
    @GET("v1/shareMess/shareMess")
    Observable<HttpBody<String>> getShareMessages(@Query("uid") String uid, @Query("page") String page, @Query("limit") String limit);

    /**
     * Same path as getShareMessages but as PUT. choose carries the caller's decision for the share
     * identified by sid, share_uid, host_uid and did.
     */
    @PUT("v1/shareMess/shareMess")
    Observable<HttpBody<String>> updateShareMessage(@Query("sid") String sid, @Query("share_uid") String share_uid, @Query("host_uid") String host_uid, @Query("did") String did, @Query("choose") String choose);

    @GET("v1/shareMess/shareMess_li")
    Observable<HttpBody<String>> getShareMessageList(@Query("uid") String uid);

    @POST("v1/devMess/devMess")
    Observable<HttpBody<String>> addDeviceMessage(@Body Map<String, String> params);

    /**
     * Seven query filters. Any passed as null is dropped from the URL, which lets callers omit
     * optional filters such as the date range.
     */
    @GET("v1/devMess/devMess")
    Observable<HttpBody<String>> getDeviceMessages(@Query("uid") String uid, @Query("did") String did, @Query("messType") String messType, @Query("startDate") String startDate, @Query("endDate") String endDate, @Query("page") String page, @Query("limit") String limit);

    @GET("v1/devMess/devMessDates")
    Observable<HttpBody<String>> getDeviceMessageDates(@Query("uid") String uid, @Query("did") String did, @Query("messType") String messType);

    /**
     * Deletion is keyed by uid, did and createDate rather than by a message id.
     */
    @DELETE("v1/devMess/devMess")
    Observable<HttpBody<String>> deleteDeviceMessage(@Query("uid") String uid, @Query("did") String did, @Query("createDate") String createDate);

    @POST("v1/device/device_s")
    Observable<HttpBody<String>> updateDeviceSettings(@Body Map<String, String> params);

    @POST("v1/device/device_d_pos")
    Observable<HttpBody<String>> updateDevicePosition(@Body Map<String, String> params);

    @POST("v1/device/device_us")
    Observable<HttpBody<String>> updateDeviceUsers(@Body Map<String, String> params);

    @PUT("v1/device/device")
    Observable<HttpBody<String>> updateDeviceName(@Query("did") String did, @Query("devName") String devName);

    /**
     * Removal needs uid, accessId, tid, did and role together, all sent as query values on the
     * DELETE.
     */
    @DELETE("v1/device/device")
    Observable<HttpBody<String>> deleteDevice(@Query("uid") String uid, @Query("accessId") String accessId, @Query("tid") String tid, @Query("did") String did, @Query("role") String role);

    @GET("v1/device/devices")
    Observable<HttpBody<String>> getDevices(@Query("uid") String uid);

    @GET("v1/device/seller")
    Observable<HttpBody<String>> getSeller(@Query("nid") String nid);

    @GET("v1/device/shares")
    Observable<HttpBody<String>> getShares(@Query("did") String did, @Query("uid") String uid);

    @GET("v1/device/getDeviceInfo")
    Observable<HttpBody<String>> getDeviceInfo(@Query("did") String did);

    /**
     * Only the two sort positions are sent. No device id is passed here.
     */
    @PUT("v1/device/sortForDevice")
    Observable<HttpBody<String>> sortDevices(@Query("startSort") String startSort, @Query("endSort") String endSort);

    @PUT("v1/device/updateAuthConfig")
    Observable<HttpBody<String>> updateAuthConfig(@Query("uid") String uid, @Query("did") String did, @Query("authConfig") String authConfig);

    @POST("v1/device/applyUnbind")
    Observable<HttpBody<String>> applyUnbindDevice(@Body Map<String, String> params);

    /**
     * The general binding call uses the v2 path, while the 4G and PoE variants below use v1 paths.
     */
    @POST("v2/device/bind_d_2")
    Observable<HttpBody<String>> bindDevice2(@Body Map<String, String> params);

    @POST("v1/device/bind_d_4g")
    Observable<HttpBody<String>> bindDevice4g(@Body Map<String, String> params);

    @POST("v1/device/bind_d_poe")
    Observable<HttpBody<String>> bindDevicePoe(@Body Map<String, String> params);

    @POST("v1/device/clearDeviceActiveCode")
    Observable<HttpBody<String>> clearDeviceActiveCode(@Body Map<String, String> params);

    @PUT("v1/device/editShareDeviceRemark")
    Observable<HttpBody<String>> editShareDeviceRemark(@Query("uid") String uid, @Query("shareUid") String shareUid, @Query("did") String did, @Query("remark") String remark);

    /**
     * One of two ways to change a device password: this one authorizes with a verification code,
     * the next with the old password.
     */
    @PUT("v1/device/set_device_pwd_by_verify")
    Observable<HttpBody<String>> setDevicePwdByVerify(@Query("did") String did, @Query("pwd") String pwd, @Query("verify") String verify, @Query("type") String type);

    @PUT("v1/device/set_device_pwd_by_oldpwd")
    Observable<HttpBody<String>> setDevicePwdByOldPwd(@Query("did") String did, @Query("pwd") String pwd, @Query("oldpwd") String oldpwd, @Query("type") String type);

    @GET("v1/cloudOrder/cloudOrders_t")
    Observable<HttpBody<String>> getCloudOrders(@Query("uid") String uid, @Query("type") String type);

    @GET("v1/cloudOrder/cloudOrders_d_t")
    Observable<HttpBody<String>> getCloudOrdersByDevice(@Query("uid") String uid, @Query("did") String did, @Query("type") String type);

    @GET("v1/cloudService/cloudServices")
    Observable<HttpBody<String>> getCloudServices(@Query("type") String type);

    @POST("v1/cloudService/sms_e")
    Observable<HttpBody<String>> sendCloudSms(@Body Map<String, String> params);

    @POST("v1/cloudService/sms_p")
    Observable<HttpBody<String>> sendSmsPhone(@Body Map<String, String> params);

    @GET("v1/h5Version/getNewVersion")
    Observable<HttpBody<String>> getH5NewVersion();

    /**
     * The SIM queries from here on are keyed only by the card's iccid.
     */
    @GET("v1/sim/getMccRegion")
    Observable<HttpBody<String>> getMccRegion(@Query("iccid") String iccid);

    @GET("v1/sim/usagelog")
    Observable<HttpBody<String>> getSimUsageLog(@Query("iccid") String iccid);

    @GET("v1/sim/get_package_manage")
    Observable<HttpBody<String>> getPackageManage(@Query("iccid") String iccid);

    @GET("v1/sim/getPackageQueueLastTime")
    Observable<HttpBody<String>> getPackageQueueLastTime(@Query("iccid") String iccid);

    @GET("v1/sim/get_device_renew_list")
    Observable<HttpBody<String>> getDeviceRenewList(@Query("iccid") String iccid);

    @GET("v1/sim/get_device_current_package_usage")
    Observable<HttpBody<String>> getDeviceCurrentPackageUsage(@Query("iccid") String iccid);

    @POST("v1/device/device_p_pos")
    @Multipart
    Observable<HttpBody<String>> uploadDevicePosImage(@Query("tid") String tid, @Query("pos") String pos, @Part MultipartBody.Part file);

    @GET("v1/user/userRegion")
    Observable<HttpBody<String>> getUserRegion(@Query("account") String account);

    @POST("v2/device/appPublishFirmwareUpdateMessage")
    Observable<HttpBody<String>> publishFirmwareUpdateMessage(@Body Map<String, String> params);

    @GET("v2/device/appCheckFirmwareUpdate")
    Observable<HttpBody<String>> checkFirmwareUpdate(@Query("nid") String nid);

    @GET("v2/device/describeDeviceData")
    Observable<HttpBody<String>> describeDeviceData(@Query("tid") String tid, @Query("path") String path);

    @POST("v2/device/controlDeviceData")
    Observable<HttpBody<String>> controlDeviceData(@Body Map<String, String> params);

    /**
     * Takes no parameters, so the request carries nothing to identify a device.
     */
    @GET("v2/device/getDeviceStatus")
    Observable<HttpBody<String>> getDeviceStatus();

    @POST("v2/device/callDeviceActionSync")
    Observable<HttpBody<String>> callDeviceActionSync(@Body Map<String, String> params);

    /**
     * The leading slash resolves this v2 path from the host root.
     */
    @POST("/v2/device/wakeup")
    Observable<HttpBody<String>> wakeupDevice(@Body Map<String, String> params);

    @GET("v2/cloudOrder/describeCloudStorageDate")
    Observable<HttpBody<String>> describeCloudStorageDate(@Query("tid") String tid);

    /**
     * Six query values, any of which Retrofit omits when null.
     */
    @GET("v2/cloudOrder/describeCloudStorageEvents")
    Observable<HttpBody<String>> describeCloudStorageEvents(@Query("tid") String tid, @Query("startTime") String startTime, @Query("endTime") String endTime, @Query("context") String context, @Query("size") String size, @Query("eventId") String eventId);

    @GET("v2/cloudOrder/generateSignedVideoURL")
    Observable<HttpBody<String>> generateSignedVideoUrl(@Query("cmsgId") @Nullable String cmsgId, @Query("videoURL") String videoURL, @Query("tid") String tid, @Query("startTime") String startTime, @Query("endTime") String endTime, @Query("expireTime") String expireTime);

    /**
     * Deletion is done with a POST body rather than a DELETE request.
     */
    @POST("v2/cloudOrder/deleteCloudStorageEvent")
    Observable<HttpBody<String>> deleteCloudStorageEvent(@Body Map<String, String> params);

}
