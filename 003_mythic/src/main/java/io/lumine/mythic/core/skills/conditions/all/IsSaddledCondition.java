/*
 * Decides whether the target carries a saddle, with the test depending on the entity's type. When
 * Folia runs and another region owns the entity, the check first moves onto the entity's scheduler
 * and the type dispatch runs there; otherwise the dispatch runs on the calling thread. Steerable
 * mounts report their own saddle flag, and horses and nautiluses are judged by the saddle slot of
 * their inventories. Happy ghasts are judged by a harness in the body equipment slot, and any
 * other type is not saddled.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.Tag;
import org.bukkit.entity.AbstractNautilus;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HappyGhast;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Steerable;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

@MythicCondition(
	author = "Garrow",
	name = "isSaddled",
    aliases = {"saddled"},
    description = "If the target has a saddle")
public class IsSaddledCondition extends SkillCondition implements IEntityCondition {

    public IsSaddledCondition(String line, MythicLineConfig mlc) {
        super(line);
    }

    @Override
    public boolean check(AbstractEntity entity) {
        var bukkitEntity = entity.getBukkitEntity();
        if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(bukkitEntity)) {
            var result = Schedulers.of(bukkitEntity).supply(() -> checkSaddled(bukkitEntity)).join();
            // A null result from the scheduled check counts as not saddled, instead of failing
            // when unboxed.
            return result != null && result;
        }
        return checkSaddled(bukkitEntity);
    }

    private boolean checkSaddled(Entity bukkitEntity) {
        // Types are tried in this order, and the first match decides the answer.
        if (bukkitEntity instanceof Steerable steerable) {
            return steerable.hasSaddle();
        }
        if (bukkitEntity instanceof Horse horse) {
            return hasItem(horse.getInventory().getSaddle());
        }
        if (bukkitEntity instanceof AbstractNautilus nautilus) {
            return hasItem(nautilus.getInventory().getSaddle());
        }
        if (bukkitEntity instanceof HappyGhast happyGhast) {
            EntityEquipment equipment = happyGhast.getEquipment();
            if (equipment == null) return false;
            // a happy ghast counts as saddled when it wears a harness in its body slot
            var bodyItem = equipment.getItem(EquipmentSlot.BODY);
            return hasItem(bodyItem) && Tag.ITEMS_HARNESSES.isTagged(bodyItem.getType());
        }
        return false;
    }

    // Treats a null stack and an air stack alike as an empty slot, so an empty saddle slot reads
    // false.
    private boolean hasItem(ItemStack itemStack) {
        return itemStack != null && !itemStack.getType().isAir();
    }
}
