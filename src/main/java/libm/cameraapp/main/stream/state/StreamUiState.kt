/*
 * Groups the stream screen's per-feature UI states (live, playback, cloud, SD card, PTZ, alarms,
 * recording, layout, gestures, device capabilities, ads, timers) into one immutable value, whose
 * no-argument construction gives a complete starting state.
 */
package libm.cameraapp.main.stream.state

/**
 * All fields are vals, so changing one section means making a copy with that field replaced.
 */
data class StreamUiState(
    val live: LiveUiState = LiveUiState(),
    val playback: PlaybackUiState = PlaybackUiState(),
    val cloud: CloudUiState = CloudUiState(),
    val cloudDetail: CloudDetailUiState = CloudDetailUiState(),
    val sd: SdUiState = SdUiState(),
    val sdDetail: SdDetailUiState = SdDetailUiState(),
    val ptz: PtzUiState = PtzUiState(),
    val alarm: AlarmUiState = AlarmUiState(),
    val record: RecordUiState = RecordUiState(),
    val layout: LayoutUiState = LayoutUiState(),
    val gesture: GestureUiState = GestureUiState(),
    val device: DeviceCapabilityState = DeviceCapabilityState(),
    val ads: AdsUiState = AdsUiState(),
    val timer: TimerUiState = TimerUiState()
)
