// Stand-in for the PhatLoots plugin: PhatLoots' part and no more. Its console line
// `pl create <table> <material>[:amount][,...] [exp] [money]` sets up a loot table (replacing one of that name).
package io.lumine.stub.phatloots;

import com.codisimus.plugins.phatloots.PhatLoot;
import com.codisimus.plugins.phatloots.PhatLootsAPI;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class StubPhatLoots extends JavaPlugin {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 3 || !args[0].equalsIgnoreCase("create")) {
            return false;
        }
        List<ItemStack> items = new ArrayList<>();
        for (String entry : args[2].split(",")) {
            String[] parts = entry.split(":");
            Material material = Material.matchMaterial(parts[0]);
            if (material == null) {
                sender.sendMessage("Unknown material " + parts[0]);
                return true;
            }
            items.add(new ItemStack(material, parts.length > 1 ? Integer.parseInt(parts[1]) : 1));
        }
        int exp = args.length > 3 ? Integer.parseInt(args[3]) : 0;
        double money = args.length > 4 ? Double.parseDouble(args[4]) : 0;
        PhatLootsAPI.addPhatLoot(new PhatLoot(args[1], items, exp, money));
        sender.sendMessage("Created loot table " + args[1] + ": " + items.size() + " item(s), " + exp + " exp, " + money + " money");
        return true;
    }
}
