/*
 * Ordered sub-stages of first load; InitialLoading starts at CONNECTING_SERVER.
 */
package libm.cameraapp.main.stream.compose.ui

/**
 * 实况首播等待子阶段。
 */
enum class LiveLoadingStage {
    CONNECTING_SERVER,
    WAKING_DEVICE,
    CONNECTING_MODULE,
    WAITING_ONLINE,
    RETRYING,
    LOADING,
}
