/*
 * Keeps a per-device 15-second window, opened after an offline-related status, during which a raw
 * online code of 0 is reported as -1 for protocol versions 1 and 2. startDebounce records an
 * expiry time in wakeUpTimes and posts a matching main-thread Runnable kept in pendingRunnables.
 * When that Runnable fires, both maps are cleared and every registered listener runs. isDebouncing
 * also drops expired times on read, and cancel clears a device without notifying listeners.
 */
package libp.camera.player.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import libp.camera.tool.UtilLog

/**
 * 设备唤醒防抖管理器。
 *
 * 设备收到离线相关状态后开启 15 秒防抖，防抖期间 resolveOnline 会把 online=0 转为 -1。
 */
object DeviceWakeUpDebouncer {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val wakeUpTimes = ConcurrentHashMap<String, Long>()
    private val pendingRunnables = ConcurrentHashMap<String, Runnable>()

    /**
     * 防抖结束后的回调监听器。
     */
    private val listeners = CopyOnWriteArrayList<Runnable>()

    /**
     * Starts a 15 s debounce window for [deviceId]; listeners are notified when it expires.
     */
    @JvmStatic
    fun startDebounce(deviceId: String?) {
        if (deviceId.isNullOrBlank()) return

        // Restarting replaces any earlier window, so a second call at t=10 s moves the end to t=25
        // s instead of letting the first callback fire.
        clearPending(deviceId)

        val wakeUpTime = System.currentTimeMillis() + 15000L
        wakeUpTimes[deviceId] = wakeUpTime

        val runnable = Runnable {
            onDebounceExpired(deviceId)
        }
        pendingRunnables[deviceId] = runnable
        // Expiry runs on the main looper, so listeners are called on the main thread.
        mainHandler.postDelayed(runnable, 15000L)

        UtilLog.logDebug(
            "DeviceWakeUpDebouncer",
            "[唤醒防抖] 设备 $deviceId 收到离线相关状态，开启 15 秒防抖",
        )
    }

    /**
     * [tVersion] Device protocol version.
     * [deviceId] Device ID.
     * [rawOnline] Raw online code.
     */
    @JvmStatic
    fun resolveOnline(tVersion: Int, deviceId: String?, rawOnline: Int): Int =
        when {
            // Any non-zero value => forward unchanged
            rawOnline != 0 -> rawOnline
            // 0 => check wake-up debounce, reported as -1 while debouncing
            tVersion == 1 || tVersion == 2 -> {
                // With tVersion 1 and the device inside its window, 0 becomes -1; other versions
                // always keep 0.
                if (isDebouncing(deviceId)) -1
                else 0
            }

            else -> 0
        }

    /** resolveOnline 的调用名 */
    @JvmStatic
    fun debounce(tVersion: Int, deviceId: String?, rawOnline: Int): Int = resolveOnline(tVersion, deviceId, rawOnline)

    /**
     * Returns whether the device [deviceId] is still in the wake-up debounce window.
     */
    @JvmStatic
    fun isDebouncing(deviceId: String?): Boolean {
        if (deviceId.isNullOrBlank()) return false
        val expire = wakeUpTimes[deviceId] ?: return false
        val now = System.currentTimeMillis()
        if (now < expire) {
            return true
        } else {
            // Expired entries are dropped on read, so the map is cleaned even if the posted expiry
            // has not run yet.
            wakeUpTimes.remove(deviceId)
            return false
        }
    }

    /**
     * 取消指定设备的防抖。
     */
    @JvmStatic
    fun cancel(deviceId: String?) {
        if (deviceId.isNullOrBlank()) return
        clearPending(deviceId)
    }

    /**
     * 清理内部挂起的状态。
     */
    private fun clearPending(deviceId: String) {
        // Removing the callback stops a stale expiry from clearing a newer window or notifying
        // listeners.
        pendingRunnables.remove(deviceId)?.let { mainHandler.removeCallbacks(it) }
        wakeUpTimes.remove(deviceId)
    }

    /**
     * 注册一个防抖结束监听器（重复注册会被忽略），
     * 任一设备防抖结束时都会回调。 */
    @JvmStatic
    fun addListener(listener: Runnable) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    @JvmStatic
    fun removeListener(listener: Runnable) {
        listeners.remove(listener)
    }

    private fun notifyDebounceEnded() {
        for (listener in listeners) {
            // A failing listener is logged and skipped, so the remaining listeners still run.
            try {
                listener.run()
            } catch (e: Exception) {
                UtilLog.logError("DeviceWakeUpDebouncer", "onDebounceEnded: $e")
            }
        }
    }

    /**
     * 防抖期 15 秒到期后的回调。
     */
    private fun onDebounceExpired(deviceId: String) {
        pendingRunnables.remove(deviceId)
        wakeUpTimes.remove(deviceId)
        notifyDebounceEnded()
    }
}
