/*
 * Raises or changes the caster's threat on a targeted Mythic mob through ThreatMechanic's
 * modifyThreat, with mode defaulting to taunt. The cast is refused when the target is not a Mythic
 * mob, is dead or at zero health, lacks a threat table, or shares the caster's faction. Only after
 * these checks are mode and amount resolved and the threat changed.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
        author = "Ashijin",
        name = "taunt",
        description = "Modifies your threat level with the target entity"
)
public class TauntMechanic extends ThreatMechanic {

    public TauntMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);

        mode = mlc.getPlaceholderString(new String[]{"mode", "m"}, "taunt");
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        ActiveMob targetMob = this.getPlugin().getMobManager().getMythicMobInstance(target);

        if (targetMob == null) {
            return SkillResult.INVALID_TARGET;
        }

        if (target.isDead() || target.getHealth() <= 0) {
            return SkillResult.INVALID_TARGET;
        }

        if (targetMob.getThreatTable() == null) {
            return SkillResult.INVALID_CONFIG;
        }

        SkillCaster caster = data.getCaster();
        AbstractEntity casterEntity = caster.getEntity();

        // Faction comes from the mob itself for mob casters and from the faction provider for
        // players; other casters have none.
        String casterFaction;

        if (caster instanceof ActiveMob am) {
            casterFaction = am.getFaction();
        } else if (casterEntity.isPlayer()) {
            casterFaction = getPlugin().getPlayerManager().getFactionProvider().getFaction(casterEntity.getUniqueId()).orElse(null);
        } else {
            casterFaction = null;
        }

        // A null caster faction never blocks the taunt, and a target with no faction never equals
        // a non-null caster faction.
        if (casterFaction != null && casterFaction.equals(targetMob.getFaction())) {
            return SkillResult.INVALID_TARGET;
        }

        String mode = this.mode.get(data, target);
        double amount = this.amount.get(data, target);

        return modifyThreat(targetMob.getThreatTable(), casterEntity, mode, amount);
    }
}
