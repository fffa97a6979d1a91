/*
 * Reports the configured maximum charges of a named skill, taken from the wildcard part of
 * skill.*.maxcharges. Although the placeholder is entity-scoped, it never resolves the entity or a
 * caster, so the result does not depend on the entity. A missing name, an unknown skill or a skill
 * that is not an AbstractSkill gives null, and the last two are also logged at debug level.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.skills.Skill;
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
    placeholder = "skill.*.maxcharges",
    usedPlaceholderArguments = -1
)
public class SkillMaxChargesPlaceholder extends EntityScopedPlaceholder<Integer> implements IntegerPlaceholder {

    private final ResolvedPlaceholderSegment<PlaceholderString> skill = getPlaceholderString(0, SegmentSource.WILDCARD_ARGS);

    public SkillMaxChargesPlaceholder(EntityScopedPlaceholderArguments context) {
        super(context);
    }

    @Override
    @Nullable
    public Integer applyToScope(PlaceholderContext placeholderContext) {
        String skillName = this.skill.getOrDefault(placeholderContext, PlaceholderString::get, null);
        // Checked first because the name is the key for the skill lookup.
        if (skillName == null) return null;

        Optional<Skill> skill = this.manager.getPlugin().getSkillManager().getSkill(skillName);
        if (skill.isEmpty() || !(skill.get() instanceof AbstractSkill)) {
            MythicLogger.debug(MythicLogger.DebugLevel.SKILL_INFO, "Placeholder " + instanceData.unparsedPlaceholder + " found no tracked skill " + skillName);
            return null;
        }
        // getCharges takes no caster, unlike the available and overflow charge counts.
        return ((AbstractSkill) skill.get()).getCharges();
    }
}
