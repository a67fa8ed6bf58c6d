/*
 * Checks the native generic text recognizer against synthetic NV21 frames whose luma bytes are
 * character codes. Each test scans frames and checks the raw string, confidences, boxes and
 * validation flag. Results depend on earlier calls on the same recognizer, so call order within a
 * test matters.
 */
package io.gallero.generictext

import android.graphics.Rect
import io.gallero.generictext.NativeTextFilterStrategy.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A 32x8 NV21 frame (8x32 by columns) that holds each character as 2 pixels of its code. */
private fun frame(text: String, columns: Boolean = false) = ByteArray(384) {
    // p is the column, or the row when columns is true. Each 3-pixel cell keeps p%3==0 at 255, so
    // "AB" puts 65 at 1-2 and 66 at 4-5. Bytes from 256 up are chroma.
    val p = if (columns) it / 8 else it % 32
    (if (it < 256 && p % 3 > 0 && p / 3 < text.length) text[p / 3].code else 255).toByte()
}

@RunWith(RobolectricTestRunner::class)
class NativeGenericTextRecognizerTest {

    private val recognizer = NativeGenericTextRecognizer()

    private val one = NativeGenericTextRecognizerConfig(1, 1, 0, false)

    /**
     * The config is applied only when given, so an earlier setting stays in force.
     */
    private fun scan(text: String, config: NativeGenericTextRecognizerConfig? = null) =
            recognizer.run { config?.let { setConfiguration(it) }; scanNv21(frame(text), 32, 8) }

    @Test
    fun textIsRecognizedInTheMinimumNumberOfEqualFrames() {
        // Byte 129 is row 4, column 1, changed from 'A' to 'B'. The expected AB confidence is
        // 0.75.
        val nv21 = frame("AB C").also { it[129] = 66 }
        // The first frame gives null and the identical second frame gives the result.
        assertNull(recognizer.scanNv21(nv21, 32, 8))
        val result = recognizer.scanNv21(nv21, 32, 8)!!
        assertEquals(listOf("AB C", 0.875, true), listOf(result.rawString, result.confidenceValue, result.validationSuccessful))
        assertEquals(listOf(NativeTextWordBox("AB", 0.75, Rect(1, 0, 6, 8)), NativeTextWordBox("C", 1.0, Rect(10, 0, 12, 8))),
                result.listOfWords)
    }

    @Test
    fun finderRectOrientationAndFiltersShapeTheText() {
        recognizer.setConfiguration(one)
        // The expected Y box spans x 2 to 6, from the finder rect, and rows 4 to 6, where Y is
        // written.
        val up = recognizer.scanNv21(frame("XY", true), 8, 32, 270, Rect(2, -5, 6, 99))!!
        assertEquals(NativeTextCharacterBox('Y', 1.0, Rect(2, 4, 6, 6)), up.listOfCharacters[0])
        val lcd = one.copy(textFilterStrategy = LcdDotMatrixDisplay)
        val configs = listOf(one.copy(textFilterStrategy = LicensePlateML), lcd, lcd.copy(allowedSymbols = "A1"))
        assertEquals(listOf("A1 ", "1.- ", "1"), configs.map { scan("Ab1.- ", it)!!.rawString })
    }

    @Test
    fun validatorCallbackAndCleanerDecideTheOutcome() {
        val callback = object : NativeGenericTextValidationCallback {
            override fun validate(string: String) = string.length < 3
        }
        val configs = listOf(one.copy(validator = "[A-Z]+"), one.copy(validator = "[A-Z]", matchSubstringForPattern = true),
                one.copy(callback = callback))
        // Full match fails on AB12, substring match passes, and the callback rejects length 4.
        assertEquals(listOf(false, true, false), configs.map { scan("AB12", it)!!.validationSuccessful })
        assertThrows(IllegalArgumentException::class.java) { recognizer.setConfiguration(one.copy(validator = "[A-")) }
        recognizer.setConfiguration(one.copy(2, 3, callbackCleaner = object : NativeGenericTextCleanerCallback {
            override fun process(rawText: String) = rawText.uppercase()
        }))
        // The cleaner uppercases, yet the expected raw string stays "aB".
        assertEquals(listOf(null, "aB"), listOf("ab", "aB").map { scan(it)?.rawString })
    }

    @Test
    fun queueEndsAtTheMaximumIsCleanedAndOutlivesDispose() {
        assertEquals(listOf(null, null, false), listOf("A", "B", "").map { scan(it)?.validationSuccessful })
        // Cleaning the queue after each scan keeps two equal frames from giving a result.
        assertEquals(listOf(null, null), listOf("A", "A").map { scan(it).also { recognizer.cleanRecognitionQueue() } })
        recognizer.setConfiguration(one.copy(validator = "B"))
        recognizer.dispose()
        // The validator set before dispose still rejects "A".
        assertFalse(scan("A")!!.validationSuccessful)
    }
}
