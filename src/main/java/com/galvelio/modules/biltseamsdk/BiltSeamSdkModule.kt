/*
 * Registers an Expo native module exposed to JavaScript as SeamSdk, with no functions.
 */
package com.galvelio.modules.biltseamsdk

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class BiltSeamSdkModule : Module() {
  override fun definition() =
      ModuleDefinition {
        Name("SeamSdk")
      }
}
