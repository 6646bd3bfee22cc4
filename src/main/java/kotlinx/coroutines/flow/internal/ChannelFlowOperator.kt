/*
 * Runs the abstract p against a collector and picks the cheapest way to do it. When no buffer is
 * asked for, collect calls p directly if the merged context equals the caller's, or runs it
 * undispatched in the merged context if only non-dispatcher elements differ. Every other case
 * falls to ChannelFlow's channel path, where g feeds p a SendingCollector into the producer scope.
 */
package kotlinx.coroutines.flow.internal

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.newCoroutineContext

internal abstract class ChannelFlowOperator<S, T>(
    @JvmField
    protected val d: Flow<S>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {
    protected abstract suspend fun p(collector: FlowCollector<T>)

    override suspend fun collect(collector: FlowCollector<T>) {
        // fast path -- without a buffer the flow can be collected without a channel
        if (capacity == Channel.OPTIONAL_CHANNEL) {
            val collectContext = currentCoroutineContext()
            val newContext = collectContext.newCoroutineContext(context)
            // Merging changed nothing, so p runs in the caller's coroutine with no channel and no
            // context switch.
            if (newContext == collectContext) {
                return p(collector)
            }
            // fast path -- dispatchers are the same
            if (newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor]) {
                return o(collector, newContext)
            }
        }

        // A buffer request or a different dispatcher ends here, in ChannelFlow's channel-based
        // collection.
        return super.collect(collector)
    }

    private suspend fun o(collector: FlowCollector<T>, newContext: CoroutineContext) {
        // The collector is wrapped with the caller's context, captured before the switch, while p
        // runs in newContext without being dispatched.
        withContextUndispatched(newContext, collector.withUndispatchedContextCollector(currentCoroutineContext())) {
            p(it)
        }
    }

    override suspend fun g(scope: ProducerScope<T>) =
        p(SendingCollector(scope))

    override fun toString() = "$d -> ${super.toString()}"
}
