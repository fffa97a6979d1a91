/*
 * Adapts the axolotl mob to a config-driven spawning system. instantiate reads the mob's config
 * once into fields. spawn creates an axolotl at a location, and applyOptions then sets its age and
 * an optional variant. instantiate must run before applyOptions or getTameableProperty, since both
 * use the properties it builds.
 */
package io.lumine.mythic.bukkit.entities;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.mobs.entities.SpawnReason;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.entities.properties.AgeableProperty;
import io.lumine.mythic.bukkit.entities.properties.TameableEntityType;
import io.lumine.mythic.bukkit.entities.properties.TameableProperty;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;

import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Axolotl;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

public class BukkitAxolotl extends BukkitEntityType implements TameableEntityType {

    private final int height = 1;
    private final String headString = "";
    final private ItemStack head = ItemFactory.of(Material.AXOLOTL_BUCKET).build();
    private AgeableProperty ageableProperty;
    private TameableProperty tameableProperty;
    private boolean tameable;
    private String type;

    @Override
    public void instantiate(MythicConfig mc) {
        this.ageableProperty = new AgeableProperty(mc);
        // The tameable property is built with water and tropical fish buckets as its item set.
        this.tameableProperty = new TameableProperty(mc, Sets.immutableEnumSet(Material.WATER_BUCKET, Material.TROPICAL_FISH_BUCKET));
        this.tameable = mc.getBoolean("Options.Tameable", false);
        // A null default means no variant is forced, so applyOptions leaves the spawned axolotl's
        // variant as it is.
        this.type = mc.getString("Options.Type", null);
    }

    @Override
    public Entity spawn(Location location, SpawnReason reason, Consumer<Entity> prespawnFunc) {
        return spawnEntity(location, EntityType.AXOLOTL, reason, prespawnFunc);
    }

    @Override
    public Entity applyOptions(Entity entity) {
        Axolotl e = (Axolotl) entity;
        this.ageableProperty.applyProperties(entity);
        if (this.type != null) {
            // The type is upper-cased before the lookup, so "blue" in config matches BLUE. A name
            // matching no variant makes valueOf throw IllegalArgumentException.
            e.setVariant(Axolotl.Variant.valueOf(this.type.toUpperCase()));
        }
        return e;
    }

    @Override
    public boolean compare(Entity e) {
        // Any axolotl matches, whatever its variant or age.
        return e instanceof Axolotl;
    }

    public boolean isTameable() {
        return this.tameable;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public String getHeadString() {
        return headString;
    }

    @Override
    public ItemStack getHead() {
        return head;
    }

    @Override
    public TameableProperty getTameableProperty() {
        return this.tameableProperty;
    }

}
