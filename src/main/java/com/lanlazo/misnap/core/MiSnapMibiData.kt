/*
 * Bundles a MibiData string with device and session info into one serializable record.
 */
package com.lanlazo.misnap.core

import kotlinx.serialization.Serializable

/**
 * Each list element is serialized through MibiData.SessionInfoSerializer.
 */
@Serializable
data class MiSnapMibiData(val mibiData: String, val deviceInfo: MibiData.DeviceInfo, val sessionInfo: List<@Serializable(with = MibiData.SessionInfoSerializer::class) MibiData.SessionInfo>)
