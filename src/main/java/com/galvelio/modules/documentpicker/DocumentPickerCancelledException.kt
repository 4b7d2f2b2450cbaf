/*
 * Thrown when the document picker returns no result, treated as cancellation.
 */
package com.galvelio.modules.documentpicker

class DocumentPickerCancelledException : Exception("User cancelled document picker")
