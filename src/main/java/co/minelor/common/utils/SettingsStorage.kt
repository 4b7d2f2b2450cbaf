/*
 * Gives SDK code its persisted settings. Each subsystem gets its own private SharedPreferences
 * file, and each setting is exposed as a ReadWriteProperty delegate bound to one file and key. The
 * delegates are built once, when SettingsStorage is constructed, and capture their preferences
 * object then. Three of them share the mobile_controller file under different keys. Callers use
 * them with Kotlin's "by" syntax.
 */
package co.minelor.common.utils

import android.content.Context
import android.content.SharedPreferences
import co.minelor.common.models.SeamSchema
import kotlinx.serialization.encodeToString
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SettingsStorage(
    private val context: Context
) {

    /**
     * Names are prefixed, so "salto_ks" opens the private file "co.minelor.sdk.salto_ks".
     */
    private fun getSharedPreferences(name: String): SharedPreferences {
        // Android returns the same SharedPreferences instance for the same name within a process,
        // so repeated calls to these getters are cheap.
        return context.getSharedPreferences("co.minelor.sdk.$name", Context.MODE_PRIVATE)
    }

    private val saltoKSStorage: SharedPreferences
        get() = getSharedPreferences("salto_ks")

    private val dummyStorage: SharedPreferences
        get() = getSharedPreferences("dummy")

    val mobileControllerAndroidStorage: SharedPreferences
        get() = getSharedPreferences("mobile_controller")

    val fakeSaltoSpaceStorage: SharedPreferences
        get() = getSharedPreferences("salto_space.fake")

    /**
     * The delegates are built during construction, so context must already be usable when
     * SettingsStorage is created.
     */
    val cstHashStorage: ReadWriteProperty<Any?, String?> =
        CstHashDelegate(mobileControllerAndroidStorage, KEY_CST)

    val cstExpiryDateStorage: ReadWriteProperty<Any?, String?> =
        CstExpiryDateDelegate(mobileControllerAndroidStorage, KEY_CST_EXPIRY)

    val providerListStorage: ReadWriteProperty<Any?, List<String>?> =
        ProviderListDelegate(mobileControllerAndroidStorage, "providerList")

    val saltoSpaceRegistrationStore: ReadWriteProperty<Any?, SeamSchema.SaltoSpaceRegistration?> =
        SaltoSpaceRegistrationDelegate(fakeSaltoSpaceStorage, KEY_SALTO_SPACE_REGISTRATION)

    val saltoKsDeviceRegistrationStorage: ReadWriteProperty<Any?, SeamSchema.SaltoKSMobileKey?> =
        SaltoKsDeviceRegistrationDelegate(saltoKSStorage, KEY_SALTO_KS_REGISTRATION)

    val dummyFirstCheckForUnlockErrorStorage: ReadWriteProperty<Any?, Long?> =
        DummyFirstCheckForUnlockErrorDelegate(dummyStorage, KEY_DUMMY_FIRST_CHECK_FOR_UNLOCK_ERROR)
}

/**
 * Keys only need to be unique within one preferences file. cst, cst_expiry and providerList all
 * share mobile_controller.
 */
private const val KEY_CST = "cst"
private const val KEY_CST_EXPIRY = "cst_expiry"
private const val KEY_DUMMY_FIRST_CHECK_FOR_UNLOCK_ERROR = "dummyFirstCheckForUnlockError"
private const val KEY_SALTO_KS_REGISTRATION = "saltoKSRegistration"
private const val KEY_SALTO_SPACE_REGISTRATION = "saltoSpaceRegistration"

/**
 * Generic factory for the same get and set pattern as the delegate classes. Callers can plug in
 * their own conversion; by default it uses jsonDefaults in both directions. A null string from
 * storage becomes a null value.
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
        // onSet sees the raw value before it is serialized, just as in the dedicated delegate
        // classes.
        onSet?.invoke(value)
        val serializedValue = serialize(value)
        // A serializer that returns null clears the key, so the next read passes null to
        // deserialize.
        if (serializedValue == null) {
            sharedPrefs.edit().remove(key).apply()
        } else {
            sharedPrefs.edit().putString(key, serializedValue).apply()
        }
    }
}
