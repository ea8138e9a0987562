/*
 * Handles the update command for players and the console: players need the endersync.update
 * permission, the console does not, and both go through runLogic, which asks AutoUpdater for a
 * newer version, checks that the running plugin jar exists under plugins/, and only then starts
 * the update.
 */
package stackunderflow.endersync.commands.administration;

import java.io.File;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import stackunderflow.endersync.Main;
import stackunderflow.endersync.autoupdater.AutoUpdater;
import stackunderflow.endersync.autoupdater.UpdateType;
import stackunderflow.endersync.utils.BukkitUtils;
import stackunderflow.endersync.utils.Configuration;
import stackunderflow.endersync.utils.StringFormatter;
import stackunderflow.libs.commandfactory.Command;
import stackunderflow.libs.commandfactory.CommandArg;

public class CommandUpdate extends Command {


    public CommandUpdate(String name) {
        super(name);
        addToken("endersync", "es").addToken("update");
    }

    @Override
    public void onPlayerCall(Player sender, Map<String, CommandArg> args) {
        if(!BukkitUtils.playerHasPermission(sender, "endersync.update")) {
            sender.sendMessage(new StringFormatter(Configuration.INSTANCE.getLocalizedMessage("general.noPermission")).getSTR());
            return;
        }
        runLogic(sender);
    }

    @Override
    public void onConsoleCall(CommandSender sender, Map<String, CommandArg> args) {
        runLogic(sender);
    }

    private void runLogic(CommandSender sender) {
        // This runs before the jar check, so the latest version is always fetched and cached for
        // update() even when the command stops early.
        final UpdateType available = AutoUpdater.INSTANCE.updateAvailable();
        if (!new File("plugins/endersync-" + Main.INSTANCE.getVersion() + ".jar").exists()) {
            sender.sendMessage("§7[§bUPDATER§7]" + new StringFormatter(Configuration.INSTANCE.getLocalizedMessage("infoUpdaterFileNotFound").replace("{version}", Main.INSTANCE.getVersion())).getSTR());
            return;
        }
        if (available == null) {
            new StringFormatter(Configuration.INSTANCE.getLocalizedMessage("command.cmdUpdateNoneAvailable")).sendMessageTo(sender);
            return;
        }
        // If an update is already in progress, update() returns false without telling the sender
        // anything.
        AutoUpdater.INSTANCE.update();
    }
}
