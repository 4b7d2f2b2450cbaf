/*
 * Delegated property backed by a single SharedPreferences key that holds a nullable
 * SeamSchema.SaltoSpaceRegistration as JSON. getValue returns null for a missing key and otherwise
 * decodes the text. setValue runs onSet before encoding and saving the value asynchronously.
 */
package co.minelor.common.utils

import android.content.SharedPreferences
import co.minelor.common.models.SeamSchema
import kotlinx.serialization.encodeToString
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class SaltoSpaceRegistrationDelegate(
    private val sharedPrefs: SharedPreferences,
    private val key: String,
    private val onSet: ((value: SeamSchema.SaltoSpaceRegistration?) -> Unit)? = null
) : ReadWriteProperty<Any?, SeamSchema.SaltoSpaceRegistration?> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): SeamSchema.SaltoSpaceRegistration? {
        return sharedPrefs.getString(key, null)?.let { jsonDefaults.decodeFromString(it) }
    }

    override fun setValue(
        thisRef: Any?,
        property: KProperty<*>,
        value: SeamSchema.SaltoSpaceRegistration?
    ) {
        // Listeners are called even when the value equals what is already stored.
        onSet?.let { it(value) }

        val encodedValue: String? = jsonDefaults.encodeToString(value)
        if (encodedValue == null) sharedPrefs.edit().remove(key).apply()
        else sharedPrefs.edit().putString(key, encodedValue).apply()
    }
}
