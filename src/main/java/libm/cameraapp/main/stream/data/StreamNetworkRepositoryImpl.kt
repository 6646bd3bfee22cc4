/*
 * Implements the stream screen's network calls on top of a lazily created HTTP service, the shared
 * UtilHttp api (awaited through awaitHttpBody) and a plain URL download. Most calls pass through
 * logNetworkCall, which logs the request text, then the mapped reply or the exception, and
 * rethrows failures. accessId and iccid are masked before they reach the log.
 * checkSharedDevicePresence turns the device list into PRESENT, ABSENT or UNKNOWN instead of
 * throwing. downloadAdsTipsImage runs on the IO dispatcher and reports failure as false.
 */
package libm.cameraapp.main.stream.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.util.concurrent.CancellationException
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import libm.cameraapp.main.stream.util.awaitHttpBody
import libp.camera.data.data.UserDevice
import libp.camera.http.HttpBody
import libp.camera.http.UtilHttp
import libp.camera.http.tool.ToolHttpClient
import libp.camera.tool.UtilAes
import libp.camera.tool.UtilGson
import libp.camera.tool.UtilLog
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

@Singleton
class StreamNetworkRepositoryImpl(
    private val context: Context,
) : StreamNetworkRepository {

    /**
     * Built from context on first use; SYNCHRONIZED lazy means concurrent first calls still create
     * only one service.
     */
    private val service by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ToolHttpClient.createService(context)
    }

    override suspend fun updateDeviceName(did: String, devName: String) =
        logNetworkCall(
            operation = "updateDeviceName",
            request = "did=$did, devName=$devName",
            block = { service.updateDeviceName(did, devName) },
            onSuccess = { it },
        )

    override suspend fun deleteBind(
        uid: String,
        accessId: String,
        tid: String,
        did: String,
        role: String,
    ) = logNetworkCall(
        operation = "deleteBind",
        request = "uid=$uid, accessId=${accessId.maskAllButLastFour()}, tid=$tid, did=$did, role=$role",
        block = { service.deleteBind(uid, accessId, tid, did, role) },
        onSuccess = { it },
    )

    /**
     * Ids and times are sent as decimal strings, together with the fixed strings "105", "1" and
     * "50"; only eventType=105 appears in the log line.
     */
    override suspend fun fetchOfflineHelp(
        uid: Long,
        deviceId: Long,
        startTime: Long,
        endTime: Long,
    ) = logNetworkCall(
        operation = "fetchOfflineHelp",
        request = "uid=$uid, deviceId=$deviceId, startTime=$startTime, endTime=$endTime, eventType=105",
        block = {
            service.getDevMess(
                uid.toString(),
                deviceId.toString(),
                "105",
                startTime.toString(),
                endTime.toString(),
                "1",
                "50",
            )
        },
        onSuccess = { it },
    )

    override suspend fun deletePresetSnapshot(
        tid: String,
        pos: Int,
    ) = run {
        // pos is stringified, the map is serialized to JSON and then AES-encrypted, and the
        // ciphertext is sent as the single "data" field; the log shows the plain map, not the
        // ciphertext.
        val map = hashMapOf(
            "tid" to tid,
            "pos" to pos.toString(),
        )
        val encryptedDevice =
            UtilAes.encrypt(
                UtilGson.toJson(
                    map,
                ),
            )

        logNetworkCall(
            operation = "deletePresetSnapshot",
            request = "body=$map",
            block = {
                awaitHttpBody(UtilHttp.getInstance().api.updateDevicePosition(
                    mapOf(
                        "data" to encryptedDevice,
                    ),
                ), 0L)
            },
            onSuccess = { it },
        )
    }

    override suspend fun uploadPresetSnapshot(
        tid: String,
        pos: Int,
        snapshotBytes: ByteArray,
    ) = run {
        // Wraps the whole byte array (offset 0, length size) as form field "file" named image.jpg;
        // only the byte count is logged, never the image data.
        val part = MultipartBody.Part.createFormData(
            "file",
            "image.jpg",
            snapshotBytes.toRequestBody(
                "image/jpg".toMediaTypeOrNull(),
                0,
                snapshotBytes.size,
            ),
        )
        logNetworkCall(
            operation = "uploadPresetSnapshot",
            request = "tid=$tid, pos=$pos, snapshotBytes=${snapshotBytes.size}",
            block = {
                awaitHttpBody(UtilHttp.getInstance().api.uploadDevicePosImage(
                    UtilAes.encrypt(tid),
                    pos.toString(),
                    part,
                ), 2L)
            },
            onSuccess = { it },
        )
    }

    override suspend fun fetchMccRegion(iccid: String) =
        logNetworkCall(
            operation = "fetchMccRegion",
            request = "iccid=${iccid.maskAllButLastFour()}",
            block = { service.getMccRegion(iccid) },
            onSuccess = { it },
        )

    override suspend fun fetchPackageQueueLastTime(iccid: String) =
        logNetworkCall(
            operation = "fetchPackageQueueLastTime",
            request = "iccid=${iccid.maskAllButLastFour()}",
            block = { service.getPackageQueueLastTime(iccid) },
            onSuccess = { it },
        )

    override suspend fun checkSharedDevicePresence(
        uid: Long,
        did: Long,
        tid: String,
    ): SharedDevicePresence {
        // Any request failure left after the single retry becomes UNKNOWN; CancellationException
        // is caught first and rethrown so coroutine cancellation still propagates.
        return try {
            val response = logNetworkCall(
                operation = "checkSharedDevicePresence",
                request = "uid=$uid, did=$did, tid=$tid",
                block = { requestDeviceListWithRetry(uid.toString()) },
                onSuccess = { it },
            )
            // Only reply code 0 is inspected; any other code gives UNKNOWN rather than ABSENT.
            when (response.code) {
                0 -> {
                    try {
                        // Null or blank data gives an empty list and therefore ABSENT; data that
                        // is not a String makes the cast throw, which the catch below maps to
                        // UNKNOWN.
                        val devices = (response.data as String?)
                            ?.takeIf { it.isNotBlank() }
                            ?.let { payload -> UtilGson.fromJsonList(payload, UserDevice::class.java) }
                            ?: emptyList()
                        // A device counts as shared when it is listed with role 1 and the same tid
                        val containsShared = devices.any { it.role == 1 && it.device?.tid == tid }
                        if (containsShared) SharedDevicePresence.PRESENT else SharedDevicePresence.ABSENT
                    } catch (throwable: Exception) {
                        // A payload that cannot be cast or parsed is logged and reported as
                        // UNKNOWN.
                        UtilLog.logDebug(
                            TAG,
                            "<-- checkSharedDevicePresence status=${SharedDevicePresence.UNKNOWN}, exception=${throwable.javaClass.simpleName}, message=${throwable.message.orEmpty()}",
                        )
                        SharedDevicePresence.UNKNOWN
                    }
                }

                else -> {
                    SharedDevicePresence.UNKNOWN
                }
            }
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Exception) {
            SharedDevicePresence.UNKNOWN
        }
    }

    override suspend fun downloadAdsTipsImage(loadUrl: String, targetFile: File): Boolean = withContext(Dispatchers.IO) {
        UtilLog.logDebug(TAG, "--> downloadAdsTipsImage loadUrl=$loadUrl, targetFile=${targetFile.absolutePath}")
        try {
            // The mkdirs result is ignored; if the directory is still missing, opening the output
            // stream throws and the outer catch returns false.
            targetFile.parentFile?.mkdirs()
            // use closes the network stream after decoding; decodeStream returns null for data it
            // cannot decode, which logs and returns false from withContext.
            val bitmap = URL(loadUrl).openStream().use { BitmapFactory.decodeStream(it) }
                ?: run {
                    UtilLog.logDebug(TAG, "<-- downloadAdsTipsImage success=false, message=decode failed")
                    return@withContext false
                }

            // compress reports whether the PNG was written; the finally block recycles the bitmap
            // even when the write throws.
            val saved = try {
                FileOutputStream(targetFile).use { output ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
                }
            } finally {
                bitmap.recycle()
            }
            // Logs the file length so a saved but empty file can be told apart from a real image.
            UtilLog.logDebug(TAG, "<-- downloadAdsTipsImage success=$saved, bytes=${targetFile.length()}")
            saved
        } catch (throwable: Exception) {
            // Any exception from opening the URL, decoding or writing is logged and turned into
            // false, so callers only need to check the Boolean.
            UtilLog.logDebug(
                TAG,
                "<-- downloadAdsTipsImage success=false, exception=${throwable.javaClass.simpleName}, message=${throwable.message}",
            )
            false
        }
    }

    // Logs the request, then the reply as onSuccess maps it, and returns that; a failure is logged
    // and rethrown, so callers still see it and cancellation is not swallowed.
    private suspend fun <T, R> logNetworkCall(
        operation: String,
        request: String,
        block: suspend () -> T,
        onSuccess: (T) -> R,
    ): R {
        UtilLog.logDebug(TAG, "--> $operation $request")
        try {
            // block's result goes through onSuccess before logging, so the log shows the value
            // callers receive; every caller in this class passes the identity mapping.
            return onSuccess(block()).also { UtilLog.logDebug(TAG, "<-- $operation response=$it") }
        } catch (e: Exception) {
            UtilLog.logDebug(TAG, "<-- $operation exception=${e.javaClass.simpleName}, message=${e.message}")
            throw e
        }
    }

    // Keeps only the last four characters readable for logging
    private fun String.maskAllButLastFour(): String {
        // Short strings are fully hidden, e.g. "abc" gives "****", and "12345678" gives
        // "****5678"; the number of stars reveals the length only above four characters.
        if (length <= 4) return "****"
        return "*".repeat(length - 4) + takeLast(4)
    }

    // Retries once on failure; cancellation is rethrown immediately
    private suspend fun requestDeviceListWithRetry(uid: String): HttpBody<Any> {
        // With one retry allowed, a first failure drops the count from 1 to 0 and the loop calls
        // again without delay; a second failure is rethrown, so getDevices runs at most twice.
        var remainingRetries = 1
        while (true) {
            try {
                return service.getDevices(uid)
            } catch (throwable: Exception) {
                when (throwable) {
                    is CancellationException -> throw throwable
                    else -> {
                        if (remainingRetries == 0) {
                            throw throwable
                        }
                        remainingRetries -= 1
                    }
                }
            }
        }
    }

    private companion object {
        /**
         * Every log line in this class uses this tag.
         */
        const val TAG = "StreamNetworkRepository"
    }
}
