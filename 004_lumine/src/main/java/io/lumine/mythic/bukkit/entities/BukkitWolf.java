/*
 * Configures wolves. instantiate reads age, taming, anger, variant and collar colour from the mob
 * config, and applyOptions writes them onto each spawned wolf. The variant goes through the
 * plugin's compatibility handler rather than the Wolf API. The static getOwner resolves a mob's
 * owning player.
 */
package io.lumine.mythic.bukkit.entities;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.entities.properties.AgeableProperty;
import io.lumine.mythic.bukkit.entities.properties.TameableEntityType;
import io.lumine.mythic.bukkit.entities.properties.TameableProperty;
import io.lumine.mythic.core.mobs.ActiveMob;

import lombok.Getter;

import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;

@Getter
public class BukkitWolf extends BukkitEntityType implements TameableEntityType {

    private AgeableProperty ageableProperty;
    private TameableProperty tameableProperty;
    private boolean angry = false;
    private DyeColor color = null;
    private boolean tameable = false;
    private String variant;
    private DyeColor collarColor;

    @Override
    public EntityType getBukkitType() {
        return EntityType.WOLF;
    }

    @Override
    public int getHeight() {
        return 1;
    }

    @Override
    public void instantiate(MythicConfig mc) {
        this.ageableProperty = new AgeableProperty(mc);
        // Bones are the only taming material given to the property.
        this.tameableProperty = new TameableProperty(mc, Sets.immutableEnumSet(Material.BONE));

        this.angry = mc.getBoolean("Options.Angry", false);
        
        // The variant can come from either of the two keys. A null result means no variant is set
        // at spawn.
        this.variant = mc.getString(new String[] { "Options.Variant", "Options.WolfType" }, null);
        String collarColor = mc.getString(new String[] { "Options.Color", "Options.CollarColor"}, null);
        // The colour name is upper-cased, so "red" becomes DyeColor.RED. An unknown name is
        // swallowed silently and leaves collarColor null, so applyOptions keeps the wolf's default
        // collar.
        if (collarColor != null) {
            try {
                this.collarColor = DyeColor.valueOf(collarColor.toUpperCase());
            } catch (Throwable e) {}
        }
    }

    @Override
    public Entity applyOptions(Entity entity) {
        Wolf e = (Wolf) entity;
        // The result of the age property is cast back to Wolf and used for the later setters.
        e = (Wolf) this.ageableProperty.applyProperties(e);
        // This is always applied, so the default false actively clears anger instead of leaving it
        // unchanged.
        e.setAngry(angry);
        if (variant != null)
        	getPlugin().getVolatileCodeHandler().getCompatibilityHandler().setWolfVariant(e, variant);
        if (collarColor != null)
            e.setCollarColor(collarColor);
        return e;
    }

    /**
     * Returns the adapted owner only when the mob's entity is a Wolf whose owner is a Player
     * instance. Otherwise it returns null.
     */
    public static AbstractPlayer getOwner(ActiveMob am) {
        Entity e = BukkitAdapter.adapt(am.getEntity());
        if (e instanceof Wolf) {
            Wolf w = (Wolf) e;
            if (w.getOwner() instanceof Player)
                return BukkitAdapter.adapt((Player) w.getOwner());
        }
        return null;
    }
}
