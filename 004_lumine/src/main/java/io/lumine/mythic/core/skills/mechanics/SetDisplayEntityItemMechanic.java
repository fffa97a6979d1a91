/*
 * Sets the item shown by an item display entity. For each target whose Bukkit entity is an
 * ItemDisplay, the item string is resolved using the cast and that entity. The bootstrap turns the
 * string into an item, which is adapted to a Bukkit stack and set on the display. All other
 * targets return INVALID_TARGET.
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
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.ItemDisplay;

@MythicMechanic(
        author = "Tamsin Reeve",
        name = "setDisplayEntityItem",
        description = "Sets the item component of Item Display entity"
)

public class SetDisplayEntityItemMechanic extends SkillMechanic implements ITargetedEntitySkill {
    @MythicField(
            name = "item",
            aliases = { "i", "type", "t", "material", "mat", "m" },
            description = "The item to use. If not set, the mechanic will remove the item from the entity instead."
    )
    private PlaceholderString item;

    public SetDisplayEntityItemMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);

        // The default of AIR is what makes an unset item clear the display, as the field's
        // description states.
        this.item = mlc.getPlaceholderString(new String[]{"item", "i", "type", "t", "material", "mat", "m"}, "AIR");
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (target.getBukkitEntity() instanceof ItemDisplay itemDisplay) {
            // Placeholders see both the metadata and this target, so each target can be given a
            // different item.
            AbstractItemStack itemStack = MythicBukkit.inst().getBootstrap().createItem(item.get(data, target));

            itemDisplay.setItemStack(BukkitAdapter.adapt(itemStack));
            return SkillResult.SUCCESS;
        }

        // Every entity that is not an ItemDisplay, including other display kinds, ends here.
        return SkillResult.INVALID_TARGET;
    }
}
