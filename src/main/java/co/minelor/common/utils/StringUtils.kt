/*
 * Hashes a string with SHA-256 and keeps the first ten lowercase hex characters of the digest;
 * null input gives null.
 */
package co.minelor.common.utils

import java.security.MessageDigest

fun getDataHash(data: String?): String? {
    if (data == null) return null
    return MessageDigest.getInstance("SHA-256")
        .digest(data.toByteArray())
        .joinToString("") { "%02x".format(it) }
        .take(FIRST_10_CHARS)
}

private const val FIRST_10_CHARS = 10
