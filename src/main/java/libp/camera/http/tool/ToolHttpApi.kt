/*
 * Retrofit interface declaring suspend calls for SIM region lookups, device data and position
 * reporting, renaming, deletion, message paging and device listing. Every endpoint returns
 * HttpBody<String?>?, so any structured payload arrives as a string that the caller must parse.
 * ToolHttpClient creates the implementation. The timestamp, token and app headers come from its
 * interceptor rather than being declared on each method here.
 */
package libp.camera.http.tool

import libp.camera.http.HttpBody
import okhttp3.MultipartBody
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT

/**
 * 工具服务接口。
 */
interface ToolHttpApi {

    /**
     * Paths are resolved against the base URL chosen in ToolHttpClient. Every parameter is a
     * string sent as a query value, except the JSON body map of submitDeviceData and the multipart
     * file part of uploadDevicePosition.
     */
    @GET("v1/sim/getMccRegion")
    suspend fun getMccRegion(@retrofit2.http.Query("iccid") iccid: String): HttpBody<String?>?

    @GET("v1/sim/getPackageQueueLastTime")
    suspend fun getPackageQueueLastTime(@retrofit2.http.Query("iccid") iccid: String): HttpBody<String?>?

    @POST("v1/device/device_d_pos")
    suspend fun submitDeviceData(@retrofit2.http.Body body: Map<String?, String?>): HttpBody<String?>?

    @PUT("v1/device/device")
    suspend fun updateDevice(@retrofit2.http.Query("did") did: String, @retrofit2.http.Query("devName") name: String): HttpBody<String?>?

    @DELETE("v1/device/device")
    suspend fun deleteDevice(
        @retrofit2.http.Query("uid") uid: String,
        @retrofit2.http.Query("accessId") accessId: String,
        @retrofit2.http.Query("tid") tid: String,
        @retrofit2.http.Query("did") did: String,
        @retrofit2.http.Query("role") role: String
    ): HttpBody<String?>?

    @Multipart
    @POST("v1/device/device_p_pos")
    suspend fun uploadDevicePosition(
        @retrofit2.http.Query("tid") tid: String,
        @retrofit2.http.Query("pos") pos: String,
        @retrofit2.http.Part file: MultipartBody.Part
    ): HttpBody<String?>?

    @GET("v1/devMess/devMess")
    suspend fun getDeviceMessages(
        @retrofit2.http.Query("uid") uid: String,
        @retrofit2.http.Query("did") did: String,
        @retrofit2.http.Query("messType") messType: String,
        @retrofit2.http.Query("startDate") startDate: String,
        @retrofit2.http.Query("endDate") endDate: String,
        @retrofit2.http.Query("page") page: String,
        @retrofit2.http.Query("limit") limit: String
    ): HttpBody<String?>?

    @GET("v1/device/devices")
    suspend fun getDevices(@retrofit2.http.Query("uid") uid: String): HttpBody<String?>?
}
