package org.bukkit.command;

// Stand-in for the Bukkit API: only what the plug-in and the server stand-in call.
public class PluginCommand extends Command {

    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /**
     * Unlike Bukkit, no permission check, and no usage message when false comes back.
     */
    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor.onCommand(sender, this, label, args);
    }
}
