package com.lanlazo.misnap.core

/** Name and version of one SDK module. */
interface ModuleInfo {
    val name: String
    val version: String
}
