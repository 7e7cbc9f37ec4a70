/*
 * Runs Connector against a live database. parse builds a connector from a settings section;
 * connection hands back the same JDBC connection until close, and a new one afterwards. The tests
 * also check that the settings serialize as a flat JSON object and that a decoded copy can
 * connect. They cover a missing port, which reads as 0, and a missing user, which fails parse.
 */
package pluginloader.api

import java.sql.SQLException
import kotlinx.serialization.json.Json
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNotSame
import kotlin.test.assertSame
import kotlin.test.assertTrue

/** Needs the MariaDB database and user that .ci/run creates on localhost. */
class ConnectorTest {
    private fun settings() = config()
        .setString("host", "localhost")
        .setInt("port", 3306)
        .setString("database", "pluginloader")
        .setString("user", "pluginloader")
        .setString("password", "pluginloader")

    @Test
    fun connectsReusesAndReconnects() {
        // Closing a connector that never connected must not throw.
        Connector.parse(settings()).close()
        val connector = Connector.parse(settings())
        val first = connector.connection()
        // A temporary table is visible only within this session, so the queries must all go
        // through first.
        first.createStatement().use { it.execute("CREATE TEMPORARY TABLE players (id INT, name VARCHAR(16))") }
        first.prepareStatement("INSERT INTO players VALUES (?, ?)").use {
            it.setInt(1, 1)
            it.setString(2, "Steve")
            it.executeUpdate()
        }
        first.createStatement().use {
            val result = it.executeQuery("SELECT name FROM players WHERE id = 1")
            assertTrue(result.next())
            assertEquals("Steve", result.getString(1))
        }
        // A second call reuses the open connection instead of opening another.
        assertSame(first, connector.connection())
        connector.close()
        assertTrue(first.isClosed)
        // After close, connection opens a fresh connection rather than returning the closed one.
        val second = connector.connection()
        assertNotSame(first, second)
        assertFalse(second.isClosed)
        connector.close()
    }

    @Test
    fun serializesSettingsAndDecodedConnects() {
        assertEquals(
            """{"host":"localhost","port":3306,"database":"database","user":"user","password":"password"}""",
            Json.encodeToString(Connector()),
        )
        val json = Json.encodeToString(Connector.parse(settings()))
        val decoded = Json.decodeFromString<Connector>(json)
        // JDBC's isValid waits at most the given number of seconds, here 5.
        assertTrue(decoded.connection().isValid(5))
        decoded.close()
    }

    @Test
    fun missingPortReadsAsZeroOtherKeysFail() {
        // Setting null removes the key, so parse sees no port. The serialized form then shows 0,
        // and connecting to port 0 throws SQLException.
        val connector = Connector.parse(settings().apply { set("port", null) })
        assertTrue(""""port":0""" in Json.encodeToString(connector))
        assertFailsWith<SQLException> { connector.connection() }
        // Unlike port, a missing user is rejected by parse itself, with a message naming the key.
        assertEquals("Missing key: user", assertFailsWith<IllegalArgumentException> { Connector.parse(settings().apply { set("user", null) }) }.message)
    }
}
