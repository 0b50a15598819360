// Stand-in for the Bukkit server API: values read from YAML, reached by dotted paths into nested sections.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ConfigurationSection {
    private final Map<String, Object> values;

    public ConfigurationSection(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String path) {
        Object node = values;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> section)) {
                return null;
            }
            node = section.get(key);
        }
        // A nested section comes back here as a plain Map, where Bukkit returns a
        // ConfigurationSection.
        return node;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = values;
        for (int index = 0; index < keys.length - 1; index++) {
            if (!(section.get(keys[index]) instanceof Map<?, ?>)) {
                section.put(keys[index], new LinkedHashMap<String, Object>());
            }
            section = (Map<String, Object>) section.get(keys[index]);
        }
        if (value == null) {
            section.remove(keys[keys.length - 1]);
        } else {
            section.put(keys[keys.length - 1], value);
        }
    }

    public boolean isInt(String path) {
        return get(path) instanceof Integer;
    }

    public int getInt(String path) {
        return get(path) instanceof Number number ? number.intValue() : 0;
    }

    public boolean isDouble(String path) {
        return get(path) instanceof Double;
    }

    public double getDouble(String path) {
        return get(path) instanceof Number number ? number.doubleValue() : 0;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }
}
