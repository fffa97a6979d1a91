// Stand-in for MMOItems' API: net.Indyuce.mmoitems.api.droptable.item.MMOItemDropItem, a drop of an MMOItems item
// (type and id) with its drop chance, chance to be unidentified and amount range.
package net.Indyuce.mmoitems.api.droptable.item;

import net.Indyuce.mmoitems.MMOItems;
import net.Indyuce.mmoitems.api.Type;
import net.Indyuce.mmoitems.api.player.PlayerData;

import org.bukkit.inventory.ItemStack;

public class MMOItemDropItem {

    private final Type type;
    private final String id;
    private final double drop;
    private final double unidentified;
    private final int min;
    private final int max;

    public MMOItemDropItem(Type type, String id, double drop, double unidentified, int min, int max) {
        this.type = type;
        this.id = id;
        this.drop = drop;
        this.unidentified = unidentified;
        this.min = min;
        this.max = max;
    }

    public Type getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public double getUnidentified() {
        return unidentified;
    }

    /**
     * The item with the amount, or null when the item is unknown. The player may be null. Items are not made
     * unidentified here.
     */
    public ItemStack getItem(PlayerData player, int amount) {
        ItemStack item = MMOItems.plugin.getItems().getItem(type, id);
        if (item == null) {
            return null;
        }
        item.setAmount(amount);
        return item;
    }
}
