/*
 * Configures dropped-item entities. instantiate reads the material, amount and pickup flag, and
 * defers building the item stack until after loading. spawn drops that stack at the location, and
 * applyOptions then sets the pickup rules on the result.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.mobs.entities.SpawnReason;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.core.logging.MythicLogger;

import java.util.function.Consumer;

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;

@Getter
public class BukkitItem extends BukkitEntityType {

    private final String headString = "";

    /**
     * Built at construction, so item is never null even before the deferred task in instantiate
     * has run.
     */
    private AbstractItemStack item = MythicBukkit.inst().getBootstrap().createItem("stone");
    private int amount = 1;
    private boolean canPickup = true;

    @Override
    public EntityType getBukkitType() {
        return EntityType.ITEM;
    }

    @Override
    public int getHeight() {
        return 1;
    }

    @Override
    public void instantiate(MythicConfig mc) {
        String mat = mc.getString("Options.Item", "STONE");
        // Delay
        MythicBukkit.inst().getClock().queueAfterLoad(() -> {
            try {
                this.item = MythicBukkit.inst().getBootstrap().createItem(mat);
            } catch (Exception ex) {
                // On failure the error is logged and item keeps the value it held before.
                MythicLogger.errorGenericConfig("Invalid item entity material specified");
                ex.printStackTrace();
            }
        });

        this.amount = mc.getInteger("Options.Amount", 1);
        this.canPickup = mc.getBoolean("Options.CanPickup", true);
    }

    @Override
    public Entity spawn(Location location, SpawnReason reason, Consumer<Entity> prespawnFunc) {
        // Drops the item through the world instead of a generic entity spawn. The reason and
        // prespawnFunc arguments are not used here.
        return location.getWorld().dropItem(location, BukkitAdapter.adapt(item));
    }

    @Override
    public Entity applyOptions(Entity entity) {
        Item item = (Item) entity;

        // One flag controls pickup by both mobs and players.
        item.setCanMobPickup(canPickup);
        item.setCanPlayerPickup(canPickup);
        return item;
    }
}
