/*
 * Holds a host state query result: either an integer state or one of two failure kinds.
 */
package libp.camera.player

/** Host 状态查询结果。 */
sealed class HostStateQueryOutcome {
    data class Ok(val state: Int) : HostStateQueryOutcome()
    object ParseError : HostStateQueryOutcome()
    object SdkError : HostStateQueryOutcome()
}
