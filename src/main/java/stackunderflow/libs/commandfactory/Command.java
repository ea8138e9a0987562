/*
 * Bukkit executor base that accepts a call only when the label and each argument match an alias
 * set added with addToken, position by position. A match goes to onPlayerCall for players and to
 * onConsoleCall for any other sender, each time with an empty argument map; a mismatch returns
 * false.
 */
package stackunderflow.libs.commandfactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public abstract class Command implements CommandExecutor {

    private final String name;
    private final List<List<String>> tokens = new ArrayList<>();

    public Command(String name) {
        this.name = name;
    }

    public Command addToken(String... aliases) {
        tokens.add(List.of(aliases));
        return this;
    }

    public abstract void onPlayerCall(Player sender, Map<String, CommandArg> args);

    public abstract void onConsoleCall(CommandSender sender, Map<String, CommandArg> args);

    @Override
    public boolean onCommand(CommandSender sender, org.bukkit.command.Command command, String label, String[] args) {
        List<String> words = new ArrayList<>(List.of(args));
        words.add(0, label);
        // Example: tokens [[endersync, es], [update]] accept 'es update', but 'es' and 'es update
        // now' fail this count check.
        if (words.size() != tokens.size()) {
            return false;
        }
        for (int i = 0; i < words.size(); i++) {
            if (!tokens.get(i).contains(words.get(i).toLowerCase())) {
                return false;
            }
        }
        if (sender instanceof Player) {
            onPlayerCall((Player) sender, new HashMap<>());
        } else {
            onConsoleCall(sender, new HashMap<>());
        }
        return true;
    }
}
