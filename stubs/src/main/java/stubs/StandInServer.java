package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

// Stand-in for a Bukkit server: loads and enables plugins/*.jar, then takes console lines from standard input.
public class StandInServer implements Server {

    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        public void sendMessage(String message) {
            System.out.println(message);
        }

        public boolean hasPermission(String name) {
            return true;
        }
    };
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        for (File jar : new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"))) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.equals("stop");) {
            server.run(line);
        }
        server.plugins.forEach(JavaPlugin::onDisable);
    }

    public StandInServer() {
        Bukkit.setServer(this);
    }

    public void load(ClassLoader loader) throws Exception {
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getConstructor().newInstance();
        plugin.init(description, new File("plugins", description.getName()));
        description.getCommands().forEach((name, values) -> {
            commands.put(name, plugin.getCommand(name));
            for (Object alias : (List<?>) values.getOrDefault("aliases", List.of())) {
                commands.put((String) alias, plugin.getCommand(name));
            }
        });
        plugins.add(plugin);
        plugin.onEnable();
    }

    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].equals("join")) {
            players.put(words[1], player(words[1], Arrays.asList(words).subList(2, words.length)));
        } else if (words[0].equals("as")) {
            command(players.get(words[1]), Arrays.copyOfRange(words, 2, words.length));
        } else if (words[0].equals("reload")) {
            // Unlike Bukkit's reload, which unloads plugins and loads new instances from their
            // jars, this disables and re-enables the same objects, so their static fields persist.
            plugins.forEach(JavaPlugin::onDisable);
            plugins.forEach(JavaPlugin::onEnable);
        } else {
            command(console, words);
        }
    }

    private void command(CommandSender sender, String[] words) {
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command");
        } else {
            // The result is ignored here, whereas Bukkit sends the command's usage text when an
            // executor returns false.
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private static Player player(String name, Collection<String> permissions) {
        return new Player() {
            public void sendMessage(String message) {
                System.out.println("[" + name + "] " + message);
            }

            // Only permissions named after join count; Bukkit also grants them through operator
            // status and plugin defaults.
            public boolean hasPermission(String permission) {
                return permissions.contains(permission);
            }
        };
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return players.values();
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }
}
