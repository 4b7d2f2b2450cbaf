/*
 * Tests SlowInternetConfig.parse, which turns a JSON config, a locale, a platform and an SDK
 * version into a timeout, an enabled flag and translated texts, and also tests compareVersions.
 */
package com.elsania.knot.utilities

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SlowInternetConfigTest {
    private val json = """{"default":{"enabled":true,"timeout_ms":8000},"overrides":[
        {"platform":"ios","enabled":false},
        {"platform":"ANDROID","sdk_version_min":"2.3","sdk_version_max":"2.4.0","timeout_ms":500},
        {"platform":"android","enabled":false,"timeout_ms":60000}],
        "translations":{"en":{"title":"Slow","description":""},"pt":{"title":"Lento","description":"Espere"}}}"""

    private fun timeoutAndEnabled(platform: String?, sdk: String?) =
        SlowInternetConfig.parse(json, "en", platform, sdk).let { it.timeoutMs to it.enabled }

    @Test
    fun firstMatchingOverrideWinsAndIsClamped() {
        // ANDROID matches android regardless of case, and 2.4.0-beta counts as 2.4.0, inside the
        // inclusive 2.3 to 2.4.0 range. So the first android override applies: its 500 ms is
        // raised to 1000, and enabled keeps the default true.
        assertEquals(1000L to true, timeoutAndEnabled("android", "2.4.0-beta"))
        assertEquals(1000L to true, timeoutAndEnabled("android", "2.3"))
        // 2.10 is above 2.4.0 and a null SDK cannot meet a range, so both fall to the last
        // override, whose 60000 ms is cut to 30000.
        assertEquals(30000L to false, timeoutAndEnabled("android", "2.10"))
        assertEquals(30000L to false, timeoutAndEnabled("android", null))
        // With no platform, no override matches and the default 8000 ms stands.
        assertEquals(8000L to true, timeoutAndEnabled(null, "2.3"))
    }

    @Test
    fun translationsFallBackToEnglishAndBlankIsNull() {
        // pt_BR and fr-FR both reduce to their language. fr has no entry and falls back to en,
        // whose empty description becomes null.
        val pt = SlowInternetConfig.parse(json, "pt_BR", "web", null)
        assertEquals("Lento" to "Espere", pt.title to pt.description)
        val fr = SlowInternetConfig.parse(json, "fr-FR", "web", null)
        assertEquals("Slow", fr.title)
        assertNull(fr.description)
    }

    @Test
    fun badInputGivesSafeDefaults() {
        // Empty text, broken JSON and a wrongly typed field all give enabled true, 6000 ms and no
        // title.
        for (bad in listOf("", "{not json", "{\"timeout_ms\":\"x\"}")) {
            val c = SlowInternetConfig.parse(bad, "en", "android", "1.0")
            assertTrue(c.enabled)
            assertEquals(6000L, c.timeoutMs)
            assertNull(c.title)
        }
    }

    @Test
    fun compareVersionsPadsAndDropsSuffix() {
        assertEquals(0, SlowInternetConfig.compareVersions("2.3", "2.3.0-rc1"))
        assertTrue(SlowInternetConfig.compareVersions("2.10", "2.9") > 0)
    }
}
