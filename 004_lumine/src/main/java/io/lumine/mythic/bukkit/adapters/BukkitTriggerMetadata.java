package io.lumine.mythic.bukkit.adapters;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.triggers.meta.DamagedMetadata;

import org.bukkit.entity.Entity;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityShootBowEvent;

/**
 * Puts what a Bukkit event tells about a trigger into a skill's variables, so skills and
 * placeholders can read it.
 */
public final class BukkitTriggerMetadata {

    private BukkitTriggerMetadata() {
    }

    /**
     * damage-amount, damage-amount-post and damage-cause.
     */
    public static void apply(SkillMetadata meta, EntityDamageEvent event) {
        // The damaged entity is adapted and passed along with the event.
        new DamagedMetadata(event, BukkitAdapter.adapt(event.getEntity())).applyToSkillMetadata(meta);
    }

    /**
     * block-type: the broken block's material.
     */
    public static void apply(SkillMetadata meta, BlockBreakEvent event) {
        // Material's constant name, e.g. STONE. Any earlier block-type value is replaced.
        meta.getVariables().putString("block-type", event.getBlock().getType().toString());
    }

    /**
     * block-type: the placed block's material.
     */
    public static void apply(SkillMetadata meta, BlockPlaceEvent event) {
        // The block as placed, not the block it replaced.
        meta.getVariables().putString("block-type", event.getBlockPlaced().getType().toString());
    }

    /**
     * bow-force: how far the bow was drawn (0 to 1); projectile-type: what was shot.
     */
    public static void setEntityShotBowEventData(EntityShootBowEvent event, SkillMetadata meta) {
        meta.getVariables().putFloat("bow-force", event.getForce());
        Entity projectile = event.getProjectile();
        // Without a projectile, projectile-type is left unset; bow-force is still written.
        if (projectile != null) {
            meta.getVariables().putString("projectile-type", projectile.getType().toString());
        }
    }
}
