/*
 * Gives a saddle to a targeted mount or takes it away, choosing the method by the Bukkit entity
 * type. Steerable mobs use a saddle flag, horses and nautiluses use their inventory saddle slot,
 * and happy ghasts use a harness in the body equipment slot. Any other entity is left unchanged,
 * but the cast still reports SUCCESS.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.entity.AbstractNautilus;
import org.bukkit.entity.HappyGhast;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Steerable;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

@MythicMechanic(author = "Tamsworth", name = "saddle", aliases = {"giveSaddle", "setSaddle"}, description = "Gives a saddle to the target")
public class SaddleMechanic extends SkillMechanic implements ITargetedEntitySkill {

    @MythicField(name = "take", aliases = {"t", "remove", "r"}, description = "If it should take the saddle away", defValue = "false")
    protected boolean take;

    public SaddleMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        // Defaults to false, so the mechanic gives a saddle unless take or one of its aliases is
        // set.
        take = mlc.getBoolean(new String[] { "take", "t", "remove", "r" }, false);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {

        // Only the first type check that matches acts. For Steerable, !take turns the flag on when
        // giving and off when taking.
        if (target.getBukkitEntity() instanceof Steerable) {
            ((Steerable) target.getBukkitEntity()).setSaddle(!take);
        } else if (target.getBukkitEntity() instanceof Horse) {
            // Taking writes an AIR stack into the saddle slot; giving puts in a new saddle and
            // replaces whatever was there.
            if (take) {
                ((Horse) target.getBukkitEntity()).getInventory().setSaddle(new ItemStack(Material.AIR));
            } else {
                ((Horse) target.getBukkitEntity()).getInventory().setSaddle(new ItemStack(Material.SADDLE));
            }
        } else if (target.getBukkitEntity() instanceof AbstractNautilus) {
            if (take) {
                ((AbstractNautilus) target.getBukkitEntity()).getInventory().setSaddle(new ItemStack(Material.AIR));
            } else {
                ((AbstractNautilus) target.getBukkitEntity()).getInventory().setSaddle(new ItemStack(Material.SADDLE));
            }
        } else if (target.getBukkitEntity() instanceof HappyGhast) {
            EntityEquipment equipment = ((HappyGhast) target.getBukkitEntity()).getEquipment();
            // A ghast with no equipment is skipped, and this still counts as SUCCESS.
            if (equipment == null) {
                return SkillResult.SUCCESS;
            }
            if (take) {
                // Taking clears the body slot, whatever item it holds.
                equipment.setItem(EquipmentSlot.BODY, new ItemStack(Material.AIR));
            } else {
                var harness = equipment.getItem(EquipmentSlot.BODY);
                // Giving keeps any harness already worn, whatever its colour. A white harness goes
                // on only when the slot is empty, holds air or holds an item outside the harness
                // tag.
                if (harness == null || harness.getType().isAir() || !Tag.ITEMS_HARNESSES.isTagged(harness.getType())) {
                    equipment.setItem(EquipmentSlot.BODY, new ItemStack(Material.WHITE_HARNESS));
                }
            }
        }
        return SkillResult.SUCCESS;

    }

}
