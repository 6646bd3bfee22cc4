/*
 * Collects select clauses into g instead of registering them at once. When p runs, it shuffles
 * them and registers them in that random order, then hands over to the base select, so a clause
 * does not win just by being listed first.
 */
package kotlinx.coroutines.selects

@PublishedApi
internal open class UnbiasedSelectImplementation<R> protected constructor(
) : SelectImplementation<R>(null) {

    // The list of all registered clauses.
    private val g = mutableListOf<ClauseData>()

    /**
     * Shuffles the registered clauses and registers them
     * in that random order.
     */
    private fun D() {
        try {
            g.shuffle()
            g.forEach { clause ->
                clause.register()
            }
        } finally {
            // The finally block empties the list even when a register call throws.
            g.clear()
        }
    }

    override fun SelectClause0.a(block: suspend () -> R) {
        g.add(ClauseData(clauseObject, regFunc, processResFunc, PARAM_CLAUSE_0, block, onCancellationConstructor))
    }

    override fun <Q> SelectClause1<Q>.g(block: suspend (Q) -> R) {
        g.add(ClauseData(clauseObject, regFunc, processResFunc, null, block, onCancellationConstructor))
    }

    override suspend fun p(): R {
        D()
        return super.p()
    }
}
