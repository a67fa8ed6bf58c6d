package io.gallero.generictext

/**
 * Specifies the strategy for filtering raw OCR results.
 */
enum class NativeTextFilterStrategy(val nativeId: Int) {
    /**
     * These ids reach native code through textFilterStrategy, so keep them stable.
     */
    Document(0), LicensePlateClassic(1), LicensePlateML(2), LcdDotMatrixDisplay(3)
}
