package stackunderflow.endersync.utils;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;

import stackunderflow.endersync.Main;

public class Configuration {

    public static Configuration INSTANCE;

    public Configuration() {
        INSTANCE = this;
        get();
        get("lang");
    }

    public YamlConfiguration get(String name) {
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
