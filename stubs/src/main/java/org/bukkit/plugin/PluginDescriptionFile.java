package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

// Stand-in for the Bukkit API: a plug-in's plugin.yml.
public class PluginDescriptionFile {

    private final Map<String, Object> map;

    /**
     * Unlike Bukkit, this stub accepts a plugin.yml lacking name, main or version.
     */
    public PluginDescriptionFile(InputStream stream) {
        map = new Yaml().load(stream);
    }

    public String getName() {
        return (String) map.get("name");
    }

    public String getMain() {
        return (String) map.get("main");
    }

    public String getVersion() {
        return String.valueOf(map.get("version"));
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) map.getOrDefault("commands", Map.of());
    }
}
