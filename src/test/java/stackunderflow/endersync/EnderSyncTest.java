/*
 * Runs the plugin inside StandInServer, loaded from the test classpath, against an UpdateServer
 * that serves the updates folder over HTTPS. Before each test the plugins and updates folders are
 * emptied and an installed endersync-1.0.0.jar is written. Standard output is captured: the
 * console prints messages bare, and each player prints them after its [name]. Tests assert on that
 * text, on UpdateType results and on which jars exist.
 */
package stackunderflow.endersync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpsServer;

import stackunderflow.endersync.autoupdater.AutoUpdater;
import stackunderflow.endersync.autoupdater.UpdateType;
import stackunderflow.endersync.utils.Configuration;
import stackunderflow.endersync.utils.StringFormatter;
import stubs.StandInServer;
import stubs.UpdateServer;

public class EnderSyncTest {

    /**
     * Saved once, so tearDown can restore the real stream after setUp redirects System.out.
     */
    private static final PrintStream STDOUT = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * JUnit creates a new test object for each test, so each test gets a fresh server, which its
     * constructor also installs as the static Bukkit server.
     */
    private final StandInServer server = new StandInServer();
    private HttpsServer updates;

    @Before
    public void setUp() throws IOException {
        for (String folder : new String[] {"plugins", "updates"}) {
            if (new File(folder).exists()) {
                try (Stream<Path> paths = Files.walk(Paths.get(folder))) {
                    paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
                }
            }
            new File(folder).mkdirs();
        }
        write("plugins/endersync-1.0.0.jar", "1.0.0");
        // Autoflush, with UTF-8 here and in has(), so the § colour codes survive the round trip.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        System.setOut(STDOUT);
        if (updates != null) {
            // A delay of 0 stops the listener at once, freeing port 443 for the next test's
            // start().
            updates.stop(0);
        }
    }

    private static void write(String path, String text) throws IOException {
        Files.write(Paths.get(path), text.getBytes(StandardCharsets.UTF_8));
    }

    private void start(String version) throws Exception {
        // Each jar's text is its version, so tests can tell which file was downloaded;
        // UpdateServer works out the latest version on every request, so jars written later are
        // seen too.
        write("updates/endersync-" + version + ".jar", version);
        updates = UpdateServer.start(new File("updates"));
    }

    private void enable(String... players) throws Exception {
        for (String player : players) {
            // Players join before the plugin loads, so they are online when onEnable sends its
            // notices; 'bob endersync.update' gives bob that one permission.
            server.run("join " + player);
        }
        server.load(getClass().getClassLoader());
    }

    private void has(String text) {
        assertTrue(text, out.toString(StandardCharsets.UTF_8).contains(text));
    }

    private static boolean installed(String version) {
        return new File("plugins/endersync-" + version + ".jar").exists();
    }

    @Test
    public void startWritesConfigAndRegistersCommand() throws Exception {
        enable();
        assertTrue(new File("plugins/endersync/config.yml").isFile() && new File("plugins/endersync/lang.yml").isFile());
        // Sent as the console, whose hasPermission in StandInServer is always true.
        server.run("endersync update");
        has("§7[§dEnderSync§7] §aNo update available");
    }

    @Test
    public void updateCommandChecksPermissionAndJar() throws Exception {
        enable("alice", "bob endersync.update");
        // es reaches the same executor as endersync through the alias map StandInServer builds
        // from plugin.yml; alice holds no permission.
        server.run("as alice es update");
        server.run("as bob es update");
        has("[alice] §7[§dEnderSync§7] §cYou do not have permission");
        has("[bob] §7[§dEnderSync§7] §aNo update available");
        new File("plugins/endersync-1.0.0.jar").delete();
        server.run("es update");
        has("§7[§bUPDATER§7] §cCould not find plugins/endersync-1.0.0.jar");
    }

    @Test
    public void updateTypeFollowsVersionParts() throws Exception {
        start("0.9.9");
        enable();
        // The server's latest version grows each round: 0.9.9 and 1.0.0 are not newer than the
        // installed 1.0.0, so null; 1.0.1 changes the last part (HOTFIX), 1.1.0 the middle
        // (FEATURE), 2.0.0 the first (RELEASE).
        UpdateType[] expected = {null, null, UpdateType.HOTFIX, UpdateType.FEATURE, UpdateType.RELEASE};
        String[] versions = {"0.9.9", "1.0.0", "1.0.1", "1.1.0", "2.0.0"};
        for (int i = 0; i < versions.length; i++) {
            write("updates/endersync-" + versions[i] + ".jar", versions[i]);
            assertEquals(versions[i], expected[i], AutoUpdater.INSTANCE.updateAvailable());
        }
    }

