package stackunderflow.endersync.autoupdater;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import stackunderflow.endersync.Main;
import stackunderflow.endersync.utils.BukkitUtils;
import stackunderflow.endersync.utils.Configuration;
import stackunderflow.endersync.utils.Download;
import stackunderflow.endersync.utils.StringFormatter;

/**
 * Checks the plugin's published version, compares it with the running one, and replaces
 * plugins/endersync-<version>.jar with the downloaded one. The new jar only takes effect after a
 * restart.
 */
public class AutoUpdater {

    /**
     * Holds the first AutoUpdater constructed; later instances never replace it.
     */
    public static AutoUpdater INSTANCE;

    /**
     * Filled by updateAvailable(). update() names the downloaded jar after it, so without a prior
     * check the new file would be endersync-0.0.0.jar.
     */
    private String latestVersionCache = "0.0.0";
    /**
     * Guards against overlapping updates. Every exit of update() after it is set must clear it
     * again, or no further update can run.
     */
    private boolean updateInProgress = false;

    /**
     * These three are set together, and only at the end of a successful update.
     */
    private boolean shouldInformAdmin = false;
    private String informOldVersion = "0.0.0";
    private String informTimestamp = "";

    public AutoUpdater() {
        if (INSTANCE == null) {
            INSTANCE = this;
        }
    }

    /**
     * Downloads the latest version and deletes the running jar. Returns false without changing any
     * file when an update is already running, when the running jar is not found under its expected
     * name, or when the download fails.
     */
    public boolean update() {

        // Check if an update is already in progress
        if(isUpdateInProgress()) {
            return false;
        }

        // Set indicator, that an update is in progress
        setUpdateInProgress(true);

        // The running version decides which jar is later deleted, so it is read before anything
        // changes.
        final String oldPluginVersion = Main.INSTANCE.getVersion();

        // Tries to check if an old version file can be found which it will delete in this process
        if(!new File("plugins/endersync-" + oldPluginVersion + ".jar").exists()){

            // Logs an error message to inform the administrator what went wrong
            Main.INSTANCE.logError("§7[§bUPDATER§7]" + new StringFormatter(Configuration.INSTANCE.getLocalizedMessage("infoUpdaterFileNotFound").replace("{version}",oldPluginVersion)).getSTR());

            // Resets this updater to be able to run again
            setUpdateInProgress(false);

            return false;
        }

        // Logs the initial start of the update
        Main.INSTANCE.log("§7[§bUPDATER§7] §fStarting update process...");

        // Iterates over all online players to check if they have the permission to update the plugin
        for (Player player : Bukkit.getServer().getOnlinePlayers()) {

            // Checks if the player has the permission to update the plugin
            if (player.hasPermission("endersync.update")) {

                // Sends the update started user message to the player
                new StringFormatter(Configuration.INSTANCE.getLocalizedMessage("infoUpdateStarted")).replace("{oldVersion}", oldPluginVersion).replace("{newVersion}", getLatestVersionCache()).sendMessageTo(player);

                // Players with the update permission get only the start notice; everyone else gets
                // the informational text instead.
                continue;
            }

            // Sends a brief informational text to the player to inform him about the update
            for (final String string : Configuration.INSTANCE.get("lang").getStringList("messages.updateStartedPlayerInfoText")) {
                new StringFormatter(string).sendMessageTo(player);
            }
        }

        // Stores the latest download link
        final String downloadURL = getLatestVersionDownloadLink();

        // Stores the name which the updated plugin jar will currently have
        final String updateFileName = "endersync-" + getLatestVersionCache() + ".jar";

        // Logs the information that the latest version will now be downloaded
        Main.INSTANCE.log("§7[§bUPDATER§7] §f  - Downloading latest version...");

        // The old jar is deleted only after the download succeeded, so a failed download leaves
        // the running plugin installed.
        try {

            // Tries to download the latest version
            Download.file(downloadURL, updateFileName);

        } catch (Exception e) {

            // Logs the information that the download has failed
            Main.INSTANCE.logError("§7[§bUPDATER§7] §cERROR: Could not download latest version! Consider manually updating the plugin!");

            // Iterates over all online players to check if they have the permission to update the plugin
            for (Player player : Bukkit.getServer().getOnlinePlayers()) {

                // Checks if the player has the permission for updating the plugin
                if (player.hasPermission("endersync.update")) {

                    // Sends a failed message to the player
                    new StringFormatter(Configuration.INSTANCE.getLocalizedMessage("infoUpdateFailed")).replace("{oldVersion}", oldPluginVersion).replace("{newVersion}", getLatestVersionCache()).setSuccess(false).sendMessageTo(player);
                }
            }

            // Checks if the debug mode is enabled
            if (Main.INSTANCE.isDEBUG()) {

                // Prints the stack trace for more verbose logs since the downloading failed
                e.printStackTrace();
            }

            // Resets this updater to be able to run again
            setUpdateInProgress(false);

            return false;
        }

        // Logs that the old version is going to be deleted
        Main.INSTANCE.log("§7[§bUPDATER§7] §f  - Deleting old version...");

        // Deletes the old version which is now replaced by the download new one
        new File("plugins/endersync-" + oldPluginVersion + ".jar").delete();

        // Logs that the update has been completed
        Main.INSTANCE.log("§7[§bUPDATER§7] §aSuccessfully updated to version: §e" + getLatestVersionCache());

        // Logs the information for the administrator that the server needs a restart for the changes to take affect
        Main.INSTANCE.log("§7[§bUPDATER§7] §cYou still need to restart the server (/stop) for the changes to apply!");

        // Iterates over all players to check if they have the permission for updating the plugin
        for (Player player : Bukkit.getServer().getOnlinePlayers()) {

            // Checks if the player has the permission for updating the plugin
            if (BukkitUtils.playerHasPermission(player, "endersync.update")) {

                // Sends a update completed message to the player
                new StringFormatter(Configuration.INSTANCE.getLocalizedMessage("infoUpdateCompleted")).replace("{oldVersion}", oldPluginVersion).replace("{newVersion}", getLatestVersionCache()).setSuccess(true).sendMessageTo(player);

                // Sends another message to make the player aware of that he needs to restart the server
                new StringFormatter("{prefix} " + "§7[§bUPDATER§7] §cYou still need to restart the server (/stop) for the changes to apply!").setSuccess(true).sendMessageTo(player);
            }
        }

        // Sets the inform admin entity
        setShouldInformAdmin(true);
        // Records which version was replaced and when; the timestamp uses a 24-hour yyyy/MM/dd
        // HH:mm:ss pattern.
        setInformOldVersion(oldPluginVersion);
        setInformTimestamp(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));

