package libm.cameraapp.main.stream.data

import java.io.File

/**
 * Every method returns Any?, so callers must cast the result themselves and treat null as a
 * possible outcome.
 */
interface StreamNetworkRepository {

    /**
     * 激活SIM卡
     */
    suspend fun activateSim(iccid: String): Any?

    /**
     * 查询套餐详情
     */
    suspend fun queryDataPlan(iccid: String): Any?

    suspend fun deleteDevice(uid: Long, did: Long, tid: String): Any?

    suspend fun downloadFile(loadUrl: String, targetFile: File): Any?

    suspend fun updateDeviceName(did: String, devName: String): Any?

    suspend fun authorizeDeviceAccess(
        uid: String,
        accessId: String,
        tid: String,
        did: String,
        role: String
    ): Any?

    suspend fun fetchPlaybackRecords(
        uid: Long,
        deviceId: Long,
        startTime: Long,
        endTime: Long
    ): Any?

    suspend fun requestSnapshot(tid: String, pos: Int): Any?

    suspend fun uploadSnapshot(tid: String, pos: Int, snapshotBytes: ByteArray): Any?

}
