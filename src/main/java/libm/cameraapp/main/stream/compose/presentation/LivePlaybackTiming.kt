/*
 * Provides suspend helpers for live start-up timing: the wait left until one second after a start
 * time, a climb of one unit per delay, a fixed 30-step completion ramp, and a fixed 35-second
 * wait.
 */
package libm.cameraapp.main.stream.compose.presentation

import kotlinx.coroutines.delay

/**
 * 直播起播时序策略。
 */
internal object LivePlaybackTiming {

    /**
     * Started 300 ms ago gives 700. A clock earlier than the start counts as 0 elapsed and gives
     * 1000. More than 1000 ms elapsed gives 0.
     */
    fun millisUntilNextSecond(
        startedAtMillis: Long,
        nowMillis: Long
    ): Long = (1_000L - (nowMillis - startedAtMillis).coerceAtLeast(0L)).coerceAtLeast(0L)

    suspend fun animateTo(
        startProgress: Int,
        targetProgress: Int,
        stepDelayMs: Long,
        onProgress: (Int) -> Unit
    ) {
        var progress = startProgress.coerceAtMost(targetProgress)
        while (progress < targetProgress) {
            delay(stepDelayMs)
            progress = (progress + 1).coerceAtMost(targetProgress)
            onProgress(progress)
        }
    }

    suspend fun animateCompletion(
        startProgress: Int,
        targetProgress: Int = 100,
        durationMs: Long = 600L,
        onProgress: (Int) -> Unit
    ) {
        val validTarget = targetProgress.coerceIn(0, 100)
        val distance = validTarget - startProgress.coerceIn(0, validTarget)
        val steps = 30
        // With the default 600 ms, each step waits 20 ms. On the last step, step + 1 equals steps,
        // so the progress lands exactly on the target.
        val stepDelayMillis = (durationMs / steps).coerceAtLeast(1L)

        repeat(steps) { step ->
            delay(stepDelayMillis)
            val progress =
                startProgress.coerceIn(0, validTarget) + distance * (step + 1) / steps
            onProgress(progress)
        }
    }

    suspend fun waitForTimeout() {
        delay(35_000L)
    }
}
