package io.gallero.generictext

import android.graphics.Rect

import io.gallero.core.SelfDisposable

/**
 * The external functions are bound to native code at runtime, so the IDE inspection for missing
 * JNI implementations is silenced.
 */
@Suppress("KotlinJniMissingFunction")
class NativeGenericTextRecognizer : SelfDisposable() {

    companion object {
        /**
         * The recommended minimal number of frames of the same text, which should be captured and analyzed for making
         * the decision that the captured text is correct.
         * A greater value should decrease the possibility of text recognition failure but also lead to a longer
         * processing time, which may be inconvenient for a user.
         */
        const val DEFAULT_MINIMUM_REQUIRED_FRAME_COUNT = 2

        /**
         * The maximum number of frames to be accumulated before recognition gracefully shuts down.
         * If no stable text is recognized within the number of frames returned by this property,
         * then recognition is disposed.
         */
        const val DEFAULT_MAXIMUM_ACCUMULATED_FRAME_COUNT = 3

        /**
         * The maximum resolution (width or height; depends on what is less) of the frame,
         * which is to be sent to the engine for recognition.
         * The value of 0 means that the frame should not be resized at all.
         * The greater is the value, the bigger may be the accuracy.
         * But take into account that greater resolution leads to greater memory usage,
         * so you probably will get OOM if the resolution is too high.
         */
        const val DEFAULT_OCR_RESOLUTION_LIMIT = 0
    }

    /**
     * Held on the Kotlin side because configureNative sends this value to the native instance. It
     * starts from the companion defaults: 2 frames, 3 frames, no resolution limit, and whole-text
     * matching.
     */
    private var recognizerConfig = NativeGenericTextRecognizerConfig(
            minimumNumberOfRequiredFramesWithEqualRecognitionResult = DEFAULT_MINIMUM_REQUIRED_FRAME_COUNT,
            maximumNumberOfAccumulatedFrames = DEFAULT_MAXIMUM_ACCUMULATED_FRAME_COUNT,
            ocrResolutionLimit = DEFAULT_OCR_RESOLUTION_LIMIT,
            matchSubstringForPattern = false
    )

    override fun ctor() = nativeCtor()

    private external fun nativeCtor(): Long

    override fun configureNative(nativeImplPtr: Long) {
        jniSetConfiguration(nativeImplPtr, recognizerConfig)
    }

    /**
     * nv21 must hold an NV21 frame of width*height*3/2 bytes. For example, 640x480 needs 460800
     * bytes. The native result may be null.
     */
    fun scanNv21(nv21: ByteArray, width: Int, height: Int, orientation: Int = 0, finderRect: Rect? = null) = runDisposing { impl ->
        jniScanNv21(impl, nv21, width, height, orientation, finderRect)
    }

    // impl could work on every call to scanNv21() over time.
    // cleanRecognitionQueue() will allow it to forget this old context.
    fun cleanRecognitionQueue() = runDisposing { impl ->
        jniCleanRecognitionQueue(impl)
    }

    fun setConfiguration(config: NativeGenericTextRecognizerConfig) {
        // Stored before the native call so that configureNative reapplies these settings rather
        // than the previous ones.
        this.recognizerConfig = config
        runDisposing { impl ->
            jniSetConfiguration(impl, config)
        }
    }

    override external fun dtor(impl: Long)

    private external fun jniScanNv21(
            impl: Long,
            input: ByteArray,
            width: Int,
            height: Int,
            orientation: Int,
            finderRect: Rect?
    ): NativeTextRecognitionResult?

    private external fun jniCleanRecognitionQueue(impl: Long)

    private external fun jniSetConfiguration(impl: Long, config: NativeGenericTextRecognizerConfig)
}
