/*
 * Checks Utils.toWritableMap on a JSONObject: strings, doubles and booleans are copied and the int
 * 3 comes back as 3.0, while the array, the null and the long-sized 12345678901 are dropped, also
 * inside nested objects.
 */
package com.calderex.bilt

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    @Test
    fun copiesFiveTypesAndNestedObjectsLeavesOthersOut() {
        val json = JSONObject("""{"s":"a","i":3,"d":1.5,"b":true,"o":{"x":2,"l":[1]},"a":[1],"n":null,"big":12345678901}""")
        val map = Utils.toWritableMap(json).toHashMap()
        assertEquals(mapOf("s" to "a", "i" to 3.0, "d" to 1.5, "b" to true, "o" to mapOf("x" to 2.0)), map)
    }
}
