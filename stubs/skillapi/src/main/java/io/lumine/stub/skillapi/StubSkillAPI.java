// Stand-in for the SkillAPI plugin: SkillAPI's part and no more. Its console line `skillapi <player>` shows the
// experience the player was given.
package io.lumine.stub.skillapi;

import com.sucy.skill.SkillAPI;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class StubSkillAPI extends JavaPlugin {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 1) {
            return false;
        }
        Player player = getServer().getPlayerExact(args[0]);
        if (player == null) {
            sender.sendMessage("No player " + args[0] + " is online");
            return true;
        }
        sender.sendMessage(player.getName() + " has " + SkillAPI.getPlayerData(player).getExp() + " SkillAPI experience");
        return true;
    }
}
