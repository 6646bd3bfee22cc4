/*
 * Resolves cloud video play addresses for the host's current device and throttles clicks on cloud
 * items. The two suspend fetch methods read the device's tid and tVersion from the host and pass
 * them, with the caller's times and URL, to the query helpers. The async wrappers run those
 * fetches in the given scope and hand the CloudResult to a callback. Click throttling uses one
 * flag, which the click handler clears and a delayed coroutine sets back.
 */
package libm.cameraapp.main.stream.domain

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import libm.cameraapp.main.stream.host.StreamHostActivity
import libm.cameraapp.main.stream.util.CloudResult
import libm.cameraapp.main.stream.util.queryCloudVideoUrls
import libm.cameraapp.main.stream.util.queryCloudVideoUrlsByMsg
import libm.cameraapp.main.stream.vm.StreamViewModel

class CloudPlaybackUseCase(
    private val host: StreamHostActivity,
    private val viewModel: StreamViewModel,
    private val scope: CoroutineScope
) {
    /**
     * True while the next click may pass. Each click sets it to false, and a coroutine restores it
     * after the cooldown.
     */
    private var dispatching = true

    /**
     * 云状态下点击播放：冷却期内只放行首次点击
     */
    fun dispatchCloudItemClick(
        position: Int,
        cooldownMillis: Long = 500,
        whenAllowed: (position: Int) -> Unit
    ) {
        if (dispatching) {
            whenAllowed(position)
        }
        // Every click clears the flag and starts another reset, even a click that was dropped.
        // With the 500 ms default, a click at 0 ms runs whenAllowed, a click at 300 ms is dropped,
        // and the flag becomes true at 500 ms, so a click at 600 ms passes.
        dispatching = false
        scope.launch {
            delay(cooldownMillis)
            dispatching = true
        }
    }

    //加载播放地址
    suspend fun fetchPlayAddressByMsg(
        cmsgId: String?,
        startTime: String?,
        endTime: String?,
        videoURL: String?
    ): CloudResult<List<String>> {
        // tid and tVersion are read fresh from the host's device on each call.
        val tid = host.getDevice().device.tid
        return queryCloudVideoUrlsByMsg(
            cmsgId, tid, startTime, endTime, videoURL, host.getDevice().device.tVersion
        )
    }

    suspend fun fetchPlayAddressByTime(
        startTime: String?,
        endTime: String?,
        videoURL: String?
    ): CloudResult<List<String>> {
        val tid = host.getDevice().device.tid
        return queryCloudVideoUrls(
            tid, startTime, endTime, videoURL, host.getDevice().device.tVersion
        )
    }

    /**
     * 获取视频播放地址 by msgId
     */
    fun loadVideoPlayAddressAsync(
        cmsgId: String?,
        startTime: String,
        endTime: String,
        videoURL: String?,
        onResult: (CloudResult<List<String>>) -> Unit
    ) {
        // onResult runs inside the coroutine launched here, on the scope's dispatcher rather than
        // the caller's thread.
        scope.launch {
            val result = fetchPlayAddressByMsg(cmsgId, startTime, endTime, videoURL)
            onResult(result)
        }
    }

    /**
     * 获取视频播放地址 by startTime, endTime
     */
    private fun loadVideoPlayAddressAsync(
        startTime: String,
        endTime: String,
        videoURL: String,
        onResult: (CloudResult<List<String>>) -> Unit
    ) {
        scope.launch {
            val result = fetchPlayAddressByTime(startTime, endTime, videoURL)
            onResult(result)
        }
    }
}
