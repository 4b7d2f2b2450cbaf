/*
 * Property delegate for a nullable Long, kept as plain decimal text rather than JSON under one
 * SharedPreferences key. A write notifies onSet, then saves the value or removes the key when the
 * value is null.
 */
package co.minelor.common.utils

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class DummyFirstCheckForUnlockErrorDelegate(
    private val sharedPrefs: SharedPreferences,
    private val key: String,
    private val onSet: ((value: Long?) -> Unit)? = null
) : ReadWriteProperty<Any?, Long?> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): Long? {
        // Absent or non-numeric text such as "12x" reads as null.
        return sharedPrefs.getString(key, null)?.toLongOrNull()
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Long?) {
        onSet?.let { it(value) }

        val encodedValue = value?.toString()
        if (encodedValue == null) sharedPrefs.edit().remove(key).apply()
        else sharedPrefs.edit().putString(key, encodedValue).apply()
    }
}
