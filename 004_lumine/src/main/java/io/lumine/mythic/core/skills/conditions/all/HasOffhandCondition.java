/*
 * Tests whether a living target holds a non-air item in its off hand. Each step that rules the
 * target out logs a debug line at the CONDITION level and returns false, so the only true path is
 * a living entity whose equipment exists and whose off-hand item is not AIR.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

@MythicCondition(author = "Halvek", name = "hasoffhand",
        aliases = { "offhand" },
        description = "Tests if the target entity has something in offhand."
)
public class HasOffhandCondition extends SkillCondition implements IEntityCondition {

    // The line config is accepted but never read, because the test takes no options.
    public HasOffhandCondition(String line, MythicLineConfig mlc){
        super(line);
    }

    @Override
    public boolean check(AbstractEntity target){

        Entity entity = target.getBukkitEntity();

        // Only LivingEntity exposes equipment, so other entities fail before the cast below.
        if(!(entity instanceof  LivingEntity)) {
            MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Target is not a LivingEntity, returning false");
            return false;
        }

        EntityEquipment equipment = ((LivingEntity) entity).getEquipment();

        // A living entity can report no equipment at all; this guard keeps the off-hand lookup
        // from dereferencing null.
        if (equipment == null){
            MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Target cannot equip items, returning false");
            return false;
        }

        ItemStack itemStack = equipment.getItemInOffHand();
        // Both a null stack and an AIR stack count as an empty hand.
        if (itemStack != null && !itemStack.getType().equals(Material.AIR)) {
            MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "In offhand condition, offhand was not empty, returning true.");
            return true;
        }
        MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "In offhand condition, offhand was empty, returning false.");
        return false;
    }
}
