/*
 * Delegate that persists a nullable list of strings in SharedPreferences as a JSON array, so
 * ["a","b"] is stored as that text. Reading a missing key returns null. Writing calls onSet first,
 * then encodes the list and saves it with apply.
 */
package co.minelor.common.utils

import android.content.SharedPreferences
import kotlinx.serialization.encodeToString
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class ProviderListDelegate(
    private val sharedPrefs: SharedPreferences,
    private val key: String,
    private val onSet: ((value: List<String>?) -> Unit)? = null
) : ReadWriteProperty<Any?, List<String>?> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): List<String>? {
        return sharedPrefs.getString(key, null)?.let {
            // Text that is not a JSON array of strings makes decodeFromString throw instead of
            // returning null.
            jsonDefaults.decodeFromString(it)
        }
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: List<String>?) {
        onSet?.let { it(value) }

        val encodedValue: String? = jsonDefaults.encodeToString(value)
        if (encodedValue == null) sharedPrefs.edit().remove(key).apply()
        else sharedPrefs.edit().putString(key, encodedValue).apply()
    }
}
