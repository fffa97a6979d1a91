// Stand-in for the PlotSquared plugin: PlotSquared's part and no more. A player's `plot claim` makes the player the
// owner of the plot the player stands in.
package io.lumine.stub.plotsquared;

import com.plotsquared.bukkit.util.BukkitUtil;
import com.plotsquared.core.plot.Plot;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class StubPlotSquared extends JavaPlugin {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 1 || !args[0].equalsIgnoreCase("claim")) {
            return false;
        }
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command must be used by a player");
            return true;
        }
        Plot plot = Plot.getPlot(BukkitUtil.adapt(player.getLocation()));
        if (plot.hasOwner()) {
            player.sendMessage("This plot is already claimed");
            return true;
        }
        plot.setOwner(player.getUniqueId());
        player.sendMessage("You claimed plot " + plot.getId() + " of " + plot.getWorldName());
        return true;
    }
}
