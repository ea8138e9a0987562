package org.bukkit;

import org.bukkit.command.ConsoleCommandSender;

// Stand-in for the Bukkit API: only what the plug-in calls.
public final class Bukkit {

    private static Server server;

    public static Server getServer() {
        return server;
    }

    /**
     * Bukkit throws if a server is already set; this stub replaces it.
     */
    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static ConsoleCommandSender getConsoleSender() {
        return server.getConsoleSender();
    }
}
