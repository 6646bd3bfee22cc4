package libm.cameraapp.main.stream.compose.ui

/**
 * 摄像机路数布局配置
 *
 * 说明：
 * - 该枚举用于表示当前设备的路数（单/双/三目）以及是否拼接。
 */
enum class CameraLayout {
    /**
     * UNKNOWN is a value of its own, so callers must handle it beside the lens counts and
     * SPLICING.
     */
    UNKNOWN,    // 未知
    MONOCULAR,  // 单目
    BINOCULAR,  // 双目
    TRINOCULAR, // 三目
    SPLICING,   // 拼接
}
