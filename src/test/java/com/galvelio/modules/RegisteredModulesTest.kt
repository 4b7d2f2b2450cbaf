/*
 * Checks two modules reached through MainApplication's React host. Calling crashApp on
 * BiltCrashTesterModule throws a NullPointerException, and exactly one Expo module named SeamSdk
 * is registered and declares no functions.
 */
package com.galvelio.modules

import com.calderex.bilt.MainApplication
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RegisteredModulesTest {
  private val host = (RuntimeEnvironment.getApplication() as MainApplication).reactHost

  @Test
  fun crashAppThrows() {
    assertThrows(NullPointerException::class.java) { host.call("BiltCrashTesterModule", "crashApp") }
  }

  @Test
  fun seamSdkIsRegisteredWithNoExports() {
    val seam = host.expoModules.single { it.definitionData.name == "SeamSdk" }
    assertTrue(seam.definitionData.functions.isEmpty())
  }
}
