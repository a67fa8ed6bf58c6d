package io.gallero.core

/**
 * Owns one instance of the native library `gallero`: created and configured on first use, released by
 * dispose(), and created again, configured from the Kotlin-side settings, on the next use.
 */
abstract class SelfDisposable {

    companion object {
        init {
            System.loadLibrary("gallero")
        }
    }

    private var nativeImplPtr = 0L

    protected abstract fun ctor(): Long

    protected abstract fun configureNative(nativeImplPtr: Long)

    protected abstract fun dtor(impl: Long)

    /**
     * Runs block on the native instance, creating and configuring it first when there is none.
     */
    protected fun <T> runDisposing(block: (Long) -> T): T {
        if (nativeImplPtr == 0L) {
            nativeImplPtr = ctor()
            configureNative(nativeImplPtr)
        }
        return block(nativeImplPtr)
    }

    /**
     * Releases the native instance, if there is one.
     */
    fun dispose() {
        if (nativeImplPtr != 0L) {
            dtor(nativeImplPtr)
            nativeImplPtr = 0L
        }
    }
}
