/*
 * Describes a skeleton mob type that only reads whether conversion is blocked, falling back to the
 * plugin-wide default, and applies that to each spawned skeleton in applyOptions.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Skeleton;
import org.bukkit.inventory.ItemStack;

@Getter
public class BukkitSkeleton extends BukkitEntityType {

    private final String headString = "";
    /**
     * Built once per instance from the skeleton skull material and exposed through the Lombok
     * getter.
     */
    private final ItemStack head = ItemFactory.of(Material.SKELETON_SKULL).build();

    private boolean preventConversion = false;

    @Override
    public EntityType getBukkitType() {
        return EntityType.SKELETON;
    }

    @Override
    public int getHeight() {
        return 2;
    }

    @Override
    public void instantiate(MythicConfig mc) {
        preventConversion = mc.getBoolean(
            "Options.PreventConversion",
            MythicBukkit.inst().getConfiguration().getPreventConversionByDefault()
        );
    }

    @Override
    public Entity applyOptions(Entity e) {
        final Skeleton skeleton = (Skeleton) e;

        if (preventConversion) {
            // The largest int value delays the conversion timer as far as it can go; when the
            // option is off the skeleton keeps its vanilla timer.
            skeleton.setConversionTime(Integer.MAX_VALUE);
        }

        return skeleton;
    }

}
