/*
 * Runs the linkage view's inertial fling. Each 16 ms frame scrolls by velocity × 0.016 s, then
 * scales both velocities by 0.92. The fling stops when both speeds are 8 or below, when scrolling
 * fails, or when the coroutine is cancelled.
 */
package libm.cameraapp.main.stream.compose.presentation

import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * 联动器惯性 fling — 速度衰减动画
 *
 * - 速度衰减系数 0.92，无法继续滑动后停止
 * - 用 isActive 检查取消
 */
internal suspend fun CoroutineScope.handleLinkageFling(
    vx: Ref.FloatRef,
    vy: Ref.FloatRef,
    model: Stream2ViewModel,
    linkageWidth: Int,
    linkageHeight: Int,
    windowWidth: Int,
    windowHeight: Int
) {
    val frictionFactor = 0.92f
    val frameInterval = 16L
    val dt = frameInterval / 1000f
    // Example: starting at 1000, about 58 frames (under one second) pass before the speed drops to
    // 8; the Refs hold the decayed values afterwards.
    while (isActive && (abs(vx.element) > 8f || abs(vy.element) > 8f)) {
        val dx = vx.element * dt
        val dy = vy.element * dt
        val scrolled = model.scrollLinkage(dx, dy, linkageWidth, linkageHeight, windowWidth, windowHeight)
        if (!scrolled) break // 无法继续滑动
        vx.element *= frictionFactor
        vy.element *= frictionFactor
        delay(frameInterval)
    }
}
