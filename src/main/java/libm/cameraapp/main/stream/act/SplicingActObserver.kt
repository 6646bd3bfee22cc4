package libm.cameraapp.main.stream.act

import androidx.lifecycle.Observer

/**
 * Wraps a lambda as a LiveData observer so it can be removed later by building another wrapper
 * around the same function.
 */
internal class SplicingActObserver(private val function: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        function(t)
    }

    // Two adapters are equal when they wrap the same function.
    override fun equals(other: Any?): Boolean =
        other is SplicingActObserver && function == other.function

    /**
     * Kept consistent with equals so wrappers of one function hash alike.
     */
    override fun hashCode(): Int = function.hashCode()
}
