/*
 * Marker for files and classes, kept in source only, absent at runtime.
 */
package co.minelor.common.annotations

@Target(AnnotationTarget.FILE, AnnotationTarget.CLASS)
@Retention(AnnotationRetention.SOURCE)
annotation class PublicApi
