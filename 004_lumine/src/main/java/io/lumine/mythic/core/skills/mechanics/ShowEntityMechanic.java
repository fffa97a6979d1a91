/*
 * Makes the caster visible again to a player target and removes that target from the caster's
 * hidden-player record kept through HideMechanic. On 1.18 and later showEntity is used, so any
 * caster entity works. Older versions accept only player casters.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

@MythicMechanic(
        name = "showentity",
        aliases = {"showplayer"}
)
public class ShowEntityMechanic extends SkillMechanic implements ITargetedEntitySkill {

    public ShowEntityMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // Non-player targets are rejected before any visibility call.
        if (!target.isPlayer() || target.getUniqueId() == data.getCaster().getEntity().getUniqueId()) {
            return SkillResult.INVALID_TARGET;
        }

        Player player = BukkitAdapter.adapt(target.asPlayer());
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_18)) {
            Entity caster = BukkitAdapter.adapt(data.getCaster().getEntity());
            player.showEntity(getPlugin(), caster);
        } else {
            // Before 1.18 only players can be re-shown, so a non-player caster fails the condition
            // without touching the hidden record.
            if (!data.getCaster().getEntity().isPlayer()) {
                return SkillResult.CONDITION_FAILED;
            }
            Player caster = BukkitAdapter.adapt(data.getCaster().getEntity().asPlayer());
            player.showPlayer(getPlugin(), caster);
        }
        // Runs after either visibility branch, so the stored record stays in step with what the
        // target now sees.
        HideMechanic.removeHiddenPlayer(data.getCaster().getEntity().getDataContainer(), target.getUniqueId());
        return SkillResult.SUCCESS;
    }
}
