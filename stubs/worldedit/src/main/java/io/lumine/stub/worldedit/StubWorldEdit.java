// Stand-in for the WorldEdit plugin: WorldEdit's part and no more. A player's `//pos1 [x,y,z]` and `//pos2 [x,y,z]`
// set the corners of the player's cuboid selection in the player's world (where the player stands, or at the
// given block), kept in the player's session.
package io.lumine.stub.worldedit;

import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.RegionSelector;
import com.sk89q.worldedit.regions.selector.CuboidRegionSelector;
import com.sk89q.worldedit.world.World;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class StubWorldEdit extends JavaPlugin {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command must be used by a player");
            return true;
        }
        Location at = player.getLocation();
        BlockVector3 position = BlockVector3.at(at.getBlockX(), at.getBlockY(), at.getBlockZ());
        if (args.length > 0) {
            String[] xyz = args[0].split(",");
            position = BlockVector3.at(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
        }
        World world = BukkitAdapter.adapt(player.getWorld());
        RegionSelector selector = WorldEdit.getInstance().getSessionManager().get(BukkitAdapter.adapt(player)).getRegionSelector(world);
        boolean first = command.getName().equals("pos1");
        if (first) {
            ((CuboidRegionSelector) selector).selectPrimary(position);
        } else {
            ((CuboidRegionSelector) selector).selectSecondary(position);
        }
        player.sendMessage((first ? "First" : "Second") + " position set to (" + position.getX() + ", " + position.getY() + ", " + position.getZ() + ").");
        return true;
    }
}
