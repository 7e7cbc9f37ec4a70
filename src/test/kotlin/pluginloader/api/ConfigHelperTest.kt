/*
 * Checks the section helpers on fresh in-memory sections. Each setter returns its section, so
 * calls chain, and each getter reads back what was stored. An absent key, or a value of another
 * kind, gives the type's zero value or the default passed in.
 */
package pluginloader.api

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class ConfigHelperTest {
    @Test
    fun settersChainAndGettersReadBack() {
        val section = config()
            .setString("name", "text")
            .setInt("int", 7)
            .setBoolean("on", true)
            .setDouble("double", 1.5)
            .setFloat("float", 0.1f)
            .setLong("long", 1L shl 40)
            .setSection("inner", config().setString("key", "value"))
        assertEquals("text", section.string("name"))
        assertEquals(7, section.int("int"))
        assertTrue(section.boolean("on"))
        assertEquals(1.5, section.double("double"))
        // float and getFloat must agree on the same stored value.
        assertEquals(0.1f, section.float("float"))
        assertEquals(0.1f, section.getFloat("float"))
        // 1L shl 40 lies outside Int range, so this fails if the long is narrowed anywhere.
        assertEquals(1L shl 40, section.long("long"))
        assertEquals("value", section.section("inner")!!.string("key"))
    }

    @Test
    fun readableStringReplacesEveryAmpersand() {
        // The lone "&" becomes "§" too, not just the one before a colour code.
        assertEquals("§aHi § bye", config().setString("message", "&aHi & bye").readableString("message"))
    }

    @Test
    fun absentKeysAndOtherKindsGiveDefaults() {
        val section = config().setString("name", "text")
        // string falls back to the empty string, whereas readableString below gives null for the
        // same absent key.
        assertEquals("", section.string("absent"))
        assertEquals("def", section.string("absent", "def"))
        assertEquals(0, section.int("absent"))
        // A string value is not parsed as a number; it counts as a value of another kind and
        // yields the default, 3.
        assertEquals(3, section.int("name", 3))
        assertFalse(section.boolean("absent"))
        assertTrue(section.boolean("name", true))
        assertEquals(0.0, section.double("absent"))
        assertEquals(2.5, section.double("name", 2.5))
        assertEquals(0f, section.float("absent"))
        assertEquals(0.5f, section.getFloat("name", 0.5f))
        assertEquals(0L, section.long("absent"))
        assertEquals(9L, section.long("name", 9L))
        // A string value is not a section, so the result is null rather than an error.
        assertNull(section.section("name"))
        assertNull(section.readableString("absent"))
    }
}
