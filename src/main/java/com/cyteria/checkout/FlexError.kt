package com.cyteria.checkout

/** Errors the SDK throws to its caller. */
sealed class FlexError(message: String) : Exception(message) {
    class MissingClientId : FlexError("Flex requires a non-blank clientId.")
}
