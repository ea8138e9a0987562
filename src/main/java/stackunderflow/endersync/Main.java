/*
 * On enable, publishes this plugin as INSTANCE, loads config.yml and lang.yml through
 * Configuration, creates the AutoUpdater, routes the endersync command to a CommandUpdate and then
 * calls autoUpdate. The other methods prefix console output with [EnderSync], adding §c for
 * errors, and read plugin.debug from config.yml.
 */
package stackunderflow.endersync;

import org.bukkit.Bukkit;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.java.JavaPlugin;

import stackunderflow.endersync.autoupdater.AutoUpdater;
import stackunderflow.endersync.commands.administration.CommandUpdate;
import stackunderflow.endersync.utils.Configuration;

public class Main extends JavaPlugin {

    public static Main INSTANCE;
    public static String resourceID = "1";

    @Override
    public void onEnable() {
        // Must come first, because Configuration's constructor loads its files through
        // Main.INSTANCE.
        INSTANCE = this;
        new Configuration();
        new AutoUpdater();
        getCommand("endersync").setExecutor(new CommandUpdate("update"));
        AutoUpdater.INSTANCE.autoUpdate();
    }

    public String getVersion() {
        return getDescription().getVersion();
    }

    public void log(String message) {
        getConsole().sendMessage("[EnderSync] " + message);
    }

    public void logError(String message) {
        getConsole().sendMessage("[EnderSync] §c" + message);
    }

    public ConsoleCommandSender getConsole() {
        return Bukkit.getConsoleSender();
    }

    public boolean isDEBUG() {
        return Configuration.INSTANCE.get().getBoolean("plugin.debug");
    }
}
