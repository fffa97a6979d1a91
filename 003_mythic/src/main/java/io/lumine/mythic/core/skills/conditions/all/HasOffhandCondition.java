/*
 * Passes when a living target holds a non-air item in its off hand; non-living targets, entities
 * without equipment and empty off hands all fail. On Folia, when the caller does not own the
 * entity's region, the equipment read runs on the entity's scheduler. join() waits for it, and a
 * null result is treated as false.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

@MythicCondition(author = "Corvane", name = "hasoffhand", aliases = "offhand", description = "Tests if the target entity has something in offhand.")
public class HasOffhandCondition extends SkillCondition implements IEntityCondition {

    public HasOffhandCondition(String line, MythicLineConfig mlc) {
        super(line);
    }

    @Override
    public boolean check(AbstractEntity e) {
        if (e.getBukkitEntity() instanceof LivingEntity) {
            LivingEntity living = (LivingEntity) e.getBukkitEntity();
            // The blocking join() keeps check synchronous while the read happens on the thread
            // that owns the entity.
            if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(living)) {
                Boolean result = Schedulers.of(living).supply(() -> hasOffhandItem(living)).join();
                return result != null && result;
            }
            return hasOffhandItem(living);
        }
        MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Target is not a LivingEntity, returning false");
        return false;
    }

    private boolean hasOffhandItem(LivingEntity living) {
        EntityEquipment eq = living.getEquipment();
        // getEquipment may return null, and that case is handled as a failing check.
        if (eq == null) {
            MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Target cannot equip items, returning false");
            return false;
        }
        ItemStack item = eq.getItemInOffHand();
        // AIR is how an empty slot is reported, so it is treated the same as a null item.
        if (item == null || item.getType().equals(Material.AIR)) {
            MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "In offhand condition, offhand was empty, returning false.");
            return false;
        }
        MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "In offhand condition, offhand was not empty, returning true.");
        return true;
    }
}
