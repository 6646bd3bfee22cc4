/*
 * One process-wide instance holds at most one capture process; stop destroys it and clears the
 * reference, so calling stop again does nothing.
 */
package libp.camera.player.utils

import android.content.Context

/**
 * 日志抓取：stop 结束正在进行的 logcat 抓取
 */
class LogcatHelper private constructor(private val context: Context) {

    private var process: Process? = null

    fun stop() {
        process?.destroy()
        process = null
    }

    companion object {
        @Volatile
        private var instance: LogcatHelper? = null

        @JvmStatic
        fun getInstance(context: Context): LogcatHelper =
            instance ?: synchronized(this) {
                // Keeps the application context, so an Activity passed in is not retained.
                instance ?: LogcatHelper(context.applicationContext).also { instance = it }
            }
    }
}
