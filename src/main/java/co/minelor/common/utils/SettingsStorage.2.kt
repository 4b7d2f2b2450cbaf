package co.minelor.common.utils

import android.content.SharedPreferences
import kotlinx.serialization.encodeToString
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

private const val KEY_CST = "cst"
private const val KEY_CST_EXPIRY = "cst_expiry"
private const val KEY_DUMMY_FIRST_CHECK_FOR_UNLOCK_ERROR = "dummyFirstCheckForUnlockError"
private const val KEY_SALTO_KS_REGISTRATION = "saltoKSRegistration"
private const val KEY_SALTO_SPACE_REGISTRATION = "saltoSpaceRegistration"

/**
 * Builds a property delegate that keeps one value under one preferences key, as JSON by default. A
 * null read gives null.
 */
private inline fun <reified T> settingsStorage(
    key: String,
    sharedPrefs: SharedPreferences,
    noinline serialize: (T?) -> String? = { jsonDefaults.encodeToString(it) },
    noinline deserialize: (String?) -> T? = { it?.let { jsonDefaults.decodeFromString(it) } },
    noinline onSet: ((T?) -> Unit)? = null,
) = object : ReadWriteProperty<Any?, T?> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): T? =
        deserialize(sharedPrefs.getString(key, null))

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        // onSet sees the raw value before it is serialized or stored.
        onSet?.invoke(value)
        val serializedValue = serialize(value)
        // A null from serialize deletes the key instead of storing a string.
        if (serializedValue == null) {
            sharedPrefs.edit().remove(key).apply()
        } else {
            sharedPrefs.edit().putString(key, serializedValue).apply()
        }
    }
}
