/*
 * Holds what jniScanNv21 returns for one frame: the raw text, its confidence, whether validation
 * passed, and the character and word boxes.
 */
package io.gallero.generictext

data class NativeTextRecognitionResult(
        val rawString: String,
        val confidenceValue: Double,
        val validationSuccessful: Boolean,
        val listOfCharacters: List<NativeTextCharacterBox>,
        val listOfWords: List<NativeTextWordBox>
)
