package libm.cameraapp.main.stream.compose.ui.state

import libm.cameraapp.main.stream.domain.DevicePropertyPath

/**
 * 弹窗 UI 状态。
 *
 * - `menus`：菜单数据源。
 */
data class AllSettingUiState(
    val menus: List<AllSettingMenuUi> = emptyList(),
    val visibleDialog: SettingDialog = SettingDialog.NONE,
    val selectedMenuIndex: Int = 0,

    val isRenameDialogVisible: Boolean = false,

    /**
     * 删除设备（deleteDevice）确认弹窗可见状态。
     *
     * - true：显示删除设备弹窗
     * - false：隐藏
     */
    val isDeleteDeviceDialogVisible: Boolean = false,

    /**
     * dev_reboot（重启设备）确认弹窗可见状态。
     *
     * - true：显示重启设备弹窗
     * - false：隐藏
     */
    val isDevRebootDialogVisible: Boolean = false,

    /**
     * 摄像头等待变焦校准弹窗可见状态。
     *
     * - true：显示等待校准弹窗
     * - false：不显示
     */
    val isZoomCalibrationDialogVisible: Boolean = false,

    /**
     * 运维类操作（删除/重启/重命名等）是否处于执行中。
     */
    val isOperationLoading: Boolean = false,

    /**
     * 运维类操作的回滚信号版本号。
     */
    val operationRollbackVersion: Int = 0,

    /**
     * 运维类操作的“预期属性快照”。
     */
    val pendingSettingValues: Map<DevicePropertyPath, Int> = emptyMap(),

    /**
     * 等待变焦校准弹窗的倒计时秒数（默认 120 秒）。
     * 单位：秒。
     */
    val zoomCalibrationTimeoutSeconds: Int = 120,

    val renameValue: String = "",
)
