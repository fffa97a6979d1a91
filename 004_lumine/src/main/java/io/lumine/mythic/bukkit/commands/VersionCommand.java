/*
 * Sends a single line naming the plugin, its version and build number, and the server software and
 * version it runs on; it can also be called as "v" or "ver".
 */
package io.lumine.mythic.bukkit.commands;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * Shows the plugin's version and build, and the server it runs on.
 */
public class VersionCommand extends Command<MythicBukkit> {

    public VersionCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        MythicBukkit plugin = getPlugin();
        // The whole line is built as one string. The Premium suffix appears only when isVolatile()
        // is true and the version sits inside gold tags. The server is called Paper when
        // ServerVersion.isPaper() holds and Spigot otherwise, followed by ServerVersion.get().
        CommandHelper.sendInfo(sender, "MythicMobs" + (MythicBukkit.isVolatile() ? " Premium" : "")
                + " v<gold>" + plugin.getVersion() + "</gold> (build " + plugin.getBuildNumber() + ") on "
                + (ServerVersion.isPaper() ? "Paper" : "Spigot") + " " + ServerVersion.get());
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.version";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "version";
    }

    @Override
    public String[] getAliases() {
        return new String[] {"v", "ver"};
    }
}
