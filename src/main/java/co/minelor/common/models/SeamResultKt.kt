/*
 * Shorthand for wrapping a value as a success or an error as a failure.
 */
package co.minelor.common.models

internal fun <T> T.asSeamSuccess(): SeamSuccess<T> = SeamSuccess(this)

internal fun <T> SeamInternalError.asSeamFailure(): SeamFailure<T> = SeamFailure(this)
