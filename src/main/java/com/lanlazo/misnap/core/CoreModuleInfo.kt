/*
 * Reports the core module's name and version through ModuleInfo.
 */
package com.lanlazo.misnap.core

class CoreModuleInfo : ModuleInfo {
    override val name: String = "core"
    override val version: String = "5.11.0"
}
