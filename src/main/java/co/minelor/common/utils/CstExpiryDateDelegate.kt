/*
 * Property delegate that keeps one nullable String as JSON text under a fixed SharedPreferences
 * key. Reads decode that text with jsonDefaults. Writes call onSet first, then encode the value
 * and save it with apply, which returns before the disk write is done.
 */
package co.minelor.common.utils

import android.content.SharedPreferences
import kotlinx.serialization.encodeToString
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class CstExpiryDateDelegate(
    private val sharedPrefs: SharedPreferences,
    private val key: String,
    private val onSet: ((value: String?) -> Unit)? = null
) : ReadWriteProperty<Any?, String?> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): String? {
        return sharedPrefs.getString(key, null)?.let {
            jsonDefaults.decodeFromString(it)
        }
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
        // The callback runs before the write, so while it runs, storage still holds the old value.
        onSet?.let { it(value) }

        val encodedValue: String? = jsonDefaults.encodeToString(value)
        if (encodedValue == null) sharedPrefs.edit().remove(key).apply()
        else sharedPrefs.edit().putString(key, encodedValue).apply()
    }
}
