/*
 * Static permission check that delegates to Player.hasPermission.
 */
package stackunderflow.endersync.utils;

import org.bukkit.entity.Player;

public class BukkitUtils {

    public static boolean playerHasPermission(Player player, String permission) {
        return player.hasPermission(permission);
    }
}
