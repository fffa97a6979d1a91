// Stand-in for the Heroes plugin: Heroes' part and no more. Its console line `hero <player>` shows the experience
// the player's hero has gained.
package io.lumine.stub.heroes;

import com.herocraftonline.heroes.Heroes;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class StubHeroes extends Heroes {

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
        sender.sendMessage(player.getName() + " has " + getCharacterManager().getHero(player).getExperience() + " Heroes experience");
        return true;
    }
}
