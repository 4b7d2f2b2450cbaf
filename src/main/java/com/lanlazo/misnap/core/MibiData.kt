/*
 * Keeps a process-wide list of capture sessions and turns it, with module and device details, into
 * a JSON string. bindSession makes the current session on its first call and returns that same
 * session afterwards. Events are added through the Session, and toJsonString writes whatever the
 * sessions hold at that moment.
 */
package com.lanlazo.misnap.core

import android.content.Context
import android.os.Build
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import java.util.UUID

/**
 * Usage data of the capture sessions (UXP events such as a missing native library), written into each
 * image's EXIF user comment.
 */
object MibiData {
    private val sessions = mutableListOf<SessionInfo>()
    private var current: Session? = null

    /** The current session, started on first use. */
    @JvmStatic
    @Synchronized
    fun bindSession(): Session =
        current ?: Session(SessionInfo(UUID.randomUUID().toString())).also {
            // The info joins the list once, when its session is made; events added to it later
            // still appear in the output.
            sessions += it.info
            current = it
        }

    @JvmStatic
    @Synchronized
    fun toJsonString(context: Context): String {
        // Builds name:version entries joined by commas; with only the core module listed, there is
        // no comma.
        val modules = listOf<ModuleInfo>(CoreModuleInfo()).joinToString(",") { "${it.name}:${it.version}" }
        // The list is copied, so the set of sessions being written cannot change during
        // serialization.
        return Json.encodeToString(
            MiSnapMibiData.serializer(),
            MiSnapMibiData(modules, DeviceInfo.of(context), sessions.toList())
        )
    }

    class Session internal constructor(internal val info: SessionInfo) {
        fun addUxpEvent(event: String) {
            // Takes the lock on the MibiData object, as isCurrentSession does, before changing the
            // event list.
            synchronized(MibiData) { info.uxpEvents += event }
        }

        /**
         * An identity check: true only while this object is the one bindSession stored.
         */
        fun isCurrentSession(): Boolean = synchronized(MibiData) { current === this }
    }

    /**
     * The Session and the session list share one uxpEvents list, so an event added through the
     * Session appears in the next toJsonString.
     */
    class SessionInfo(val id: String, val uxpEvents: MutableList<String> = mutableListOf())

    @Serializable
    data class DeviceInfo(val manufacturer: String, val model: String, val sdkInt: Int, val appId: String) {
        companion object {
            /**
             * Reads the build manufacturer, model and SDK level, and the app's package name.
             */
            fun of(context: Context) = DeviceInfo(Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT, context.packageName)
        }
    }

    /** Writes a session as {"id":..., "uxp":[...]}, a copy of its events taken when written. */
    object SessionInfoSerializer : KSerializer<SessionInfo> {
        @Serializable
        private class Surrogate(val id: String, val uxp: List<String>)

        /**
         * The surrogate's descriptor gives the encoded shape: just the id and uxp fields.
         */
        override val descriptor = Surrogate.serializer().descriptor

        override fun serialize(encoder: Encoder, value: SessionInfo) =
            encoder.encodeSerializableValue(Surrogate.serializer(), Surrogate(value.id, value.uxpEvents.toList()))

        /**
         * Reads the events into a mutable list, so a decoded session can still take more events.
         */
        override fun deserialize(decoder: Decoder): SessionInfo =
            decoder.decodeSerializableValue(Surrogate.serializer()).let { SessionInfo(it.id, it.uxp.toMutableList()) }
    }
}
