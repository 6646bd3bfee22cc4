/*
 * Defines every action the stream screen's UI can send as one closed set of types. Actions without
 * data are data objects, each a single shared instance. Actions with data are data classes, whose
 * fields carry the ids, indexes, tabs, property paths, flags or gesture and size values the action
 * needs. Many features come as a group of related actions, such as an open click followed by
 * matching confirm and dismiss actions. Two nested enums supply the fixed choices for rocker
 * direction and detection type.
 */
package libm.cameraapp.main.stream.compose.ui

import android.graphics.Bitmap
import libm.cameraapp.main.compose.permission.ComposePermission
import libm.cameraapp.main.stream.compose.ui.state.SettingMenuId
import libm.cameraapp.main.stream.domain.DevicePropertyPath
import libp.camera.data.data.UserDevice

/**
 * Every implementation is nested here and the interface is sealed, so a when expression that lists
 * each case needs no else branch. Adding a member makes such a when fail to compile until the new
 * case is handled.
 */
sealed interface Stream2Intent {
    /**
     * As a data class it compares by all four fields, so two Initialize values with the same uid,
     * accessId, userDevice and sdPlayTimeByEvent are equal.
     */
    data class Initialize(val uid: Long, val accessId: Long, val userDevice: UserDevice, val sdPlayTimeByEvent: Long) : Stream2Intent
    /**
     * Targets come as a Set, so a target reported twice appears once, and an empty set is still a
     * valid value.
     */
    data class GuideTargetsReady(val targets: Set<StreamGuideTarget>) : Stream2Intent
    data object GuideNext : Stream2Intent
    data object GuideStartUse : Stream2Intent
    data object GuideSkip : Stream2Intent
    data object ReplayClick : Stream2Intent
    data object RequestDeleteDevice : Stream2Intent
    data object ConfirmDeleteDevice : Stream2Intent
    data object DismissDeleteDeviceDialog : Stream2Intent
    data object ConfirmDeviceUnboundDialog : Stream2Intent
    /**
     * The do-not-remind choice travels with the continue click itself. The exit action carries no
     * such flag.
     */
    data class ReminderContinueClick(val doNotRemind: Boolean) : Stream2Intent
    data object ReminderExitClick : Stream2Intent
    data object BackClick : Stream2Intent
    /**
     * The permission is paired with its outcome, so results for different permissions stay
     * distinct even when granted is the same.
     */
    data class PermissionResult(val permission: ComposePermission, val granted: Boolean) : Stream2Intent
    /**
     * The rationale request and its confirmation both name the permission.
     * DismissPermissionRationale names none.
     */
    data class PermissionRationaleRequired(val permission: ComposePermission) : Stream2Intent
    data class ConfirmPermissionRationale(val permission: ComposePermission) : Stream2Intent
    data object DismissPermissionRationale : Stream2Intent
    data object PtzCalibrationClick : Stream2Intent
    data object DismissPtzCalibrationBottomSheet : Stream2Intent
    data object PtzCalibrationAutoClick : Stream2Intent
    data object PtzCalibrationConfirmClick : Stream2Intent
    data object PtzCalibrationFinishClick : Stream2Intent
    data object LoadMorePlayback : Stream2Intent
    data object PlaybackDateClick : Stream2Intent
    data object DismissPlaybackDateDialog : Stream2Intent
    /**
     * The date is a plain String, and this type places no rule on its format or emptiness.
     */
    data class PlaybackDateSelected(val date: String) : Stream2Intent
    data object PlaybackEventClick : Stream2Intent
    data object DismissPlaybackEventDialog : Stream2Intent
    data object DismissPlaybackSourceDialog : Stream2Intent
    /**
     * The index is an unchecked Int, so a negative or out-of-range value is not rejected here.
     */
    data class PlaybackEventSelected(val index: Int) : Stream2Intent
    data class PlaybackSourceSelected(val tab: PlaybackTab) : Stream2Intent
    /**
     * Carrying the tab with the offset keeps ruler changes from different playback tabs apart, and
     * the Long offset allows large values.
     */
    data class PlaybackRulerChanged(val tab: PlaybackTab, val timeOffsetSeconds: Long) : Stream2Intent
    data class PlaybackTimelineLoadMore(val tab: PlaybackTab) : Stream2Intent
    data class PlaybackItemClick(val index: Int) : Stream2Intent
    data object RefreshPlayback : Stream2Intent
    /**
     * One event holds the drag deltas, the current linkage offsets and both the linkage and window
     * sizes. The handler therefore gets a full snapshot of what it needs to move the linkage view.
     */
    data class LinkageDragMove(
        val distanceX: Float,
        val distanceY: Float,
        val linkageMoveX: Float,
        val linkageMoveY: Float,
        val linkageWidth: Int,
        val linkageHeight: Int,
        val windowWidth: Int,
        val windowHeight: Int
    ) : Stream2Intent
    /**
     * Fling velocities arrive with the same linkage and window sizes as a drag, but without the
     * current offsets.
     */
    data class LinkageFling(
        val velocityX: Float,
        val velocityY: Float,
        val linkageWidth: Int,
        val linkageHeight: Int,
        val windowWidth: Int,
        val windowHeight: Int
    ) : Stream2Intent
    /**
     * The tap position comes with the linkage and window sizes it was measured against.
     */
    data class LinkageSingleTap(
        val tapX: Float,
        val tapY: Float,
        val linkageWidth: Int,
        val linkageHeight: Int,
        val windowWidth: Int,
        val windowHeight: Int
    ) : Stream2Intent
    data object LinkageTouchBlocked : Stream2Intent
    /**
     * Bitmap does not override equals, so two such events are equal only when they hold the very
     * same Bitmap object.
     */
    data class LinkageFrameUpdated(val bitmap: Bitmap) : Stream2Intent
    data class PortraitChanged(val isPortrait: Boolean) : Stream2Intent
    data object BackToLiveClick : Stream2Intent
    /**
     * The video viewport and linkage sizes are reported together, so one event describes both
     * areas.
     */
    data class VideoViewportChanged(val width: Int, val height: Int, val linkageWidth: Int, val linkageHeight: Int) : Stream2Intent
    /**
     * Unlike LinkageFling, the sizes here are the video viewport and linkage, not the window.
     */
    data class VideoFling(
        val velocityX: Float,
        val velocityY: Float,
        val viewportWidth: Int,
        val viewportHeight: Int,
        val linkageWidth: Int,
        val linkageHeight: Int
    ) : Stream2Intent
    data class VideoSingleTap(val tapX: Float, val tapY: Float, val viewportWidth: Int, val viewportHeight: Int) : Stream2Intent
    /**
     * Drag movement arrives as fractional deltas rather than pixel positions, and no viewport size
     * is attached.
     */
    data class SplicingSelectionDragged(val deltaFractionX: Float, val deltaFractionY: Float) : Stream2Intent
    data class SplicingVideoTap(val tapX: Float, val tapY: Float, val viewportWidth: Int, val viewportHeight: Int) : Stream2Intent
    data object TapFocusFeedbackFinished : Stream2Intent
    /**
     * The zoom change, pan and both size pairs arrive as one gesture sample.
     */
    data class VideoTransformGesture(
        val zoomChange: Float,
        val panX: Float,
        val panY: Float,
        val viewportWidth: Int,
        val viewportHeight: Int,
        val linkageWidth: Int,
        val linkageHeight: Int
    ) : Stream2Intent
    /**
     * This gesture carries the viewport size but no linkage size, unlike VideoTransformGesture.
     */
    data class TrinocularTransformGesture(
        val zoomChange: Float,
        val panX: Float,
        val panY: Float,
        val viewportWidth: Int,
        val viewportHeight: Int
    ) : Stream2Intent
    data object PlayPauseClick : Stream2Intent
    data object TrinocularWhiteLightClick : Stream2Intent
    data object TrinocularLaserLightClick : Stream2Intent
    data class TrinocularWiperClick(val sensorId: Int) : Stream2Intent
    data class TrinocularLensSelected(val index: Int) : Stream2Intent
    data object DismissAllSetting : Stream2Intent
    data object DismissSimExpiredDialog : Stream2Intent
    data object ConfirmSimExpiredDialog : Stream2Intent
    data object PresetClick : Stream2Intent
    data object ConfirmPresetEditor : Stream2Intent
    data class PresetEditModeClick(val enabled: Boolean) : Stream2Intent
    data class PresetNameChanged(val name: String) : Stream2Intent
    data object DismissPresetEditorDialog : Stream2Intent
    data object ConfirmPresetDelete : Stream2Intent
    /**
     * This enum is nested but does not implement Stream2Intent, so a when over Stream2Intent never
     * needs a branch for it.
     */
    enum class PtzRockerDirection { LEFT, RIGHT, UP, DOWN }
    data class RockerDirectionClick(val direction: PtzRockerDirection) : Stream2Intent
    data object RockerStopClick : Stream2Intent
    data object FullscreenRockerClick : Stream2Intent
    data object FullscreenRockerCloseClick : Stream2Intent
    data class ActionPanelTabClick(val tab: ActionPanelTab) : Stream2Intent
    data class PresetItemClick(val index: Int) : Stream2Intent
    data class PresetDeleteClick(val index: Int) : Stream2Intent
    data class PresetEditClick(val index: Int) : Stream2Intent
    data object DismissPresetDeleteDialog : Stream2Intent
    data object DismissPresetPanel : Stream2Intent
    data object PresetAddClick : Stream2Intent
    /**
     * A tap on an empty preset slot carries the placeholder item, so its pos names the slot.
     */
    data class PresetDefaultClick(val item: PresetUiItem) : Stream2Intent
    /**
     * The slot position and its image load state come together, so updates for different slots
     * stay distinct.
     */
    data class PresetImageLoadChanged(val pos: Int, val state: PresetImageLoadState) : Stream2Intent
    data object TrackClick : Stream2Intent
    data object SdClick : Stream2Intent
    data class SdDownloadClick(val index: Int) : Stream2Intent
    data object CloudClick: Stream2Intent
    data object CloudEditClick: Stream2Intent
    data object CloudEditCancelClick: Stream2Intent
    /**
     * Edit-mode toggles pick an item by list index, while the swipe actions below pick one by
     * startTime.
     */
    data class CloudEditItemToggle(val index: Int): Stream2Intent
    data object CloudEditSelectAllClick: Stream2Intent
    data object CloudEditDeleteClick: Stream2Intent
    data object CloudEditDownloadClick: Stream2Intent
    /**
     * Swipe actions identify the cloud item by its startTime, a Long, instead of a position.
     */
    data class CloudSwipeOpen(val startTime: Long): Stream2Intent
    data object CloudSwipeClose: Stream2Intent
    data class CloudSwipeDownloadClick(val startTime: Long): Stream2Intent
    data class CloudSwipeDeleteClick(val startTime: Long): Stream2Intent
    data object CloudExpiredCloseClick: Stream2Intent
    data object SnapshotClick : Stream2Intent
    data object FullscreenSnapClick : Stream2Intent
    data object SpeakClick : Stream2Intent
    data object FullscreenSpeakClick : Stream2Intent
    data object RecordClick : Stream2Intent
    data object FullscreenRecordClick : Stream2Intent
    data object EnterFullscreenClick : Stream2Intent
    data object AllSettingClick : Stream2Intent
    data class AllSettingMenuClick(val menuId: SettingMenuId) : Stream2Intent
    data class WritePirSensit(val value: Int) : Stream2Intent
    /**
     * low defaults to null, so a caller may send only high, and any handler must accept a missing
     * low.
     */
    data class WriteSlMode(val high: Int, val low: Int? = null) : Stream2Intent
    data class WriteHumanTracking(val value: Int) : Stream2Intent
    data class WriteToggle(val path: DevicePropertyPath, val value: Boolean) : Stream2Intent
    /**
     * It has the same fields as WriteToggle but is a different type, so equal fields still give
     * unequal values, and a when can tell the two sources apart.
     */
    data class WriteShortcutToggle(val path: DevicePropertyPath, val value: Boolean) : Stream2Intent
    data class WriteInt(val path: DevicePropertyPath, val value: Int) : Stream2Intent
    /**
     * Like the toggle pair, this mirrors WriteInt with a separate type for the shortcut source.
     */
    data class WriteShortcutInt(val path: DevicePropertyPath, val value: Int) : Stream2Intent
    data class WriteTalkVolume(val value: Int) : Stream2Intent
    data class WriteAlarmVolume(val value: Int) : Stream2Intent
    data class WriteAovSecondPerFrame(val value: Int) : Stream2Intent
    data class WritePowerMode(val mode: Int) : Stream2Intent
    data class WriteRecordingTime(val value: Int) : Stream2Intent
    data object ZoomRulerToggleClick : Stream2Intent
    /**
     * Press carries a step, while the matching release carries none.
     */
    data class ZoomControlPress(val step: Int) : Stream2Intent
    data object ZoomControlRelease : Stream2Intent
    /**
     * The commit carries a ruler position rather than a step.
     */
    data class ZoomRulerCommit(val pos: Int) : Stream2Intent
    data object ShakeClick : Stream2Intent
    data class WriteDetection(val type: DetectionType, val enabled: Boolean) : Stream2Intent
    data object OfflineHelpClick : Stream2Intent
    data class ZoomControlClick(val step: Int) : Stream2Intent
    data object Zoom101Click : Stream2Intent
    data object CalibrationRateClick : Stream2Intent
    data object ShowZoomCalibrationDialog : Stream2Intent
    data object DismissZoomCalibrationDialog : Stream2Intent
    data object ConfirmZoomCalibration : Stream2Intent
    data object ShowRenameDialog : Stream2Intent
    data object DismissRenameDialog : Stream2Intent
    data class RenameDevice(val name: String) : Stream2Intent
    data object CopyDeviceNid : Stream2Intent
    data object ShowDevRebootConfirm : Stream2Intent
    data object DismissDevRebootDialog : Stream2Intent
    data object ConfirmDevReboot : Stream2Intent
    data object RetryClick : Stream2Intent
    data object OfflineHelpConnectClick : Stream2Intent
    data object OfflineHelpCustomerServiceClick : Stream2Intent
    data object OfflineHelpTechnicalGuideClick : Stream2Intent
    data object DismissOfflineHelpDialog : Stream2Intent
    data object WarrantyHintClick : Stream2Intent
    data object DismissWarrantyHint : Stream2Intent
    data object PlaybackSeekStart : Stream2Intent
    /**
     * Change and stop both carry the current progress. The seek start carries none.
     */
    data class PlaybackSeekChange(val progress: Int) : Stream2Intent
    data class PlaybackSeekStop(val progress: Int) : Stream2Intent
    data object ToggleMuteClick : Stream2Intent
    data object ShortcutsClick : Stream2Intent
    data object JumpToDetectionGuide : Stream2Intent
    data object SlAlarmClick : Stream2Intent
    data object DismissSlAlarmConfirmDialog : Stream2Intent
    data object SlAlarmConfirmClick : Stream2Intent
    data object SdFormatActionClick : Stream2Intent
    data object DismissSdFormatAction : Stream2Intent
    data object DismissSdFormatDialogClick : Stream2Intent
    data object ConsumptionSettingClick : Stream2Intent
    data object AdsTipsBuyClick : Stream2Intent
    data object AdsTipsDismissClick : Stream2Intent
    data object AdsTipsDoNotShowTodayClick : Stream2Intent
    data object DismissBuy4gCloudClick: Stream2Intent
    data object ConfirmBuy4gCloudClick: Stream2Intent
    data object GuardClick : Stream2Intent
    data object RequestSdFormat : Stream2Intent
    data object SdFormatConfirmClick : Stream2Intent
    data object FullscreenDefinitionClick : Stream2Intent
    data object DetailedToggleClick : Stream2Intent
    /**
     * Like PtzRockerDirection, this enum is nested only for scope and is not itself an intent.
     * WriteDetection pairs one of its values with an enabled flag.
     */
    enum class DetectionType { HUMAN, VEHICLE, PET }
}
