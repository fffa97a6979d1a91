/*
 * Passes when the target carries a saddle or harness, testing entity kinds in a fixed order.
 * Steerable entities report their own saddle flag. Horses and nautiluses are read from their
 * inventory saddle slot, and happy ghasts from the body equipment slot. Any other entity is false.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.Tag;
import org.bukkit.entity.AbstractNautilus;
import org.bukkit.entity.HappyGhast;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Steerable;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

@MythicCondition(
        author = "Quillon",
        name = "isSaddled",
        aliases = {"saddled"},
        description="If the target has a saddle"
)
public class IsSaddledCondition extends SkillCondition implements IEntityCondition {
    public IsSaddledCondition(String line, MythicLineConfig mlc) {
        super(line);
    }
    @Override
    public boolean check(AbstractEntity entity) {
        // Steerable is tested first, so an entity that is Steerable never reaches the
        // inventory-based branches below.
        if (entity.getBukkitEntity() instanceof Steerable) {
            return ((Steerable) entity.getBukkitEntity()).hasSaddle();
        }

        if (entity.getBukkitEntity() instanceof Horse) {
            return hasItem(((Horse) entity.getBukkitEntity()).getInventory().getSaddle());
        }

        if (entity.getBukkitEntity() instanceof AbstractNautilus) {
            return hasItem(((AbstractNautilus) entity.getBukkitEntity()).getInventory().getSaddle());
        }

        if (entity.getBukkitEntity() instanceof HappyGhast) {
            var equipment = ((HappyGhast) entity.getBukkitEntity()).getEquipment();
            if (equipment == null) return false;
            var item = equipment.getItem(EquipmentSlot.BODY);
            // A happy ghast's body slot counts only when it holds an item tagged as a harness;
            // other body items fail.
            return hasItem(item) && Tag.ITEMS_HARNESSES.isTagged(item.getType());
        }

        return false;
    }

    // Null and air stacks both count as an empty slot.
    private boolean hasItem(ItemStack itemStack) {
        return itemStack != null && !itemStack.getType().isAir();
    }
}
