package libm.cameraapp.main.stream.data

/**
 * 灯光控制类型
 */
enum class LightControlType {
    /**
     * 白灯
     */
    WHITE,

    /**
     * 警戒灯
     */
    LASER;
}
