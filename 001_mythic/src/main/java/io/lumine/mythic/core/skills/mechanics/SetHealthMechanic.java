/*
 * Sets the health of living targets to a float resolved against each target, defaulting to 1.
 * Non-living targets are skipped and the cast still reports SUCCESS. The mechanic is restricted to
 * synchronous execution.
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
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(author = "Kestrel", name = "setHealth", aliases = "setHp", description = "Sets the target's health")
public class SetHealthMechanic extends SkillMechanic implements ITargetedEntitySkill {
    @MythicField(
            name = "amount",
            aliases = "a",
            description = "The health value to set on the target",
            defValue = "1")
    private final PlaceholderFloat amount;

    public SetHealthMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
        // Without an amount key the target is set to 1 health.
        this.amount = mlc.getPlaceholderFloat(new String[]{"amount", "a"}, 1, new String[0]);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // The amount is resolved against the target on every cast and passed on as is; this method
        // does no clamping against the target's maximum health.
        if (target.isLiving()) target.setHealth(this.amount.get(data, target));
        return SkillResult.SUCCESS;
    }

    private enum Action {
        STATIC, PERCENT
    }
}
