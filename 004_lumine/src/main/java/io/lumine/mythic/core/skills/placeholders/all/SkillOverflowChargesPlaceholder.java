/*
 * Reports the overflow charges of a named skill for the scoped entity. It takes the same path as
 * the available-charges placeholder: the name comes from the wildcard part of
 * skill.*.overflowcharges, the entity is mapped to a skill caster, and the count is read from an
 * AbstractSkill. A missing entity, caster or name, an unknown skill, or a skill that is not an
 * AbstractSkill gives null.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.AbstractSkill;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.segments.SegmentSource;
import io.lumine.mythic.core.skills.placeholders.segments.types.ResolvedPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.IntegerPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import java.util.Optional;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(
    placeholder = "skill.*.overflowcharges",
    usedPlaceholderArguments = -1
)
public class SkillOverflowChargesPlaceholder extends EntityScopedPlaceholder<Integer> implements IntegerPlaceholder {

    /**
     * The first wildcard argument segment, resolved against each context in applyToScope.
     */
    private final ResolvedPlaceholderSegment<PlaceholderString> skill = getPlaceholderString(0, SegmentSource.WILDCARD_ARGS);

    public SkillOverflowChargesPlaceholder(EntityScopedPlaceholderArguments context) {
        super(context);
    }

    @Override
    @Nullable
    public Integer applyToScope(PlaceholderContext placeholderContext) {
        String skillName = this.skill.getOrDefault(placeholderContext, PlaceholderString::get, null);
        AbstractEntity entity = getEntity.get(placeholderContext);
        if (entity == null) {
            return null;
        }

        SkillCaster caster = manager.getPlugin().getSkillManager().getCaster(entity);
        // Both the name and the caster are fetched before either is tested, and a null in either
        // gives the same null result.
        if (skillName == null || caster == null) return null;

        Optional<Skill> skill = this.manager.getPlugin().getSkillManager().getSkill(skillName);
        // Logged at SKILL_INFO debug level with the raw placeholder text, so a misspelled skill
        // name can be traced.
        if (skill.isEmpty() || !(skill.get() instanceof AbstractSkill)) {
            MythicLogger.debug(MythicLogger.DebugLevel.SKILL_INFO, "Placeholder " + instanceData.unparsedPlaceholder + " found no tracked skill " + skillName);
            return null;
        }
        // The value is computed per caster.
        return ((AbstractSkill) skill.get()).getOverflowCharges(caster);
    }
}
