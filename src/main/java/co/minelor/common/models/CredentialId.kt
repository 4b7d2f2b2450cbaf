/*
 * Alias for String: readable, but any string passes as a credential id.
 */
package co.minelor.common.models

typealias CredentialId = String
