// Stand-in for the Residence plugin: Residence's part and no more. Its line `res create <name> <x1,y1,z1> <x2,y2,z2>`
// makes a residence between the two corners, in the player's world (the first world from the console).
package io.lumine.stub.residence;

import com.bekvon.bukkit.residence.api.ResidenceApi;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class StubResidence extends JavaPlugin {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 4 || !args[0].equalsIgnoreCase("create")) {
            return false;
        }
        World world = sender instanceof Player player ? player.getWorld() : getServer().getWorlds().get(0);
        if (ResidenceApi.getResidenceManager().addResidence(args[1], corner(world, args[2]), corner(world, args[3]))) {
            sender.sendMessage("You have created residence " + args[1] + " in " + world.getName());
        } else {
            sender.sendMessage("Residence " + args[1] + " already exists");
        }
        return true;
    }

    private static Location corner(World world, String xyz) {
        String[] parts = xyz.split(",");
        return new Location(world, Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]));
    }
}
