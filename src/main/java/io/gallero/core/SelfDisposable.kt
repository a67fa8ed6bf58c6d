package io.gallero.core

/** Owns an instance of the native library `gallero`, made on first use and again after dispose(). */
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

    protected fun <T> runDisposing(block: (Long) -> T): T {
        if (nativeImplPtr == 0L) configureNative(ctor().also { nativeImplPtr = it })
        return block(nativeImplPtr)
    }

    fun dispose() {
        if (nativeImplPtr != 0L) dtor(nativeImplPtr)
        nativeImplPtr = 0L
    }
}
