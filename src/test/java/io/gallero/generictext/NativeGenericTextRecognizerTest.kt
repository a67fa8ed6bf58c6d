package io.gallero.generictext

import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NativeGenericTextRecognizerTest {

    private fun config(validator: String? = null) = NativeGenericTextRecognizerConfig(
            minimumNumberOfRequiredFramesWithEqualRecognitionResult = 1,
            maximumNumberOfAccumulatedFrames = 3,
            ocrResolutionLimit = 0,
            matchSubstringForPattern = false,
            validator = validator
    )

    @Test
    fun recognizerIsConfiguredCleanedDisposedAndUsedAgain() {
        val recognizer = NativeGenericTextRecognizer()
        recognizer.setConfiguration(config("[A-Z]+"))
        recognizer.cleanRecognitionQueue()
        recognizer.dispose()
        recognizer.dispose()
        recognizer.cleanRecognitionQueue()
        recognizer.dispose()
    }

    @Test
    fun validatorThatDoesNotCompileThrows() {
        val recognizer = NativeGenericTextRecognizer()
        assertThrows(IllegalArgumentException::class.java) { recognizer.setConfiguration(config("[A-")) }
    }
}
