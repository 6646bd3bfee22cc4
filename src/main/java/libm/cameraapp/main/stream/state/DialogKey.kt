/*
 * Fourteen keys naming dialog kinds; ordinal follows declaration order, so reordering changes
 * their ordinals.
 */
package libm.cameraapp.main.stream.state

/**
 * 对话框类型（通用）
 */
enum class DialogKey {
    AllSetting,
    QuickSetting,
    SdFormat,
    Loading,
    OfflineHelp,
    ZoomCalibration,
    PtzCalibration,
    Buy4gCloud,
    AdsTips,
    Confirm,
    Reminder,
    PlayBack,
    Date,
    Event
}
