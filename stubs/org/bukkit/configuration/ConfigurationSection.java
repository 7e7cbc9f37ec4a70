// Stand-in for the Bukkit API's ConfigurationSection, which no registry here serves: only the members
// this library calls.
package org.bukkit.configuration;

public interface ConfigurationSection {
    String getString(String path);

    String getString(String path, String def);

    int getInt(String path);

    int getInt(String path, int def);

    long getLong(String path, long def);

    double getDouble(String path, double def);

    boolean getBoolean(String path, boolean def);

    ConfigurationSection getConfigurationSection(String path);

    void set(String path, Object value);
}
