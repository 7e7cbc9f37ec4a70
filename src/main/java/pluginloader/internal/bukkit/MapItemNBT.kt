/*
 * Implements the provider with LinkedHashMaps stored in ItemStack's nbt field. read hands back the
 * item's map or a fresh detached one, while write creates and attaches a map the first time. The
 * getters and setters act on whatever map they receive. Copies recurse into nested maps, so clones
 * and writeTo never share a nested compound with their source. Converting from JSON gives each
 * number the narrowest of Int, Long and Double that holds it.
 */
package pluginloader.internal.bukkit

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.double
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull
import org.bukkit.inventory.ItemStack

/**
 * The default provider: a compound is a mutable map of strings, numbers and nested compounds,
 * kept on the item.
 */
class MapItemNBT : AbstractItemNBT() {
    /**
     * A compound that is not a map fails here with ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    private fun map(nbt: Any) = nbt as MutableMap<String, Any>

    private fun copy(nbt: Any): MutableMap<String, Any> =
        map(nbt).mapValuesTo(LinkedHashMap()) { (_, value) -> if (value is Map<*, *>) copy(value) else value }

    /**
     * For a null or tagless item the new map is not attached, so anything set on it is lost.
     */
    override fun read(item: ItemStack?): Any = item?.nbt ?: new()

    override fun write(item: ItemStack): Any = item.nbt ?: new().also { item.nbt = it }

    override fun clone(nbt: Any): Any = copy(nbt)

    override fun cloneFromItem(item: ItemStack): Any = copy(read(item))

    override fun writeTo(nbt: Any, item: ItemStack) {
        // This merges rather than replaces: target keys absent from nbt stay, and shared keys are
        // overwritten. The copy keeps later edits to nbt off the item.
        map(write(item)).putAll(copy(nbt))
    }

    override fun new(): MutableMap<String, Any> = LinkedHashMap()

    override fun has(nbt: Any, key: String): Boolean = key in map(nbt)

    /**
     * Gives false when the key was absent.
     */
    override fun remove(nbt: Any, key: String): Boolean = map(nbt).remove(key) != null

    /**
     * A value of another kind gives def; an Int stored under the key yields def, not "5".
     */
    override fun string(nbt: Any, key: String, def: String?): String? = map(nbt)[key] as? String ?: def

    /**
     * Any stored number is narrowed. A stored 2.5 gives 2, and a Long of 1099511627776 (1 shl 40)
     * gives 0, since its low 32 bits are zero.
     */
    override fun int(nbt: Any, key: String, def: Int): Int = (map(nbt)[key] as? Number)?.toInt() ?: def

    override fun double(nbt: Any, key: String, def: Double): Double = (map(nbt)[key] as? Number)?.toDouble() ?: def

    override fun long(nbt: Any, key: String, def: Long): Long = (map(nbt)[key] as? Number)?.toLong() ?: def

    override fun setString(nbt: Any, key: String, value: String) {
        map(nbt)[key] = value
    }

    override fun setInt(nbt: Any, key: String, value: Int) {
        map(nbt)[key] = value
    }

    override fun setDouble(nbt: Any, key: String, value: Double) {
        map(nbt)[key] = value
    }

    override fun setLong(nbt: Any, key: String, value: Long) {
        map(nbt)[key] = value
    }

    /**
     * Any value that is neither a String nor a Number is taken to be a nested map and converted
     * recursively.
     */
    override fun toJson(nbt: Any): JsonObject = JsonObject(map(nbt).mapValues { (_, value) ->
        when (value) {
            is String -> JsonPrimitive(value)
            is Number -> JsonPrimitive(value)
            else -> toJson(value)
        }
    })

    /**
     * "5" becomes Int 5. "1099511627776" is too big for Int and becomes a Long. "2.0" parses as
     * neither and becomes Double 2.0, so it prints back as 2.0.
     */
    override fun fromJson(json: JsonObject): Any = json.mapValuesTo(LinkedHashMap<String, Any>()) { (_, value) ->
        if (value is JsonObject) fromJson(value)
        else (value as JsonPrimitive).let { if (it.isString) it.content else it.intOrNull ?: it.longOrNull ?: it.double }
    }
}
