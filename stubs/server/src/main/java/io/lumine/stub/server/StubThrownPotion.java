// Stand-in for the server API (ThrownPotion): a thrown potion; its effects are none here.
package io.lumine.stub.server;

import java.util.ArrayList;
import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

public class StubThrownPotion extends StubProjectile implements ThrownPotion {

    private static final Material DEFAULT_ITEM = Material.SPLASH_POTION;
    private ItemStack item = new ItemStack(DEFAULT_ITEM);

    public StubThrownPotion(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public ItemStack getItem() {
        return item.clone();
    }

    @Override
    public void setItem(ItemStack item) {
        this.item = item == null ? new ItemStack(DEFAULT_ITEM) : item.clone();
    }

    @Override
    public Collection<PotionEffect> getEffects() {
        // Always a new empty list in this stub, whatever the item; the server's ThrownPotion lists
        // the effects of its potion item.
        return new ArrayList<>();
    }
}
