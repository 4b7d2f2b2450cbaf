/*
 * Persists one nullable SeamSchema.SaltoKSMobileKey as JSON under a single SharedPreferences key,
 * acting as a Kotlin property delegate. Reads decode the stored text with jsonDefaults. Writes
 * notify onSet, then encode the value through the type's serializer and save it with apply.
 */
package co.minelor.common.utils

import android.content.SharedPreferences
import co.minelor.common.models.SeamSchema
import kotlinx.serialization.encodeToString
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class SaltoKsDeviceRegistrationDelegate(
    private val sharedPrefs: SharedPreferences,
    private val key: String,
    private val onSet: ((value: SeamSchema.SaltoKSMobileKey?) -> Unit)? = null
) : ReadWriteProperty<Any?, SeamSchema.SaltoKSMobileKey?> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): SeamSchema.SaltoKSMobileKey? {
        // Because jsonDefaults ignores unknown keys, stored JSON with extra fields still decodes.
        return sharedPrefs.getString(key, null)?.let { jsonDefaults.decodeFromString(it) }
    }

    override fun setValue(
        thisRef: Any?,
        property: KProperty<*>,
        value: SeamSchema.SaltoKSMobileKey?
    ) {
        onSet?.let { it(value) }

        val encodedValue: String? = jsonDefaults.encodeToString(value)
        if (encodedValue == null) sharedPrefs.edit().remove(key).apply()
        else sharedPrefs.edit().putString(key, encodedValue).apply()
    }
}
