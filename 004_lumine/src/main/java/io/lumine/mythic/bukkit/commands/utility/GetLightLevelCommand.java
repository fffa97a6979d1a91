/*
 * Reports the light at the block where a player stands, sending total, sky and block light as
 * colored chat lines, under its own permission node and a short alias.
 */
package io.lumine.mythic.bukkit.commands.utility;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class GetLightLevelCommand extends Command<MythicBukkit> {
    public GetLightLevelCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Light is read at the player's own location, and isConsoleFriendly returning false marks
        // the command as not meant for the console.
        Player p = (Player) sender;

        p.sendMessage(Text.colorizeLegacy("<gold>当前位置光照等级："));
        p.sendMessage(Text.colorizeLegacy("<gray>- <yellow>光照等级<white>: " + p.getLocation().getBlock().getLightLevel()));
        p.sendMessage(Text.colorizeLegacy("<gray>- <yellow>来自天空<white>: " + p.getLocation().getBlock().getLightFromSky()));
        p.sendMessage(Text.colorizeLegacy("<gray>- <yellow>来自方块<white>:" + p.getLocation().getBlock().getLightFromBlocks()));
        // Returns true for any arguments, since none are read.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return null;
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.utilities.getlightlevel";
    }

    @Override
    public boolean isConsoleFriendly() {
        return false;
    }

    @Override
    public String getName() {
        return "getlightlevel";
    }

    @Override
    public String[] getAliases() {
        // Lets players type gll in place of getlightlevel.
        return new String[]{"gll"};
    }

}
