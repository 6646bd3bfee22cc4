/*
 * Turns four callback-based NCloud queries into suspend functions that each start one request and
 * wait for its OnResult1Listener. A success callback resumes with CloudResult.Success holding the
 * returned list, and an error callback resumes with CloudResult.Failure holding rCode and message,
 * so callers branch on the sealed result rather than catching exceptions. tVersion is passed
 * through as the argument after the listener. If the calling coroutine is cancelled it resumes
 * with CancellationException, and any later callback is ignored.
 */
package libm.cameraapp.main.stream.util

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import libp.camera.player.NCloud
import libp.camera.player.data.CloudData
import libp.camera.player.data.CloudDate
import libp.camera.player.listener.OnResult1Listener

/**
 * Queries cloud data entries.
 * Converts callback to suspend function.
 */
suspend fun queryCloudData(
    tid: String,
    startTime: Long,
    endTime: Long,
    type: String,
    count: Int,
    pagedId: String?,
    tVersion: Int
): CloudResult<List<CloudData>> = suspendCancellableCoroutine { continuation ->
    NCloud.getCloudData(tid, startTime, endTime, type, count, pagedId, object : OnResult1Listener<List<CloudData>> {
        // onStart brings no data, so the coroutine stays suspended until onSuccess or onError.
        override fun onStart() { }
        override fun onSuccess(data: List<CloudData>) {
            // The isActive check skips a callback that arrives after cancellation or after an
            // earlier resume; resuming the same continuation twice would throw
            // IllegalStateException.
            if (continuation.isActive) continuation.resume(CloudResult.Success(data))
        }
        override fun onError(rCode: Int, message: String) {
            // Failure carries rCode and message unchanged, and no exception escapes to the caller
            // on this path.
            if (continuation.isActive) continuation.resume(CloudResult.Failure(rCode, message))
        }
    }, tVersion)
}

/**
 * Queries cloud dates.
 * Converts callback to suspend function.
 */
suspend fun queryCloudDates(
    tid: String,
    timeOffset: Int,
    tVersion: Int
): CloudResult<List<CloudDate>> = suspendCancellableCoroutine { continuation ->
    NCloud.getCloudDates(tid, timeOffset, object : OnResult1Listener<List<CloudDate>> {
        override fun onStart() { }
        // This is guarded the same way as in queryCloudData, so a date list that arrives late is
        // dropped.
        override fun onSuccess(data: List<CloudDate>) {
            if (continuation.isActive) continuation.resume(CloudResult.Success(data))
        }
        override fun onError(rCode: Int, message: String) {
            if (continuation.isActive) continuation.resume(CloudResult.Failure(rCode, message))
        }
    }, tVersion)
}

/**
 * Queries video URLs.
 * Converts callback to suspend function.
 */
suspend fun queryCloudVideoUrls(
    tid: String,
    startTime: String,
    endTime: String,
    videoURL: String,
    tVersion: Int
): CloudResult<List<String>> = suspendCancellableCoroutine { continuation ->
    NCloud.getVideoUrls(tid, startTime, endTime, videoURL, object : OnResult1Listener<List<String>> {
        override fun onStart() { }
        override fun onSuccess(data: List<String>) {
            // The URL list is returned as delivered; an empty list still counts as Success.
            if (continuation.isActive) continuation.resume(CloudResult.Success(data))
        }
        override fun onError(rCode: Int, message: String) {
            if (continuation.isActive) continuation.resume(CloudResult.Failure(rCode, message))
        }
    }, tVersion)
}

/**
 * Queries video URLs by message id.
 * Converts callback to suspend function.
 */
suspend fun queryCloudVideoUrlsByMsg(
    cmsgId: String,
    tid: String,
    startTime: String,
    endTime: String,
    videoURL: String,
    tVersion: Int
): CloudResult<List<String>> = suspendCancellableCoroutine { continuation ->
    NCloud.getVideoUrlsByMsg(cmsgId, tid, startTime, endTime, videoURL, object : OnResult1Listener<List<String>> {
        override fun onStart() { }
        override fun onSuccess(data: List<String>) {
            if (continuation.isActive) continuation.resume(CloudResult.Success(data))
        }
        override fun onError(rCode: Int, message: String) {
            if (continuation.isActive) continuation.resume(CloudResult.Failure(rCode, message))
        }
    }, tVersion)
}
