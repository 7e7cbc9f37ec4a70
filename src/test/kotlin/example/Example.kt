// Uses the library as a plugin would; the README says how to run it.
package example

import kotlinx.serialization.json.Json
import org.bukkit.inventory.ItemStack
import pluginloader.api.Connector
import pluginloader.api.bukkit.NBT
import pluginloader.api.config
import pluginloader.api.readableString
import pluginloader.api.section
import pluginloader.api.setInt
import pluginloader.api.setSection
import pluginloader.api.setString

fun main() {
    // Builds the database settings as a separate section, nested under "mysql" in the next line.
    val mysql = config().setString("host", "localhost").setInt("port", 3306).setString("database", "pluginloader")
        .setString("user", "pluginloader").setString("password", "pluginloader")
    val config = config().setString("message", "&aWelcome & have fun").setSection("mysql", mysql)
    // Prints "§aWelcome § have fun", because every ampersand is replaced.
    println(config.readableString("message"))

    // section gives null when the key is absent, so the !! would throw there.
    val connector = Connector.parse(config.section("mysql")!!)
    val connection = connector.connection()
    // The temporary table lives only as long as this connection's session.
    connection.createStatement().use { it.execute("CREATE TEMPORARY TABLE homes (player VARCHAR(16), x INT)") }
    connection.prepareStatement("INSERT INTO homes VALUES (?, ?)").use {
        it.setString(1, "Steve")
        it.setInt(2, 42)
        it.executeUpdate()
    }
    connection.prepareStatement("SELECT x FROM homes WHERE player = ?").use {
        it.setString(1, "Steve")
        val result = it.executeQuery()
        result.next()
        println("Steve's home: x = ${result.getInt(1)}")
    }
    // Closes the JDBC connection opened above.
    connector.close()
    // Prints the defaults of a bare Connector: localhost, port 3306, and "database", "user" and
    // "password".
    println(Json.encodeToString(Connector()))

    val sword = ItemStack()
    NBT.setString(sword, "owner", "Steve")
    NBT.setInt(sword, "kills", 3)
    NBT.setDouble(sword, "damage", 7.5)
    println("${NBT.string(sword, "owner")}: ${NBT.int(sword, "kills")} kills, ${NBT.double(sword, "damage")} damage")
    val copy = ItemStack()
    // The clone is detached from sword, and writeTo copies it onto the tagless item, attaching a
    // new compound.
    NBT.clone(sword).writeTo(copy)
    // Prints {"owner":"Steve","kills":3,"damage":7.5}, in the order the keys were set.
    println(NBT.read(copy).toJson())
}
