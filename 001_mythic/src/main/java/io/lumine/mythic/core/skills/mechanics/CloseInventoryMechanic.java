/*
 * Closes the inventory view of a player target with a task on the player's region; other targets
 * are left alone.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Closes the target player's inventory
 */
@MythicMechanic(
        author = "DevBeta",
        name = "closeInventory",
        description = "Closes the target player's inventory"
)
public class CloseInventoryMechanic extends SkillMechanic implements ITargetedEntitySkill {

    public CloseInventoryMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);

        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // Non-player targets are skipped silently and still return SUCCESS.
        if (target.isPlayer()) {
            final Entity playerEntity = target.asPlayer().getBukkitEntity();

            // The Bukkit entity is captured outside the task, and closeInventory runs later on
            // that player's region.
            Schedulers.runOnRegion(playerEntity, () ->
                ((Player) playerEntity).closeInventory()
            );
        }

        return SkillResult.SUCCESS;
    }

}
