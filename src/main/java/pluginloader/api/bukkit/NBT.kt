/*
 * Wraps an opaque compound handle from the current AbstractItemNBT provider and forwards each
 * query, update, copy and JSON conversion to it. Companion helpers get a handle from an ItemStack
 * through read, write, cloneFromItem or new, then run one instance operation on it. The Serializer
 * turns the handle into a JsonObject through the provider and back: JSON formats get the object
 * inline, other formats get its JSON text as a string.
 */
package pluginloader.api.bukkit

import kotlinx.serialization.Serializable
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

import org.bukkit.inventory.ItemStack

import pluginloader.internal.bukkit.AbstractItemNBT

/**
 * Wrapper around the provider-specific NBT compound of an item.
 *
 * All operations are delegated to the current [AbstractItemNBT] provider.
 */
@JvmInline
@Serializable(with = NBT.Serializer::class)
value class NBT private constructor(private val nbt: Any) {
    object Serializer: KSerializer<NBT> {
        /**
         * Reuses the String descriptor, so non-JSON formats see a plain string even though JSON
         * encoders emit an object.
         */
        override val descriptor = String.serializer().descriptor

        // Accepts either an inline JSON object or a string holding the JSON text
        override fun deserialize(decoder: Decoder): NBT = if (decoder is JsonDecoder) {
            // A primitive's content is parsed again as JSON text; an array fails the cast, and
            // text that is not a JSON object fails to parse.
            decoder.decodeJsonElement().let { if (it is JsonObject) fromJsonNBT(it) else fromJsonNBT(Json.decodeFromString(JsonObject.serializer(), (it as JsonPrimitive).content)) }
        } else {
            fromJsonNBT(Json.decodeFromString(JsonObject.serializer(), decoder.decodeString()))
        }

        /**
         * Mirrors deserialize branch for branch, so each format reads back what it wrote.
         */
        override fun serialize(encoder: Encoder, value: NBT) = if (encoder is JsonEncoder) {
            JsonObject.serializer().serialize(encoder, value.toJson())
        } else {
            encoder.encodeString(Json.encodeToString(JsonObject.serializer(), value.toJson()))
        }
    }

    fun has(key: String): Boolean {
        return provider().has(nbt, key)
    }

    fun hasNot(key: String): Boolean {
        return !has(key)
    }

    fun remove(key: String): Boolean {
        return provider().remove(nbt, key)
    }

    fun clone(): NBT {
        return NBT(provider().clone(nbt))
    }

    fun writeTo(item: ItemStack) {
        provider().writeTo(nbt, item)
    }

    fun string(key: String, def: String?): String? {
        return provider().string(nbt, key, def)
    }

    fun int(key: String, def: Int): Int {
        return provider().int(nbt, key, def)
    }

    fun double(key: String, def: Double): Double {
        return provider().double(nbt, key, def)
    }

    fun long(key: String, def: Long): Long {
        return provider().long(nbt, key, def)
    }

    fun setString(key: String, value: String) {
        provider().setString(nbt, key, value)
    }

    fun setInt(key: String, value: Int) {
        provider().setInt(nbt, key, value)
    }

    fun setDouble(key: String, value: Double) {
        provider().setDouble(nbt, key, value)
    }

    fun setLong(key: String, value: Long) {
        provider().setLong(nbt, key, value)
    }

    fun toJson(): JsonObject {
        return provider().toJson(nbt)
    }

    /**
     * Builds the JSON through the provider on every call, so it costs a full conversion each time.
     */
    override fun toString(): String {
        return toJson().toString()
    }

    companion object {
        /**
         * The receiver may be null and is passed through as is; writeNBT below needs a non-null
         * item.
         */
        fun ItemStack?.readNBT(): NBT {
            return NBT.read(this)
        }

        fun ItemStack.writeNBT(): NBT {
            return NBT.write(this)
        }

        /**
         * The companion's queries use read handles and its setters and remove use write handles.
         */
        fun read(item: ItemStack?): NBT {
            return NBT(nbt = provider().read(item))
        }

        fun write(item: ItemStack): NBT {
            return NBT(nbt = provider().write(item))
        }

        /**
         * Takes the copy straight from the item, not from a handle already read from it.
         */
        fun clone(item: ItemStack): NBT {
            return NBT(nbt = provider().cloneFromItem(item))
        }

        fun new(): NBT {
            return NBT(nbt = provider().new())
        }

        /**
         * Each companion helper fetches a fresh handle per call; for several updates to one item,
         * keeping the result of write(item) avoids repeated lookups.
         */
        fun has(item: ItemStack, key: String): Boolean {
            return read(item).has(key)
        }

        fun hasNot(item: ItemStack, key: String): Boolean {
            return !has(item, key)
        }

        fun remove(item: ItemStack, key: String): Boolean {
            return write(item).remove(key)
        }

        fun string(item: ItemStack, key: String, def: String? = null): String? {
            return read(item).string(key, def)
        }

        /**
         * With the default of -1, a missing key and a stored -1 return the same value; check has
         * first to tell them apart.
         */
        fun int(item: ItemStack, key: String, def: Int = -1): Int {
            return read(item).int(key, def)
        }

        fun double(item: ItemStack, key: String, def: Double = -1.0): Double {
            return read(item).double(key, def)
        }

        fun long(item: ItemStack, key: String, def: Long = -1L): Long {
            return read(item).long(key, def)
        }

        fun setString(item: ItemStack, key: String, value: String) {
            write(item).setString(key, value)
        }

        fun setInt(item: ItemStack, key: String, value: Int) {
            write(item).setInt(key, value)
        }

        fun setDouble(item: ItemStack, key: String, value: Double) {
            write(item).setDouble(key, value)
        }

        fun setLong(item: ItemStack, key: String, value: Long) {
            write(item).setLong(key, value)
        }

        /**
         * Returns the raw provider handle; fromJsonNBT wraps it in NBT.
         */
        internal fun fromJson(json: JsonObject): Any {
            return provider().fromJson(json)
        }

        fun fromJsonNBT(json: JsonObject): NBT {
            return NBT(nbt = fromJson(json))
        }

        // Looked up on every call, the provider may change at runtime
        private fun provider(): AbstractItemNBT = AbstractItemNBT.provider
    }
}
