/*
 * Mutable message builder: each replace rewrites the stored text in place, and getSTR finally
 * swaps {prefix} for the lang.yml entry prefix.neutral, prefix.success or prefix.failure.
 */
package stackunderflow.endersync.utils;

import org.bukkit.command.CommandSender;

public class StringFormatter {

    private String STR;
    private String prefix = "neutral";

    public StringFormatter(String STR) {
        this.STR = STR;
    }

    public StringFormatter replace(String target, String replacement) {
        STR = STR.replace(target, replacement);
        return this;
    }

    /**
     * The last call wins; once set, the prefix cannot go back to neutral.
     */
    public StringFormatter setSuccess(boolean success) {
        prefix = success ? "success" : "failure";
        return this;
    }

    public String getSTR() {
        return STR.replace("{prefix}", Configuration.INSTANCE.get("lang").getString("prefix." + prefix));
    }

    public void sendMessageTo(CommandSender receiver) {
        receiver.sendMessage(getSTR());
    }
}
