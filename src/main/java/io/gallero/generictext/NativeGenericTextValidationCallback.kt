/*
 * Interface that decides whether a recognized text string passes validation, returning true if so.
 */
package io.gallero.generictext

interface NativeGenericTextValidationCallback {
    fun validate(string: String): Boolean
}
