package libm.cameraapp.main.stream.state

/**
 * Immutable UI state for TF card playback detail. Several fields use -1 to mean "none yet", so
 * check for -1 before using any index or generation. Fields ending in Gen are compared against
 * clipGeneration to tell whether a pending remux or StartPlay belongs to the current clip.
 */
data class SdDetailUiState(
    val curPos: Int = -1,
    val curStartIndex: Long = -1L,
    val curEndIndex: Long = -1L,
    val page: Int = 0,
    /** 日历拉取失败的重试计数 */
    val dateLoadRetry: Int = 0,
    /** 重拉 playbackData 的重试计数 */
    val playbackDataLoadRetry: Int = 0,
    /**
     * 回放 seek 序号：`0` 表示尚未 seek。
     */
    val seekSeq: Int = 0,
    /**
     * 缓冲期间是否已下发 seek 重拉。
     */
    val seekResumeWhenReady: Boolean = false,
    /**
     * 已发回放 seek，等待开播。
     */
    val awaitingPlaybackStart: Boolean = false,
    /**
     * 上次由回放定时回调写入的绝对毫秒时间（Unix ms）。
     * -1 表示尚未收到有效回调。
     */
    val lastPlaybackAbsTimeMs: Long = -1L,
    /**
     * 单段 TF 回放会话世代。
     */
    val clipGeneration: Int = 0,
    /** 用户是否已在预览界面主动录像 */
    val tfRecordingUserActive: Boolean = false,
    /**
     * Remux 完成 handler 登记的世代；-1 表示无待校验任务。
     */
    val tfAdvanceGuardGeneration: Int = -1,
    /**
     * 本段已请求 remux 合并、等待完成的世代；-1 表示无待处理合并。
     */
    val tfRemuxPendingClipGen: Int = -1,
    /** 已为此 [clipGeneration] 发出 StartPlay 的世代；-1 表示未发过。 */
    val tfRemuxStartedClipGen: Int = -1,
)
