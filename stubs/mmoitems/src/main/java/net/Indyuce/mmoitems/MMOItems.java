// Stand-in for MMOItems' API: net.Indyuce.mmoitems.MMOItems, the plugin, reached through the static plugin field,
// with its item types, items and custom blocks (all in memory).
package net.Indyuce.mmoitems;

import net.Indyuce.mmoitems.manager.BlockManager;
import net.Indyuce.mmoitems.manager.ItemManager;
import net.Indyuce.mmoitems.manager.TypeManager;

import org.bukkit.plugin.java.JavaPlugin;

public class MMOItems extends JavaPlugin {

    public static MMOItems plugin;

    private final TypeManager typeManager = new TypeManager();
    private final ItemManager itemManager = new ItemManager();
    private final BlockManager blockManager = new BlockManager();

    public MMOItems() {
        plugin = this;
    }

    public TypeManager getTypes() {
        return typeManager;
    }

    public ItemManager getItems() {
        return itemManager;
    }

    public BlockManager getCustomBlocks() {
        return blockManager;
    }
}
