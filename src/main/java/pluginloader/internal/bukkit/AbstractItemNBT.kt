/*
 * Declares the operations an item-compound provider must offer: reading, attaching, copying and
 * merging compounds, typed getters and setters, and JSON conversion. Each compound is passed as an
 * untyped value that only the provider that made it can interpret. The companion holds the one
 * provider in use.
 */
package pluginloader.internal.bukkit

import kotlinx.serialization.json.JsonObject
import org.bukkit.inventory.ItemStack

/**
 * Provider behind [pluginloader.api.bukkit.NBT]: works on compounds kept in whatever form it
 * chooses, handed around as Any.
 */
abstract class AbstractItemNBT {
    /**
     * Only this method accepts a null item; the other item-taking methods require one.
     */
    abstract fun read(item: ItemStack?): Any

    abstract fun write(item: ItemStack): Any

    abstract fun clone(nbt: Any): Any

    abstract fun cloneFromItem(item: ItemStack): Any

    abstract fun writeTo(nbt: Any, item: ItemStack)

    abstract fun new(): Any

    abstract fun has(nbt: Any, key: String): Boolean

    abstract fun remove(nbt: Any, key: String): Boolean

    abstract fun string(nbt: Any, key: String, def: String?): String?

    abstract fun int(nbt: Any, key: String, def: Int): Int

    abstract fun double(nbt: Any, key: String, def: Double): Double

    abstract fun long(nbt: Any, key: String, def: Long): Long

    abstract fun setString(nbt: Any, key: String, value: String)

    abstract fun setInt(nbt: Any, key: String, value: Int)

    abstract fun setDouble(nbt: Any, key: String, value: Double)

    abstract fun setLong(nbt: Any, key: String, value: Long)

    abstract fun toJson(nbt: Any): JsonObject

    abstract fun fromJson(json: JsonObject): Any

    companion object {
        /**
         * Reassignable, so each later read of this field gets whichever provider was set last; it
         * starts as the map-based one.
         */
        var provider: AbstractItemNBT = MapItemNBT()
    }
}
