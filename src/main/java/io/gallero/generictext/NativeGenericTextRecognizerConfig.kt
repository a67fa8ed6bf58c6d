package io.gallero.generictext

data class NativeGenericTextRecognizerConfig(
        /***
         * The minimum number of frames with the same or similar(if fuzzy search used) recognized text after which the
         * text is assumed to be successfully recognized.
         * A greater value should decrease the possibility of text recognition failure but also lead to a longer
         * processing time, which may be inconvenient for a user.
         */
        @JvmField val minimumNumberOfRequiredFramesWithEqualRecognitionResult: Int,
        /***
         * If no stable text is recognized within the number of frames defined by this property,
         * then recognition gracefully shuts down.
         */
        @JvmField val maximumNumberOfAccumulatedFrames: Int,
        /***
         * The maximum resolution of the frame which is sent to the engine for recognition.
         * The value of 0 means that no limit has been set.
         */
        @JvmField val ocrResolutionLimit: Int,
        /**
         * Whether the validation pattern may match only a substring of the recognized text.
         */
        @JvmField val matchSubstringForPattern: Boolean,
        /**
         * The list of allowed symbols.
         * Symbols that are not contained in this list are not allowed to be recognized.
         */
        @JvmField val allowedSymbols: String? = null,
        /**
         * The pattern used to validate the recognized text block, which is the result of the
         * recognition for one frame.
         * The validated text block is used by the gallero sdk for the comparison with the previous validated text
         * block based on strict comparison or on the fuzzy search.
         * If validation fails, the text block is declared as non-recognized.
         */
        @JvmField val validator: String? = null,
        /**
         * The delegate object, used to validate the recognized text block, which is the result of the recognition
         * for one frame.
         * The validated text block is used by the gallero sdk for the comparison with the previous validated text
         * block based on strict comparison or on the fuzzy search.
         * If validation fails, the text block is declared as non-recognized.
         */
        @JvmField val callback: NativeGenericTextValidationCallback? = null,
        /**
         * An object, which is invoked after the validator to clean the recognized text.
         * This clean text is used for comparison.
         */
        @JvmField val callbackCleaner: NativeGenericTextCleanerCallback? = null,
        /** The strategy for filtering raw OCR results; native code keeps its nativeId. */
        @JvmField val textFilterStrategy: NativeTextFilterStrategy = NativeTextFilterStrategy.Document
)
