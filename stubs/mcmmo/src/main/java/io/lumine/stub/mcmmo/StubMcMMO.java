// Stand-in for the mcMMO plugin: mcMMO's part and no more. Its console line `mcmmo <player> <skill>` shows the
// player's experience in the skill.
package io.lumine.stub.mcmmo;

import com.gmail.nossr50.api.ExperienceAPI;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class StubMcMMO extends JavaPlugin {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 2) {
            return false;
        }
        Player player = getServer().getPlayerExact(args[0]);
        if (player == null) {
            sender.sendMessage("No player " + args[0] + " is online");
            return true;
        }
        sender.sendMessage(player.getName() + " has " + ExperienceAPI.getXP(player, args[1]) + " " + args[1].toUpperCase() + " experience");
        return true;
    }
}
