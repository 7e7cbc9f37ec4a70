/*
 * Tests the NBT wrapper over the default map provider using bare ItemStacks. It covers static
 * helpers that write straight onto an item, and compounds obtained with readNBT and writeNBT. It
 * also covers clones that stay detached until writeTo, defaults for absent or mistyped keys, and
 * conversion to and from JSON. The serializer test shows Json embedding a compound as an object,
 * while Cbor stores it as a string of the same JSON text.
 */
package pluginloader.api.bukkit

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.cbor.Cbor
import kotlinx.serialization.decodeFromByteArray
import kotlinx.serialization.encodeToByteArray
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import org.bukkit.inventory.ItemStack
import pluginloader.api.bukkit.NBT.Companion.readNBT
import pluginloader.api.bukkit.NBT.Companion.writeNBT
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class NBTTest {
    /**
     * Wraps a compound so that NBT's own serializer is exercised inside a class.
     */
    @Serializable
    class Holder(val nbt: NBT)

    /**
     * Shares Holder's field name, so Cbor bytes written from a Holder decode into it, proving the
     * compound went out as a string.
     */
    @Serializable
    class Text(val nbt: String)

    /**
     * Keys keep insertion order because compounds are linked maps; 1099511627776 is 1 shl 40, too
     * big for Int, so it stays a Long.
     */
    private val text = """{"s":"x","i":5,"d":2.5,"l":1099511627776}"""

    private fun sample() = NBT.new().apply {
        setString("s", "x")
        setInt("i", 5)
        setDouble("d", 2.5)
        setLong("l", 1L shl 40)
    }

    @Test
    fun valuesLandOnTheItem() {
        val item = ItemStack()
        NBT.setString(item, "s", "x")
        NBT.setInt(item, "i", 5)
        NBT.setDouble(item, "d", 2.5)
        NBT.setLong(item, "l", 1L shl 40)
        // writeNBT returns the item's own compound, so this value is readable from the item
        // afterwards.
        item.writeNBT().setInt("more", 6)
        assertEquals("x", NBT.string(item, "s"))
        assertEquals(5, NBT.int(item, "i"))
        assertEquals(2.5, NBT.double(item, "d"))
        assertEquals(1L shl 40, NBT.long(item, "l"))
        assertEquals(6, item.readNBT().int("more", 0))
        assertTrue(NBT.has(item, "s"))
        assertTrue(NBT.remove(item, "s"))
        // hasNot is the negation of has, true once the key is removed.
        assertTrue(NBT.hasNot(item, "s"))
    }

    @Test
    fun copiesAreDetachedUntilWriteTo() {
        val item = ItemStack()
        NBT.setInt(item, "i", 1)
        val copy = NBT.clone(item)
        copy.setInt("i", 2)
        assertEquals(1, NBT.int(item, "i"))
        val again = copy.clone()
        again.setInt("i", 3)
        assertEquals(2, copy.int("i", 0))
        val target = ItemStack()
        copy.writeTo(target)
        copy.setInt("i", 4)
        assertEquals(2, NBT.int(target, "i"))
    }

    @Test
    fun absentKeysOtherKindsAndTaglessItemsGiveDefaults() {
        val item = ItemStack()
        // read on a tagless item gives a detached compound, so this write never reaches the item;
        // the same holds for read(null).
        NBT.read(item).setInt("i", 1)
        NBT.read(null).setInt("i", 1)
        assertTrue(NBT.hasNot(item, "i"))
        assertFalse(NBT.remove(item, "i"))
        assertNull(NBT.string(item, "s"))
        // Without an explicit default, the numeric getters give -1 and string gives null.
        assertEquals(-1, NBT.int(item, "i"))
        assertEquals(-1.0, NBT.double(item, "d"))
        assertEquals(-1L, NBT.long(item, "l"))
        NBT.setString(item, "s", "x")
        NBT.setInt(item, "i", 5)
        // A string stored under "s" is not a number, so the default 7 is returned.
        assertEquals(7, NBT.int(item, "s", 7))
        assertEquals("def", NBT.string(item, "i", "def"))
        // The Int 5 reads back as a Long and as a Double, because the getters accept any Number.
        assertEquals(5L, NBT.long(item, "i"))
        assertEquals(5.0, NBT.double(item, "i"))
    }

    @Test
    fun jsonTextRoundTrips() {
        // toString gives the compound's JSON text, equal to text.
        assertEquals(text, sample().toString())
        // Mixes a nested object, a Long-sized number and 2.0, which must stay a Double to print
        // back unchanged.
        val nested = """{"o":{"a":1,"b":"c"},"l":1099511627776,"d":2.0}"""
        val decoded = NBT.fromJsonNBT(Json.parseToJsonElement(nested).jsonObject)
        assertEquals(nested, decoded.toJson().toString())
        // The decoded "l" became a Long, so it reads back without truncation.
        assertEquals(1L shl 40, decoded.long("l", 0))
    }

    @OptIn(ExperimentalSerializationApi::class)
    @Test
    fun serializerWritesJsonInlineAndTextElsewhere() {
        val json = Json.encodeToString(Holder(sample()))
        assertEquals("""{"nbt":$text}""", json)
        assertEquals(text, Json.decodeFromString<Holder>(json).nbt.toString())
        // Decoding also accepts the compound given as a JSON string holding its text.
        assertEquals(text, Json.decodeFromString<Holder>("""{"nbt":${JsonPrimitive(text)}}""").nbt.toString())
        val cbor = Cbor.encodeToByteArray(Holder(sample()))
        // Cbor carries the compound as its JSON text string, not as a nested structure.
        assertEquals(text, Cbor.decodeFromByteArray<Text>(cbor).nbt)
        assertEquals(text, Cbor.decodeFromByteArray<Holder>(cbor).nbt.toString())
    }
}