        // Resets the updater that another update can be installed
        setUpdateInProgress(false);

        // The old jar is gone, but the running plugin stays loaded until the server restarts.
        return true;
    }

    /**
     * Installs a newer version only if auto-install is enabled for that kind of change. Otherwise
     * it only announces the update to permitted online players and to the console.
     */
    public void autoUpdate() {

        // Stores the type the plugin is going to update to
        final UpdateType updateType = updateAvailable();

        // Checks if no update is available
        if (updateType == null) {

            // Also reached when the lookup failed, since "0.0.0" is never higher than a version
            // made of non-negative numbers.
            return;
        }

        // Checks if auto update if disabled and the update type is a release update
        if (updateType.equals(UpdateType.RELEASE) && !Configuration.INSTANCE.get().getBoolean("plugin.autoUpdater.autoInstallReleases")) {

            // Informs all online administrators about the update
            informOnlineAdminsAboutUpdate();

            // Logs the information that an update is available to the servers console
            logUpdateMessage();

            // Each update type has its own config switch; a disabled switch turns installation
            // into an announcement.
            return;
        }

        // Checks if auto update if disabled and the update type is a feature update
        if (updateType.equals(UpdateType.FEATURE) && !Configuration.INSTANCE.get().getBoolean("plugin.autoUpdater.autoInstallFeatures")) {

            // Informs all online administrators about the update
            informOnlineAdminsAboutUpdate();

            // Logs the information that an update is available to the servers console
            logUpdateMessage();

            return;
        }

        // Checks if auto update if disabled and the update type is a hotfix update
        if (updateType.equals(UpdateType.HOTFIX) && !Configuration.INSTANCE.get().getBoolean("plugin.autoUpdater.autoInstallHotfixes")) {

            // Informs all online administrators about the update
            informOnlineAdminsAboutUpdate();

            // Logs the information that an update is available to the servers console
            logUpdateMessage();

            return;
        }

        // Updates the plugin
        update();
    }

    /**
     * Shows the running version as {oldVersion} and the cached latest as {newVersion}, so
     * updateAvailable() must have run first for the latter to be right.
     */
    public void sendUpdateMessage(final Player player) {

        player.sendMessage("");
        new StringFormatter("§7§l-=-=-=-=-=-= §b§lUPDATER §7§l=-=-=-=-=-=-").sendMessageTo(player);
        new StringFormatter("  §d§lNew update available! (§e§lv{oldVersion} §d§l-> §e§lv{newVersion}§d§l)").replace("{oldVersion}", Main.INSTANCE.getVersion()).replace("{newVersion}", getLatestVersionCache()).sendMessageTo(player);
        player.sendMessage("");
        new StringFormatter("  §6To update, please enter §b§l/es update§6!").sendMessageTo(player);
        new StringFormatter("  §6This will install the update (You will still need to reload / restart your server).").sendMessageTo(player);
        new StringFormatter("§7§l-=-=-=-=-=-= ------- =-=-=-=-=-=-").sendMessageTo(player);
        player.sendMessage("");
    }

    /**
     * Console counterpart of sendUpdateMessage.
     */
    public void logUpdateMessage() {

        Main.INSTANCE.getConsole().sendMessage("");
        Main.INSTANCE.log(new StringFormatter("§7§l-=-=-=-=-=-= §b§lUPDATER §7§l=-=-=-=-=-=-").getSTR());
        Main.INSTANCE.log(new StringFormatter("  §d§lNew update available! (§e§lv{oldVersion} §d§l-> §e§lv{newVersion}§d§l)").replace("{oldVersion}", Main.INSTANCE.getVersion()).replace("{newVersion}", getLatestVersionCache()).getSTR());
        Main.INSTANCE.getConsole().sendMessage("");
        Main.INSTANCE.log(new StringFormatter("  §6To update, please enter §b§les update§6!").getSTR());
        Main.INSTANCE.log(new StringFormatter("  §6This will install the update (You will still need to reload / restart your server).").getSTR());
        Main.INSTANCE.log(new StringFormatter("§7§l-=-=-=-=-=-= ------- =-=-=-=-=-=-").getSTR());
        Main.INSTANCE.getConsole().sendMessage("");
    }

    /**
     * Sends the update notice to every online player with the update permission.
     */
    public void informOnlineAdminsAboutUpdate() {

        // Iterates over all players to check if they have the permission for updating the plugin
        for (Player player : Bukkit.getServer().getOnlinePlayers()) {

            // Checks if the player has the permission for updating the plugin
            if (BukkitUtils.playerHasPermission(player, "endersync.update")) {

                // Sends the update message to the player
                sendUpdateMessage(player);
            }
        }
    }

    /**
     * Compares the first three dot-separated numbers numerically, major first, and returns the
     * type of the highest one that grew. Example: current 1.4.2 against 1.5.0 gives FEATURE,
     * against 1.4.10 gives HOTFIX (10 > 2, unlike a text compare), against 1.3.9 gives null. It
     * also refreshes the cached latest version.
     */
    public UpdateType updateAvailable() {

        // Stores the current version
        final String currentVersion = Main.INSTANCE.getVersion();

        // Stores the latest version
        final String latestVersion = getLatestVersion();

        // Caches the latest version so that it can be used in other methods
        setLatestVersionCache(latestVersion);

        // Stores the seperated current version
        final String[] currentVersionParts = currentVersion.split("\\.");

        // Stores the seperated latest version
        final String[] latestVersionParts = latestVersion.split("\\.");

        // Checks if the latest version has a higher main indicator
        if (Integer.parseInt(latestVersionParts[0]) > Integer.parseInt(currentVersionParts[0])) {

            // Returns the release update type
            return UpdateType.RELEASE;
        }

        // Checks if the latest version has the same main indicator
        if (Integer.parseInt(latestVersionParts[0]) == Integer.parseInt(currentVersionParts[0])) {

            // Checks if the latest version has a higher feature indicator
            if (Integer.parseInt(latestVersionParts[1]) > Integer.parseInt(currentVersionParts[1])) {

                // Returns the feature update type
                return UpdateType.FEATURE;
            }

            // Checks if the latest version has the same feature indicator
            if (Integer.parseInt(latestVersionParts[1]) == Integer.parseInt(currentVersionParts[1])) {

                // Checks if the latest version has a higher hotfix indicator
                if (Integer.parseInt(latestVersionParts[2]) > Integer.parseInt(currentVersionParts[2])) {

                    // Returns the hotfix updated type
                    return UpdateType.HOTFIX;
                }
            }
        }

        // Reached when the versions are equal or the latest is older. Every part read must parse
        // as an integer or NumberFormatException is thrown. The third part is read only when the
        // first two match.
        return null;
    }

    /**
     * Asks the Spiget API for the latest version name. Returns "0.0.0" when the request fails, so
     * that no update is reported.
     */
    public String getLatestVersion() {

        final String URL = "https://api.spiget.org/v2/resources/" + Main.resourceID + "/versions/latest";

        // The name is cut out of the JSON text by matching the exact sequence "name": " including
        // the space, and the first match wins. Only IOException falls back; a response without
        // that sequence throws ArrayIndexOutOfBoundsException.
        try {

            // Stores the version json text
            final String result = readFrom(URL);

            // Temporaly splits the string into multiple parts for easier later filtering of the version
            final String[] parts = result.split("\"name\": \"");

            // Returns the higher version text
            return parts[1].split("\"")[0];
        } catch (IOException e) {

            return "0.0.0";
        }
    }

    /**
     * Returns the update notes for the given version, or an empty string when they cannot be
     * fetched.
     */
    public String getLatestVersionUpdateText(final String version) {

        final String URL = "https://git.example/plugin-dev/endersync/raw/release/" + version + "/updateInfo.txt";

        try {

            return readFrom(URL);
        } catch (IOException e) {

            return "";
        }
    }

    /**
     * update() downloads the new jar from this address.
     */
    public String getLatestVersionDownloadLink() {

        return "https://api.spiget.org/v2/resources/" + Main.resourceID + "/download";
    }

    /**
     * Reads the whole response as UTF-8 text, one char at a time until end of stream.
     * Try-with-resources closes the stream also when reading fails.
     */
    public static String readFrom(final String url) throws IOException {

        try (InputStream is = new URL(url).openStream()) {

            BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));

            StringBuilder sb = new StringBuilder();

            int cp;

            while ((cp = rd.read()) != -1) {

                sb.append((char) cp);
            }

            return sb.toString();
        }
    }

    // GETTERS

    public String getLatestVersionCache() {

        return latestVersionCache;
    }

    public boolean isUpdateInProgress() {

        return updateInProgress;
    }

    public boolean isShouldInformAdmin() {

        return shouldInformAdmin;
    }

    public String getInformOldVersion() {

        return informOldVersion;
    }

    public String getInformTimestamp() {

        return informTimestamp;
    }

    // SETTERS

    public void setLatestVersionCache(final String latestVersionCache) {

        this.latestVersionCache = latestVersionCache;
    }

    public void setUpdateInProgress(final boolean updateInProgress) {

        this.updateInProgress = updateInProgress;
    }

    public void setShouldInformAdmin(final boolean shouldInformAdmin) {

        this.shouldInformAdmin = shouldInformAdmin;
    }

    public void setInformOldVersion(final String informOldVersion) {

        this.informOldVersion = informOldVersion;
    }

    public void setInformTimestamp(final String informTimestamp) {

        this.informTimestamp = informTimestamp;
    }

}
