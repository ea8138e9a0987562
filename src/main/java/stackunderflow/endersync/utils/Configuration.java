/*
 * Caches one YamlConfiguration per name, read from <name>.yml in the data folder after the jar's
 * default file is copied there when none exists; the constructor publishes INSTANCE and preloads
 * config and lang.
 */
package stackunderflow.endersync.utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;

import stackunderflow.endersync.Main;

public class Configuration {

    public static Configuration INSTANCE;

    private final Map<String, YamlConfiguration> files = new HashMap<>();

    public Configuration() {
        INSTANCE = this;
        get();
        get("lang");
    }

    public YamlConfiguration get(String name) {
        // Each file is read once per instance, so edits on disk show only after a new
        // Configuration is built.
        return files.computeIfAbsent(name, this::load);
    }

    private YamlConfiguration load(String name) {
        File file = new File(Main.INSTANCE.getDataFolder(), name + ".yml");
        if (!file.exists()) {
            Main.INSTANCE.saveResource(name + ".yml", false);
        }
        return YamlConfiguration.loadConfiguration(file);
    }

    public YamlConfiguration get() {
        return get("config");
    }

    public String getLocalizedMessage(String key) {
        return get("lang").getString("messages." + key);
    }
}
