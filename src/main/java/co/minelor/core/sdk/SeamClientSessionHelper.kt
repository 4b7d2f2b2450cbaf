/*
 * Decides whether the client session is still valid by comparing a stored cst expiry timestamp
 * with the current time. A stored expiry is used when one exists. Otherwise the expiry is fetched
 * once from SeamApi, which needs the device to be online, and is stored for later checks.
 * clearCstExpiry removes the stored value, so the next check goes back to the API. A timestamp
 * that cannot be parsed is treated as expired.
 */
package co.minelor.core.sdk

import co.minelor.api.SeamApi
import co.minelor.common.models.IDeviceInfo
import co.minelor.common.models.InternalPhoneNativeHttpError
import co.minelor.common.models.SeamFailure
import co.minelor.common.models.SeamSuccess
import co.minelor.common.utils.SettingsStorage
import co.minelor.core.sdkerrors.SeamError
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class SeamClientSessionHelper(
    val deviceInfo: IDeviceInfo,
    settingsStorage: SettingsStorage
) {

    private val simpleDateFormatter = SimpleDateFormat(DATE_PATTERN, Locale.US)
    private val simpleDateFormatterFallback = SimpleDateFormat(DATE_PATTERN_FALLBACK, Locale.US)

    /**
     * Reads and writes go through settingsStorage.cstExpiryDateStorage, and null means that no
     * expiry is stored.
     */
    var cstExpiry: String? by settingsStorage.cstExpiryDateStorage

    @Throws(SeamError.InternetConnectionRequired::class, SeamError.Unknown::class)
    suspend fun isCstValid(): Boolean {

        var cstValid = false

        val seamApi = SeamApi.getInstance()
        // The network is only used when nothing is stored yet.
        val cstExpiryToCheck = cstExpiry ?: run {
            // If no expiry is stored and the device is offline, the check throws instead of
            // returning false.
            if (!deviceInfo.isOnline) {
                throw SeamError.InternetConnectionRequired()
            }

            when (val apiResponse = seamApi.getClientSessions()) {
                is SeamFailure -> {
                    // Only InternalPhoneNativeHttpError becomes an exception. Any other failure
                    // yields a null expiry, so the method returns false.
                    if (apiResponse.error is InternalPhoneNativeHttpError) {
                        throw SeamError.Unknown()
                    } else {
                        null
                    }
                }

                is SeamSuccess -> {
                    // apply stores the fetched string and also returns it, so the same value is
                    // both saved and checked.
                    apiResponse.data.clientSession.expiresAt.apply {
                        cstExpiry = this
                    }
                }
            }
        }

        // A null expiry leaves cstValid false.
        cstExpiryToCheck?.let { expiryDate ->
            cstValid = !isCstExpired(expiryDate)
        }

        return cstValid
    }

    fun clearCstExpiry() {
        cstExpiry = null
    }

    /**
     * Tries the pattern with milliseconds first and then the one without. For example,
     * "2018-09-02T20:29:34Z" fails the first pattern and is parsed by the fallback. An expiry
     * exactly equal to the current time counts as expired.
     */
    private fun isCstExpired(cstExpiryDate: String): Boolean {
        var cstExpired = false

        var expTime: Long? = null
        try {
            // The try expression's value, either the parsed Date or the fallback result, is what
            // the following let receives.
            simpleDateFormatter.parse(cstExpiryDate)
        } catch (e: ParseException) {
            parseExpiryDateFallback(cstExpiryDate)
        }?.let {
            // Milliseconds left until expiry; zero or a negative value means it has expired.
            expTime = it.time - Date().time
            cstExpired = (expTime ?: 0L) <= 0L
        }
        // expTime stays null only when both patterns fail to parse the string.
        if (expTime == null) { // Couldn't parse expiry date
            cstExpired = true // Treat it as expired
        }
        return cstExpired
    }

    // Parses dates stored without milliseconds.
    private fun parseExpiryDateFallback(cstExpiryDate: String): Date? = try {
        simpleDateFormatterFallback.parse(cstExpiryDate)
    } catch (e: ParseException) {
        null
    }

    companion object {
        private const val DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSX" // 2018-09-02T20:29:34.516Z
        private const val DATE_PATTERN_FALLBACK = "yyyy-MM-dd'T'HH:mm:ssX" // 2018-09-02T20:29:34Z
    }
}
