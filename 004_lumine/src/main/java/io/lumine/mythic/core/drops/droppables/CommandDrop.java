/*
 * Turns a drop line into a console command that runs when the drop is given. The constructor reads
 * the command option once, strips one pair of surrounding quotes and parses special characters
 * into a placeholder string. dispatchCommand fills that string from the metadata and the player,
 * then swaps in the rolled amount and the player name before the console runs it.
 */
package io.lumine.mythic.core.drops.droppables;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.drops.ICommandDrop;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.drops.Drop;
import io.lumine.mythic.core.skills.SkillString;

import org.bukkit.Bukkit;

/**
 * Runs a console command: command{c="give<&sp><trigger.name><&sp>diamond<&sp><drop.amount>"}.
 * The placeholders of the line are filled from the drop; &lt;drop.amount&gt; is the rolled amount.
 */
public class CommandDrop extends Drop implements ICommandDrop {

    private final PlaceholderString command;

    public CommandDrop(String line, MythicLineConfig config) {
        super(line, config);
        String cmd = config.getString(new String[] { "command", "cmd", "c" }, "");
        // Requiring a length above one leaves a lone quote character as it is, so "say hi" becomes
        // say hi.
        if (cmd.length() > 1 && cmd.startsWith("\"") && cmd.endsWith("\"")) {
            cmd = cmd.substring(1, cmd.length() - 1);
        }
        this.command = PlaceholderString.of(SkillString.parseMessageSpecialChars(cmd));
    }

    @Override
    public void dispatchCommand(AbstractPlayer player, DropMetadata metadata, double amount) {
        String cmd = player == null ? command.get(metadata) : command.get(metadata, player);
        if (cmd == null || cmd.isEmpty()) {
            return;
        }
        // The amount is truncated, not rounded, so 2.9 gives 2.
        cmd = cmd.replace("<drop.amount>", String.valueOf((int) amount));
        if (player != null) {
            cmd = cmd.replace("<trigger.name>", player.getName());
        }
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
    }
}
