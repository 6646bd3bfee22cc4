package libm.cameraapp.main.stream.compose.ui

/**
 * 伪 loading 状态机模式。
 *
 * 说明：
 * - [DIRECT] 直接加载。
 * - [EVENT] 事件驱动。
 */
enum class FakeLoadingMode {
    DIRECT,
    EVENT,
}
