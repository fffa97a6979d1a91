/*
 * Sets a living target's health to a configured amount, resolved on each cast from a placeholder
 * float that defaults to 1 when neither amount nor a is given. Non-living targets are skipped, but
 * the cast still reports SUCCESS.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
        author = "Corvin",
        name = "setHealth",
        aliases = {"setHp"},
        description = "Sets the target's health"
)
public class SetHealthMechanic extends SkillMechanic implements ITargetedEntitySkill {

    // Resolved against both the skill metadata and the target on every cast, so a placeholder can
    // give each target a different value.
    private final PlaceholderFloat amount;

    public SetHealthMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
        this.amount = mlc.getPlaceholderFloat(new String[]{"amount", "a"}, 1f);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // The resolved value is passed on as-is; no percentage or clamping is applied here.
        if (target.isLiving()) {
            target.setHealth(this.amount.get(data, target));
        }
        return SkillResult.SUCCESS;
    }

    private enum Action {
        STATIC,
        PERCENT
    }
}
