package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;

// Stand-in for the Bukkit API: only what the plug-in and the server stand-in call.
public class JavaPlugin {

    private PluginDescriptionFile description;
    private File dataFolder;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    public void init(PluginDescriptionFile description, File dataFolder) {
        this.description = description;
        this.dataFolder = dataFolder;
        description.getCommands().keySet().forEach(name -> commands.put(name, new PluginCommand()));
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public void saveResource(String resourcePath, boolean replace) {
        File file = new File(dataFolder, resourcePath);
        // An existing file is skipped silently here, whereas Bukkit logs a warning.
        if (file.exists() && !replace) {
            return;
        }
        file.getParentFile().mkdirs();
        // A missing resource fails here with NullPointerException, not Bukkit's
        // IllegalArgumentException.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(resourcePath)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
