/*
 * Records a boolean verdict in the skill metadata under MetaSkillCondition's DETERMINATION_KEY,
 * for a metaskill used as a condition. Each of the three cast entry points resolves the
 * determination placeholder, using the target only for entity casts. It then passes the value to
 * applyLogic, which combines it with any earlier verdict according to the configured mode.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderBoolean;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.conditions.all.MetaSkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Optional;

@MythicMechanic(
        author = "Ruleweaver",
        name = "determineCondition",
        aliases = {"detCond"},
        description = "Determines the outcome of a Metaskill that is used as a Condition via the `MetaskillCondition` condition"
)
public class DetermineConditionMechanic extends SkillMechanic implements INoTargetSkill, ITargetedEntitySkill, ITargetedLocationSkill {

    //
    // FIELDS
    //
    private final PlaceholderBoolean determination;
    // Read from mode, and SET when not configured.
    private final DeterminationMode mode;

    //
    // CONSTRUCTOR
    //

    public DetermineConditionMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);

        determination = mlc.getPlaceholderBoolean(new String[]{"determination", "det"}, true);
        mode = mlc.getEnum(new String[]{"mode"}, DeterminationMode.class, DeterminationMode.SET);
    }

    //
    // LOGIC
    //

    public Boolean getOldValue(SkillMetadata data) {
        // Returns null both when nothing has been stored yet and when the stored value is not a
        // Boolean, so the modes below treat either case as no earlier verdict.
        Optional<Object> oldValue = data.getMetadata(MetaSkillCondition.DETERMINATION_KEY);
        if (oldValue.isPresent() && oldValue.get() instanceof Boolean) {
            return (Boolean) oldValue.get();
        }
        return null;
    }

    public SkillResult applyLogic(SkillMetadata data, boolean value) {
        Boolean oldValue = getOldValue(data);
        switch (this.mode) {
            case SET: {
                data.setMetadata(MetaSkillCondition.DETERMINATION_KEY, value);
                return SkillResult.SUCCESS;
            }
            case AND: {
                // AND and OR with no earlier verdict just store the new value, as SET would.
                if (oldValue == null) {
                    data.setMetadata(MetaSkillCondition.DETERMINATION_KEY, value);
                    return SkillResult.SUCCESS;
                }
                // An earlier true combined with a new false gives false under AND; under OR the
                // same pair gives true.
                data.setMetadata(MetaSkillCondition.DETERMINATION_KEY, value && oldValue);
                return SkillResult.SUCCESS;
            }
            case OR: {
                if (oldValue == null) {
                    data.setMetadata(MetaSkillCondition.DETERMINATION_KEY, value);
                    return SkillResult.SUCCESS;
                }
                data.setMetadata(MetaSkillCondition.DETERMINATION_KEY, value || oldValue);
                return SkillResult.SUCCESS;
            }
            case NOT: {
                // NOT ignores any earlier verdict and stores the negation, so a determination of
                // true writes false.
                data.setMetadata(MetaSkillCondition.DETERMINATION_KEY, !value);
                return SkillResult.SUCCESS;
            }
            // Not reached by any of the four modes; it falls back to SET behaviour.
            default: {
                data.setMetadata(MetaSkillCondition.DETERMINATION_KEY, value);
                return SkillResult.SUCCESS;
            }
        }
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        boolean value = determination.get(data);
        return applyLogic(data, value);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        boolean value = determination.get(data, target);
        return applyLogic(data, value);
    }

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        // The location is not used; the placeholder is resolved from the metadata alone, as in the
        // no-target cast.
        boolean value = determination.get(data);
        return applyLogic(data, value);
    }

    // Every mode returns SUCCESS; the modes differ only in the value they store.
    enum DeterminationMode {
        SET, AND, OR, NOT
    }
}
