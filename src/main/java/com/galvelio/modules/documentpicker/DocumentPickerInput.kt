/*
 * Empty serializable input passed when launching the document picker contract.
 */
package com.galvelio.modules.documentpicker

import java.io.Serializable

data class DocumentPickerInput(val placeholder: Unit = Unit) : Serializable
