/*
 * Filter event types; ordinals index the dialog's selection argument.
 */
package libm.cameraapp.main.device.dialog

/**
 * 云录事件类型枚举。
 */
enum class CloudEventType {
    ALL,
    MOTION,
    CALL,
    LOW_BATTERY,
    HUMAN,
    CAR,
    PET,
}
