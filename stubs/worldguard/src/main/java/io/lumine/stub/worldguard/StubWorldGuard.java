// Stand-in for the WorldGuard plugin: WorldGuard's part and no more. A player's `rg define <id>` makes a cuboid
// region of the player's WorldEdit selection, kept by the platform's region container for the player's world.
package io.lumine.stub.worldguard;

import com.sk89q.worldedit.IncompleteRegionException;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class StubWorldGuard extends JavaPlugin {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 2 || !args[0].equalsIgnoreCase("define")) {
            return false;
        }
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command must be used by a player");
            return true;
        }
        World world = BukkitAdapter.adapt(player.getWorld());
        Region selection;
        try {
            selection = WorldEdit.getInstance().getSessionManager().get(BukkitAdapter.adapt(player)).getSelection(world);
        } catch (IncompleteRegionException ex) {
            player.sendMessage("Please select an area first. Use WorldEdit to make a selection! (see: //pos1, //pos2)");
            return true;
        }
        // This is always a cuboid of the selection's bounds, whereas WorldGuard makes a polygonal
        // region from a polygonal selection.
        ProtectedCuboidRegion region = new ProtectedCuboidRegion(args[1], selection.getMinimumPoint(), selection.getMaximumPoint());
        // A region that already has this id is silently replaced here, whereas WorldGuard refuses
        // the name.
        WorldGuard.getInstance().getPlatform().getRegionContainer().get(world).addRegion(region);
        player.sendMessage("A new region has been made named '" + region.getId() + "'.");
        return true;
    }
}
