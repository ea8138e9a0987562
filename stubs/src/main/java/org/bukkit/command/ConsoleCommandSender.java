package org.bukkit.command;

// Stand-in for the Bukkit API: only what the plug-in calls.
public interface ConsoleCommandSender extends CommandSender {
}
