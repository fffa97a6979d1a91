/*
 * Resolves a configured item for each target and applies it to a display entity. Item displays get
 * the item stack itself, block displays get block data built from the item's material, and any
 * other entity returns INVALID_TARGET. The item string is resolved against the skill data and
 * target, built through the bootstrap and adapted to a Bukkit stack on the calling thread. Only
 * the final setter is deferred to the target's region thread, so SUCCESS is returned once the
 * change is scheduled, not once it has run.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;

@MythicMechanic(author = "Marlow", name = "setDisplayEntityItem", description = "Sets the item component of Item Display entity")
public class SetDisplayEntityItemMechanic extends SkillMechanic implements ITargetedEntitySkill {

    @MythicField(name = "item",
            aliases = {"i", "type", "t", "material", "mat", "m"},
            description = "The item to use. If not set, the mechanic will remove the item from the entity instead.")
    private PlaceholderString item;

    public SetDisplayEntityItemMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        // Any of the seven keys may supply the item; when none is present the string falls back to
        // AIR.
        this.item = mlc.getPlaceholderString(new String[]{"item", "i", "type", "t", "material", "mat", "m"}, "AIR");
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (target.getBukkitEntity() instanceof ItemDisplay itemDisplay) {
            // The placeholder is resolved per cast against this target, so one mechanic line can
            // give different targets different items.
            AbstractItemStack itemStack = MythicBukkit.inst().getBootstrap().createItem(this.item.get(data, target));
            ItemStack item = BukkitAdapter.adapt(itemStack);
            Runnable applyRunnable = () -> {
                itemDisplay.setItemStack(item);
            };
            Schedulers.runOnRegion(target.getBukkitEntity(), applyRunnable);
            return SkillResult.SUCCESS;
        } else if (target.getBukkitEntity() instanceof BlockDisplay blockDisplay) {
            final AbstractItemStack itemStack = MythicBukkit.inst().getBootstrap().createItem(this.item.get(data, target));
            ItemStack item = BukkitAdapter.adapt(itemStack);
            // The material check runs before scheduling, so a non-block item such as a tool
            // returns INVALID_TARGET and leaves the block display as it was.
            if (!item.getType().isBlock()) return SkillResult.INVALID_TARGET;

            Runnable applyRunnable = () -> {
                // The block data is the default state that the material's block type creates, so
                // no extra block properties are carried over from the item.
                blockDisplay.setBlock(item.getType().asBlockType().createBlockData());
            };
            Schedulers.runOnRegion(target.getBukkitEntity(), applyRunnable);
            return SkillResult.SUCCESS;
        } else {
            return SkillResult.INVALID_TARGET;
        }
    }
}
