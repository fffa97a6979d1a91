/*
 * Switches a living target's AI on or off according to a configured flag. The setAI call is handed
 * to Schedulers.ensureSync together with the entity, and SUCCESS is returned without checking
 * whether the change took place.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.LivingEntity;

@MythicMechanic(
        author = "Brindlemoor",
        name = "setai",
        aliases = {"ai"},
        description = "Sets whether the mob utilizes AI (ai=true/false)"
)
public class SetAIMechanic extends SkillMechanic implements ITargetedEntitySkill {

    protected boolean state;

    public SetAIMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        // Defaults to false, so a line without ai, state or value disables the target's AI.
        this.state = mlc.getBoolean(new String[]{"ai", "state", "value"}, false);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        LivingEntity livingEntity = (LivingEntity) BukkitAdapter.adapt(target);
        // A null adapted entity skips the change but still returns SUCCESS.
        if (livingEntity != null) {
            Schedulers.ensureSync(livingEntity, () -> {
                livingEntity.setAI(state);
            });
        }
        return SkillResult.SUCCESS;
    }

}
