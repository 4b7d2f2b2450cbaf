package co.minelor.common.utils

import android.content.Context
import android.content.SharedPreferences
import co.minelor.common.models.SeamSchema
import kotlin.properties.ReadWriteProperty

class SettingsStorage(
    private val context: Context
) {

    /**
     * Names are prefixed, so "salto_ks" opens the private file "co.minelor.sdk.salto_ks".
     */
    private fun getSharedPreferences(name: String): SharedPreferences {
        return context.getSharedPreferences("co.minelor.sdk.$name", Context.MODE_PRIVATE)
    }

    /**
     * Each access looks the preferences up again rather than caching the instance.
     */
    private val saltoKSStorage: SharedPreferences
        get() = getSharedPreferences("salto_ks")

    private val dummyStorage: SharedPreferences
        get() = getSharedPreferences("dummy")

    val mobileControllerAndroidStorage: SharedPreferences
        get() = getSharedPreferences("mobile_controller")

    val fakeSaltoSpaceStorage: SharedPreferences
        get() = getSharedPreferences("salto_space.fake")

    /**
     * The cst hash, cst expiry and provider list delegates all share the one "mobile_controller"
     * file under distinct keys.
     */
    val cstHashStorage: ReadWriteProperty<Any?, String?> =
        CstHashDelegate(mobileControllerAndroidStorage, "cst")

    val cstExpiryDateStorage: ReadWriteProperty<Any?, String?> =
        CstExpiryDateDelegate(mobileControllerAndroidStorage, "cst_expiry")

    val providerListStorage: ReadWriteProperty<Any?, List<String>?> =
        ProviderListDelegate(mobileControllerAndroidStorage, "providerList")

    /**
     * The Salto Space registration lives in the "salto_space.fake" file, apart from the Salto KS
     * one.
     */
    val saltoSpaceRegistrationStore: ReadWriteProperty<Any?, SeamSchema.SaltoSpaceRegistration?> =
        SaltoSpaceRegistrationDelegate(fakeSaltoSpaceStorage, "saltoSpaceRegistration")

    val saltoKsDeviceRegistrationStorage: ReadWriteProperty<Any?, SeamSchema.SaltoKSMobileKey?> =
        SaltoKsDeviceRegistrationDelegate(saltoKSStorage, "saltoKSRegistration")

    val dummyFirstCheckForUnlockErrorStorage: ReadWriteProperty<Any?, Long?> =
        DummyFirstCheckForUnlockErrorDelegate(dummyStorage, "dummyFirstCheckForUnlockError")
}
