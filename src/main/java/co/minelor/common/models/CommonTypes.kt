package co.minelor.common.models

typealias RequestId = String

typealias InstallationId = String

/**
 * Marks phone-native API members whose form may still change; callers opt in to use them.
 */
@RequiresOptIn
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR, AnnotationTarget.PROPERTY)
annotation class ExperimentalSeamPhoneNativeApi
