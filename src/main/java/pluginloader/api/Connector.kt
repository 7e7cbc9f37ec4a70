/*
 * Holds MySQL settings and lazily opens one JDBC connection that is reused across calls. The URL
 * and live connection are transient, so kotlinx serialization keeps only the five settings.
 * connection() opens a connection on first use and again whenever the held one has been closed.
 * close() keeps the reference, so a later connection() reconnects. parse builds an instance from a
 * configuration section.
 */
package pluginloader.api

import java.sql.Connection
import java.sql.DriverManager
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import org.bukkit.configuration.ConfigurationSection

@Serializable
class Connector(
    private val host: String,
    private val port: Int,
    private val database: String,
    private val user: String,
    private val password: String,
) {
    @Transient
    private val url = "jdbc:mysql://$host:$port/$database"

    @Transient
    private var connection: Connection? = null

    /**
     * No-argument form with defaults aimed at localhost:3306.
     */
    constructor() : this("localhost", 3306, "database", "user", "password")

    fun connection(): Connection {
        if (connection != null) {
            if (connection!!.isClosed) {
                connection = connect()
            }
        }
        else {
            connection = connect()
        }
        return connection!!
    }

    fun close() {
        if (connection == null) {
            return
        }

        if (connection!!.isClosed) {
            return
        }

        connection!!.close()
    }

    private fun connect(): Connection {
        // A failed connect throws SQLException, which reaches the caller of connection().
        return DriverManager.getConnection(url, user, password)
    }

    companion object {
        fun parse(section: ConfigurationSection): Connector {
            val host = requireNotNull(section.getString("host")) { "Missing key: host" }
            // Unlike the string keys, a missing port is not rejected and reads as 0.
            val port = section.getInt("port")
            val database = requireNotNull(section.getString("database")) { "Missing key: database" }
            val user = requireNotNull(section.getString("user")) { "Missing key: user" }
            val password = requireNotNull(section.getString("password")) { "Missing key: password" }
            return Connector(host, port, database, user, password)
        }
    }
}
