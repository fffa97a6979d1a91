// Stand-in for the MythicDrops plugin: MythicDrops' part and no more. Its console line
// `md tier <tier> <material> [display name]` adds an item to the tier (the tier too, if new).
package io.lumine.stub.mythicdrops;

import com.tealcube.minecraft.bukkit.mythicdrops.api.MythicDropsApi;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class StubMythicDrops extends JavaPlugin {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 3 || !args[0].equalsIgnoreCase("tier")) {
            return false;
        }
        Material material = Material.matchMaterial(args[2]);
        if (material == null) {
            sender.sendMessage("Unknown material " + args[2]);
            return true;
        }
        ItemStack item = new ItemStack(material);
        if (args.length > 3) {
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(String.join(" ", Arrays.copyOfRange(args, 3, args.length)));
            item.setItemMeta(meta);
        }
        MythicDropsApi.getMythicDrops().addTierItem(args[1], item);
        sender.sendMessage("Added " + material + " to tier " + args[1]);
        return true;
    }
}
