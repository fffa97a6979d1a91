// Stand-in for the PlaceholderAPI plugin: a plugin that is present and enabled, so that others hook into it; its API
// (me.clip.placeholderapi.PlaceholderAPI) works without it. Its line `papi parse <player> <text>` prints the text
// with its placeholders filled for that player.
package io.lumine.stub.placeholderapi;

import java.util.Arrays;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class StubPlaceholderAPI extends JavaPlugin {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 3 || !args[0].equalsIgnoreCase("parse")) {
            return false;
        }
        String text = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        sender.sendMessage(PlaceholderAPI.setPlaceholders(getServer().getOfflinePlayer(args[1]), text));
        return true;
    }
}
