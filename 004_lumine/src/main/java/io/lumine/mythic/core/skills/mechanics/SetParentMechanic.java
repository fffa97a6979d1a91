/*
 * Sets the casting mob's parent to the target. A player target becomes the parent through its
 * player profile, and any other target must itself be a managed mob instance. Casters other than
 * ActiveMob, targets that resolve to nothing, and any error while fetching a player profile all
 * return INVALID_TARGET.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
        author = "Corvin",
        name = "setParent",
        description = "Sets the caster's parent to the target entity"
)
public class SetParentMechanic extends SkillMechanic implements ITargetedEntitySkill {

    public SetParentMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        SkillCaster skillCaster = data.getCaster();
        if (!(skillCaster instanceof ActiveMob)) return SkillResult.INVALID_TARGET;
        ActiveMob am = (ActiveMob) skillCaster;
        if (target.isPlayer()) {
            try {
                // Errors and exceptions from the profile lookup or from setParent are swallowed,
                // so the method falls through to INVALID_TARGET.
                PlayerData playerData = this.getPlugin().getPlayerManager().getProfile(target.asPlayer());
                am.setParent(playerData);
                return SkillResult.SUCCESS;
            } catch (Error | Exception e) {
            }
        } else {
            // A null result means the entity is not a tracked mob instance, and it fails as
            // INVALID_TARGET.
            ActiveMob mob = this.getPlugin().getMobManager().getMythicMobInstance(target);
            if (mob != null) {
                am.setParent(mob);
                return SkillResult.SUCCESS;
            }
        }
        return SkillResult.INVALID_TARGET;
    }
}