    @Test
    public void updateCommandInstallsLatestJar() throws Exception {
        start("1.0.1");
        enable("alice", "bob endersync.update");
        server.run("as bob es update");
        assertEquals("1.0.1", new String(Files.readAllBytes(Paths.get("plugins/endersync-1.0.1.jar"))));
        assertFalse(installed("1.0.0"));
        has("[EnderSync] §7[§bUPDATER§7] §aSuccessfully updated to version: §e1.0.1");
        has("[alice] §7[§dEnderSync§7] §7The server is installing an update");
        has("[bob] §7[§dEnderSync§7] §7[§bUPDATER§7] §fUpdating from §ev1.0.0 §fto §ev1.0.1");
        has("[bob] §7[§aEnderSync§7] §7[§bUPDATER§7] §aUpdated from §ev1.0.0 §ato §ev1.0.1");
        has("[bob] §7[§aEnderSync§7] §7[§bUPDATER§7] §cYou still need to restart");
    }

    @Test
    public void autoUpdateInstallsOnlyWhenConfigured() throws Exception {
        start("1.0.1");
        enable("bob endersync.update");
        has("[bob]   §d§lNew update available! (§e§lv1.0.0 §d§l-> §e§lv1.0.1§d§l)");
        has("[EnderSync]   §d§lNew update available!");
        assertFalse(installed("1.0.1"));
        Path config = Paths.get("plugins/endersync/config.yml");
        // The text replace only has an effect if config.yml holds exactly 'autoInstallHotfixes:
        // false'; reload then reruns onEnable, which builds a new Configuration that reads the
        // edited file.
        write(config.toString(), new String(Files.readAllBytes(config)).replace("autoInstallHotfixes: false", "autoInstallHotfixes: true"));
        server.run("reload");
        assertTrue(installed("1.0.1") && !installed("1.0.0"));
    }

    @Test
    public void failedDownloadKeepsOldJarAndAllowsRetry() throws Exception {
        start("1.0.1");
        enable("bob endersync.update");
        // Queried while the server still answers; stopping it next makes update() fail, which must
        // keep 1.0.0 and allow a second try once a new server is up.
        AutoUpdater.INSTANCE.updateAvailable();
        updates.stop(0);
        assertFalse(AutoUpdater.INSTANCE.update());
        has("[bob] §7[§cEnderSync§7] §7[§bUPDATER§7] §cUpdate from §ev1.0.0 §cto §ev1.0.1 §cfailed!");
        assertTrue(installed("1.0.0"));
        updates = UpdateServer.start(new File("updates"));
        assertTrue(AutoUpdater.INSTANCE.update() && installed("1.0.1"));
    }

    @Test
    public void updateRefusesWhileRunningOrWithoutOldJar() throws Exception {
        enable();
        AutoUpdater.INSTANCE.setUpdateInProgress(true);
        assertFalse(AutoUpdater.INSTANCE.update());
        AutoUpdater.INSTANCE.setUpdateInProgress(false);
        new File("plugins/endersync-1.0.0.jar").delete();
        assertFalse(AutoUpdater.INSTANCE.update());
        // The §c after [EnderSync] matches the format of Main.logError.
        has("[EnderSync] §c§7[§bUPDATER§7] §cCould not find plugins/endersync-1.0.0.jar");
        assertFalse(AutoUpdater.INSTANCE.isUpdateInProgress());
    }

    @Test
    public void updateTextIsServedOrEmpty() throws Exception {
        new File("updates/1.0.1").mkdirs();
        write("updates/1.0.1/updateInfo.txt", "Fixes the sync.");
        start("1.0.1");
        // The text comes from <version>/updateInfo.txt under UpdateServer's text path; once the
        // server stops, an empty string is expected rather than an exception.
        assertEquals("Fixes the sync.", new AutoUpdater().getLatestVersionUpdateText("1.0.1"));
        updates.stop(0);
        assertEquals("", new AutoUpdater().getLatestVersionUpdateText("1.0.1"));
    }
}
