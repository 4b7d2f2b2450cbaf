/*
 * Stores a nullable String as JSON text under one SharedPreferences key and serves it as a
 * delegated property. getValue returns null when the key is absent; otherwise it decodes the text.
 * setValue notifies onSet, then encodes and saves asynchronously.
 */
package co.minelor.common.utils

import android.content.SharedPreferences
import kotlinx.serialization.encodeToString
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class CstHashDelegate(
    private val sharedPrefs: SharedPreferences,
    private val key: String,
    private val onSet: ((value: String?) -> Unit)? = null
) : ReadWriteProperty<Any?, String?> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): String? {
        return sharedPrefs.getString(key, null)?.let {
            // The stored form is a JSON string literal, so stored text "\"ab\"" reads back as ab.
            jsonDefaults.decodeFromString(it)
        }
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
        onSet?.let { it(value) }

        val encodedValue: String? = jsonDefaults.encodeToString(value)
        if (encodedValue == null) sharedPrefs.edit().remove(key).apply()
        else sharedPrefs.edit().putString(key, encodedValue).apply()
    }
}
