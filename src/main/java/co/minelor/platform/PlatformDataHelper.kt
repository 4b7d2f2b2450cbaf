/*
 * Provides an installation identifier: a random UUID kept in private shared preferences, reused on
 * later runs, and joined with the app's package name, as in "<uuid>-<package name>".
 */
package co.minelor.platform

import android.content.Context
import java.util.UUID

internal class PlatformDataHelper(private val context: Context) {
    val installationUUID = generateInstallationUUID()

    val installationId: String get() = "${installationUUID}-${context.packageName}"

    private fun generateInstallationUUID(): String {
        val prefs = context.getSharedPreferences("android_installation", Context.MODE_PRIVATE)

        val id = prefs.getString("installation_uuid", null)
            ?: UUID.randomUUID().toString()

        // Writes the value back even when it was just read, which leaves an already stored ID
        // unchanged.
        prefs.edit().putString("installation_uuid", id).apply()

        return id
    }
}
