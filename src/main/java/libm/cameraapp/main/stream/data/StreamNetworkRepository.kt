package libm.cameraapp.main.stream.data

import java.io.File

import libp.camera.http.HttpBody

/**
 * Server calls of the live-view screen. Replies keep the server's code and msg; their data is
 * the decrypted payload (a model object where the service parses one), so callers cast it.
 */
interface StreamNetworkRepository {

    suspend fun updateDeviceName(did: String, devName: String): HttpBody<Any>

    suspend fun deleteBind(
        uid: String,
        accessId: String,
        tid: String,
        did: String,
        role: String
    ): HttpBody<Any>

    /**
     * Device messages of type 105 (recordings made while offline) between the two times, in
     * seconds.
     */
    suspend fun fetchOfflineHelp(
        uid: Long,
        deviceId: Long,
        startTime: Long,
        endTime: Long
    ): HttpBody<Any>

    suspend fun deletePresetSnapshot(tid: String, pos: Int): HttpBody<String>

    suspend fun uploadPresetSnapshot(tid: String, pos: Int, snapshotBytes: ByteArray): HttpBody<String>

    /**
     * 激活SIM卡
     * (data is the MccRegionData of the device, its SIM and its package)
     */
    suspend fun fetchMccRegion(iccid: String): HttpBody<Any>

    /**
     * 查询套餐详情
     * (data is the PackageQueueLastTimeData of the SIM)
     */
    suspend fun fetchPackageQueueLastTime(iccid: String): HttpBody<Any>

    suspend fun checkSharedDevicePresence(uid: Long, did: Long, tid: String): SharedDevicePresence

    suspend fun downloadAdsTipsImage(loadUrl: String, targetFile: File): Boolean

}
