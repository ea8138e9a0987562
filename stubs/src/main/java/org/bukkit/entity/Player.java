package org.bukkit.entity;

import org.bukkit.command.CommandSender;

// Stand-in for the Bukkit API: only what the plug-in calls.
public interface Player extends CommandSender {
}
