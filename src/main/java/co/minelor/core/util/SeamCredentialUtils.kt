package co.minelor.core.util

import co.minelor.core.api.SeamCredential
import co.minelor.core.sdkerrors.SeamCredentialError

/**
 * Helper function to compare two lists of [SeamCredential].
 *
 * @param credentialList1 the first list to compare.
 * @param credentialList2 the second list to compare.
 */
fun areCredentialListsEqual(credentialList1: List<SeamCredential>, credentialList2: List<SeamCredential>): Boolean {
    // Sorting by id makes the result ignore list order, so [a, b] equals [b, a].
    val sortedCredentialList1 = credentialList1.sortedBy { it.id }
    val sortedCredentialList2 = credentialList2.sortedBy { it.id }
    // This size check is needed because zip stops at the shorter list and would otherwise ignore
    // extra credentials.
    if ((sortedCredentialList1.size == sortedCredentialList2.size)) {
        sortedCredentialList1.zip(sortedCredentialList2).forEach {
            if (!areCredentialsEqual(it.first, it.second)) {
                return false
            }
        }
        return true
    } else {
        return false
    }
}

/**
 * Compares the values of two [SeamCredential]'s.
 *
 * @param credential1 the first [SeamCredential].
 * @param credential2 the second [SeamCredential].
 */
private fun areCredentialsEqual(credential1: SeamCredential, credential2: SeamCredential): Boolean {
    return credential1.id == credential2.id &&
            credential1.supportedUnlockProximities == credential2.supportedUnlockProximities &&
            credential1.name == credential2.name &&
            credential1.location == credential2.location &&
            credential1.cardNumber == credential2.cardNumber &&
            credential1.code == credential2.code &&
            credential1.expiry == credential2.expiry &&
            areCredentialErrorListEqual(credential1.errors, credential2.errors) &&
            credential1.isManaged == credential2.isManaged &&
            credential1.providerName == credential2.providerName
}

/**
 * Compares two lists of [SeamCredentialError]'s.
 *
 * @param errorList1 the first list of [SeamCredentialError]'s.
 * @param errorList2 the second list of [SeamCredentialError]'s.
 */
private fun areCredentialErrorListEqual(errorList1: List<SeamCredentialError>, errorList2: List<SeamCredentialError>): Boolean {
    // Errors are compared by size and then by their set of classes, ignoring contents. For example
    // [A, A, B] equals [A, B, B]: both have size 3 and the classes {A, B}.
    return if (errorList1.size == errorList2.size) {
        val uniqueErrors1 = errorList1.map { it::class }.toSet()
        val uniqueErrors2 = errorList2.map { it::class }.toSet()
        uniqueErrors1 == uniqueErrors2
    } else {
        false
    }
}
