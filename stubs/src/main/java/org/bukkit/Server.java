package org.bukkit;

import java.util.Collection;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

// Stand-in for the Bukkit API: only what the plug-in calls.
public interface Server {

    Collection<? extends Player> getOnlinePlayers();

    ConsoleCommandSender getConsoleSender();
}
