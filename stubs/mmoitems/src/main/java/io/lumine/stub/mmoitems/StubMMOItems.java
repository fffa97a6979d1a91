// Stand-in for the MMOItems plugin: MMOItems' part and no more (MMOItems.plugin is set when it is made). Its console
// line `mi create <type> <id> <material> [display name]` adds an item of that type (the type too, if new).
package io.lumine.stub.mmoitems;

import java.util.Arrays;

import net.Indyuce.mmoitems.MMOItems;
import net.Indyuce.mmoitems.api.Type;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class StubMMOItems extends MMOItems {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 4 || !args[0].equalsIgnoreCase("create")) {
            return false;
        }
        Material material = Material.matchMaterial(args[3]);
        if (material == null) {
            sender.sendMessage("Unknown material " + args[3]);
            return true;
        }
        Type type = new Type(args[1]);
        if (!getTypes().has(type.getId())) {
            getTypes().register(type);
        }
        ItemStack item = new ItemStack(material);
        if (args.length > 4) {
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(String.join(" ", Arrays.copyOfRange(args, 4, args.length)));
            item.setItemMeta(meta);
        }
        getItems().setItem(type, args[2], item);
        sender.sendMessage("Created " + type.getId() + "." + args[2].toUpperCase().replace("-", "_") + ": " + material);
        return true;
    }
}
