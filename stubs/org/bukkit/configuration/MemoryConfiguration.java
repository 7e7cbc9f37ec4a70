// Stand-in for the Bukkit API's MemoryConfiguration: a section kept in a map in memory.
package org.bukkit.configuration;

import java.util.HashMap;
import java.util.Map;

public class MemoryConfiguration implements ConfigurationSection {
    /**
     * Keys stay flat here, so a path like "a.b" is one key, whereas Bukkit's MemoryConfiguration
     * splits paths on dots into nested sections.
     */
    private final Map<String, Object> values = new HashMap<>();

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = values.get(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return values.get(path) instanceof Number number ? number.intValue() : def;
    }

    public long getLong(String path, long def) {
        return values.get(path) instanceof Number number ? number.longValue() : def;
    }

    public double getDouble(String path, double def) {
        return values.get(path) instanceof Number number ? number.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return values.get(path) instanceof Boolean value ? value : def;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return values.get(path) instanceof ConfigurationSection section ? section : null;
    }

    public void set(String path, Object value) {
        if (value == null) {
            values.remove(path);
        } else {
            values.put(path, value);
        }
    }
}
