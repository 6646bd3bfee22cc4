/*
 * Adapts an Int date callback into a StreamAct playback event refresh.
 */
package libm.cameraapp.main.stream.act

/** 回放日期事件刷新的桥接函数。 */
internal class DateEventRefresher(private val act: StreamAct) : (Int) -> Unit {
    override fun invoke(date: Int) = StreamAct.refreshAovPlaybackEvent(act, date)
}
