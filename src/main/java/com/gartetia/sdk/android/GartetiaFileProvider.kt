package com.gartetia.sdk.android

import androidx.core.content.FileProvider

/**
 * Dedicated [FileProvider] subclass for the SDK.
 *
 * All provider behavior comes from [FileProvider].
 */
internal class GartetiaFileProvider : FileProvider()
