/*
 * Gives or removes a saddle or harness on a rideable target, with take choosing removal. The work
 * runs as a task on the target's region scheduler and picks one branch by entity type, checked in
 * order. Steerable mobs use a saddle flag, horses and nautiluses use their inventory saddle slot,
 * and happy ghasts use the body equipment slot.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.entity.AbstractNautilus;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HappyGhast;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Steerable;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

@MythicMechanic(
        author = "Marlowe",
        name = "saddle",
        aliases = {
                "giveSaddle",
                "setSaddle"
        },
        description = "Gives a saddle to the target"
)
public class SaddleMechanic extends SkillMechanic implements ITargetedEntitySkill {

    @MythicField(
            name = "take",
            aliases = { "t", "remove", "r"},
            description = "If it should take the saddle away",
            defValue = "false"
    )
    protected boolean take;

    public SaddleMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        this.take = mlc.getBoolean(new String[]{"take", "t", "remove", "r"}, false);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        Runnable applyRunnable = () -> {
            Entity entity = target.getBukkitEntity();
            // Steerable is checked first, so an entity matching it never reaches the later
            // branches.
            if (entity instanceof Steerable sTarget) {
                sTarget.setSaddle(!take);
            }
            else if (target.getBukkitEntity() instanceof Horse sTarget) {
                // Removal puts an AIR stack in the slot; giving puts a new saddle there, replacing
                // whatever was in it.
                if (take) sTarget.getInventory().setSaddle(new ItemStack(Material.AIR));
                else sTarget.getInventory().setSaddle(new ItemStack(Material.SADDLE));
            }
            else if (target.getBukkitEntity() instanceof AbstractNautilus sTarget) {
                if (take) sTarget.getInventory().setSaddle(new ItemStack(Material.AIR));
                else sTarget.getInventory().setSaddle(new ItemStack(Material.SADDLE));
            }
            else if (target.getBukkitEntity() instanceof HappyGhast sTarget) {
                EntityEquipment inv = sTarget.getEquipment();
                // A ghast with no equipment is left unchanged.
                if (inv == null) return;
                if (take) inv.setItem(EquipmentSlot.BODY, new ItemStack(Material.AIR));
                else {
                    // Giving keeps any harness already worn and places a white harness only when
                    // the slot is empty or holds a non-harness item; removal clears the slot
                    // whatever it holds.
                    ItemStack item = inv.getItem(EquipmentSlot.BODY);
                    if (item == null || item.getType().isAir() || !Tag.ITEMS_HARNESSES.isTagged(item.getType()))
                        inv.setItem(EquipmentSlot.BODY, new ItemStack(Material.WHITE_HARNESS));
                }
            }
        };
        // SUCCESS is returned once the task is scheduled, even for target types that match no
        // branch.
        Schedulers.runOnRegion(target.getBukkitEntity(), applyRunnable);
        return SkillResult.SUCCESS;
    }
}
