package com.galvelio.modules.crashtester

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class BiltCrashTesterModule : Module() {
  /**
   * The only export is crashApp, which always throws and never returns a value.
   */
  override fun definition() =
    ModuleDefinition {
      Name("BiltCrashTesterModule")

      // Deliberately crashes the app with a NullPointerException
      Function<Any>("crashApp") { null!! }
    }
}
