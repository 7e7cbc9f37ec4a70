/*
 * Extension functions that give Bukkit configuration sections short typed getters and chainable
 * setters. Each getter returns its default when the key is absent. Each setter stores the value
 * and returns the same section, so calls can chain, e.g. config().setInt("a", 1).setString("b",
 * "x"). config() supplies an empty in-memory section to start from.
 */
package pluginloader.api

import org.bukkit.configuration.ConfigurationSection
import org.bukkit.configuration.MemoryConfiguration

// Turns '&' colour codes into Minecraft's '§' formatting codes
fun ConfigurationSection.readableString(path: String): String? {
    // Returns null when the path is missing, before any replacement is tried.
    val string = this.getString(path) ?: return null
    // Every '&' is replaced, not just those before a code letter, e.g. "&aHi & bye" becomes "§aHi
    // § bye".
    return string.replace("&", "§")
}

fun config(): ConfigurationSection {
    return MemoryConfiguration()
}

/**
 * Sections expose no float getter, so the value is read as a double and narrowed, e.g. 0.1 comes
 * back as 0.1f.
 */
fun ConfigurationSection.getFloat(key: String, value: Float = 0f): Float {
    return getDouble(key, value.toDouble()).toFloat()
}

fun ConfigurationSection.string(key: String, default: String = "") = getString(key, default)

fun ConfigurationSection.int(key: String, int: Int = 0): Int {
    return getInt(key, int)
}

fun ConfigurationSection.boolean(key: String, boolean: Boolean = false): Boolean {
    return getBoolean(key, boolean)
}

fun ConfigurationSection.double(key: String, double: Double = 0.0): Double {
    return getDouble(key, double)
}

fun ConfigurationSection.float(key: String, float: Float = 0f): Float {
    // Resolves to the getFloat extension above.
    return getFloat(key, float)
}

fun ConfigurationSection.long(key: String, long: Long = 0L): Long {
    return getLong(key, long)
}

/**
 * Null when the key is absent or holds no nested section.
 */
fun ConfigurationSection.section(key: String): ConfigurationSection? {
    return getConfigurationSection(key)
}

fun ConfigurationSection.setString(key: String, value: String): ConfigurationSection {
    set(key, value)
    return this
}

fun ConfigurationSection.setInt(key: String, value: Int): ConfigurationSection {
    set(key, value)
    return this
}

fun ConfigurationSection.setBoolean(key: String, value: Boolean): ConfigurationSection {
    set(key, value)
    return this
}

fun ConfigurationSection.setDouble(key: String, value: Double): ConfigurationSection {
    set(key, value)
    return this
}

fun ConfigurationSection.setFloat(key: String, value: Float): ConfigurationSection {
    set(key, value)
    return this
}

fun ConfigurationSection.setLong(key: String, value: Long): ConfigurationSection {
    set(key, value)
    return this
}

fun ConfigurationSection.setSection(key: String, value: ConfigurationSection): ConfigurationSection {
    set(key, value)
    return this
}
