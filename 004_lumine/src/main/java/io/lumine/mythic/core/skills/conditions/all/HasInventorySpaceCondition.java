/*
 * Entity condition that passes when the target is a player with at least one empty inventory slot.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.entity.Player;

@MythicCondition(author = "Quill", name = "hasFreeInventorySlot", aliases = {}, description = "If the target has a free inventory slot")
public class HasInventorySpaceCondition extends SkillCondition implements IEntityCondition {

    public HasInventorySpaceCondition(String line, MythicLineConfig mlc) {
        super(line);
    }

    @Override
    public boolean check(AbstractEntity target) {
        // The check runs before the cast, so non-players return false instead of failing the cast.
        if (!target.isPlayer()) return false;
        // firstEmpty gives -1 when no slot is free, so a free slot 0 yields 0 and still passes.
        return ((Player) target.getBukkitEntity()).getInventory().firstEmpty() >= 0;
    }
}
