/*
 * Builds the list of integration providers whose configuration classes exist at runtime. Each
 * known class name is probed in a fixed order. A class that is present is instantiated and added,
 * and a class that is missing is only logged. Two of the configurations are built with ordinary
 * constructors, because they are imported here. The others are built by reflection through their
 * no-argument constructor, so a build without those classes still runs. Callers search the
 * returned list by configuration type, so the first match in this order is the one they use.
 */
package co.minelor.core.sdk

import co.minelor.analytics.logger.SeamLogger
import co.minelor.integrations.common.ISeamIntegrationProvider
import co.minelor.integrations.dummy.SeamIntegrationDummyConfiguration
import co.minelor.integrations.saltospace.SeamIntegrationSaltoSpaceConfiguration

internal val logger = SeamLogger("Seam Core")

/**
 * The list is rebuilt on every call, and every call creates new provider instances.
 */
internal fun getSeamAvailableIntegrations(): List<ISeamIntegrationProvider> = buildList {
    if (isClassInClasspath("co.minelor.integrations.assaabloy.abloy.SeamIntegrationAssaAbloyConfiguration")) {
        add(loadIntegrationProvider("co.minelor.integrations.assaabloy.abloy.SeamIntegrationAssaAbloyConfiguration"))
    } else {
        logger.info("SeamIntegrationAssaAbloyConfiguration not found")
    }
    if (isClassInClasspath("co.minelor.integrations.latch.SeamIntegrationLatchConfiguration")) {
        add(loadIntegrationProvider("co.minelor.integrations.latch.SeamIntegrationLatchConfiguration"))
    } else {
        logger.info("SeamIntegrationLatchConfiguration not found")
    }
    if (isClassInClasspath("co.minelor.integrations.saltoks.SeamIntegrationSaltoKSConfiguration")) {
        add(loadIntegrationProvider("co.minelor.integrations.saltoks.SeamIntegrationSaltoKSConfiguration"))
    } else {
        logger.info("SeamIntegrationSaltoKSConfiguration not found")
    }
    // The class is probed first even though it is imported here, so both direct-construction
    // branches follow the same present-or-absent logging pattern.
    if (isClassInClasspath("co.minelor.integrations.saltospace.SeamIntegrationSaltoSpaceConfiguration")) {
        add(SeamIntegrationSaltoSpaceConfiguration())
    } else {
        logger.info("SeamIntegrationSaltoSpaceConfiguration not found")
    }
    if (isClassInClasspath("co.minelor.integrations.legic.SeamIntegrationLegicConfiguration")) {
        add(loadIntegrationProvider("co.minelor.integrations.legic.SeamIntegrationLegicConfiguration"))
    } else {
        logger.info("SeamIntegrationLegicConfiguration not found")
    }

    if (isClassInClasspath("co.minelor.integrations.dummy.SeamIntegrationDummyConfiguration")) {
        add(SeamIntegrationDummyConfiguration())
    } else {
        logger.info("SeamIntegrationDummyConfiguration not found")
    }
}

/**
 * Builds a configuration that this build may not hold, by its class name.
 */
private fun loadIntegrationProvider(className: String): ISeamIntegrationProvider =
    Class.forName(className).getDeclaredConstructor().newInstance() as ISeamIntegrationProvider

/**
 * LinkageError is caught too, so a class that is found but cannot be linked or initialized counts
 * as absent instead of crashing the listing.
 */
private fun isClassInClasspath(className: String): Boolean = try {
    // With one argument, Class.forName also initializes the class, so any static initialization
    // runs during this probe.
    Class.forName(className)
    true
} catch (e: ClassNotFoundException) {
    false
} catch (e: LinkageError) {
    false
}
