/*
 * Reports how many charges of a named skill the scoped entity has available. The skill name comes
 * from the wildcard part of skill.*.charges, and the entity is turned into a skill caster. The
 * count is read from the skill only when it resolves to an AbstractSkill, and every failure along
 * the way gives null.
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
    placeholder = "skill.*.charges",
    usedPlaceholderArguments = -1
)
public class SkillChargesPlaceholder extends EntityScopedPlaceholder<Integer> implements IntegerPlaceholder {

    /**
     * The first wildcard argument segment, resolved against each context in applyToScope.
     */
    private final ResolvedPlaceholderSegment<PlaceholderString> skill = getPlaceholderString(0, SegmentSource.WILDCARD_ARGS);

    public SkillChargesPlaceholder(EntityScopedPlaceholderArguments context) {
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

        // The caster is fetched before the name is checked, and a null name and a null caster give
        // the same null result.
        SkillCaster caster = manager.getPlugin().getSkillManager().getCaster(entity);
        if (skillName == null || caster == null) return null;

        Optional<Skill> skill = this.manager.getPlugin().getSkillManager().getSkill(skillName);
        // A skill that exists but is not an AbstractSkill is logged the same way as an unknown
        // one, because charges are read only through AbstractSkill.
        if (skill.isEmpty() || !(skill.get() instanceof AbstractSkill)) {
            MythicLogger.debug(MythicLogger.DebugLevel.SKILL_INFO, "Placeholder " + instanceData.unparsedPlaceholder + " found no tracked skill " + skillName);
            return null;
        }
        // The count is computed per caster, so two entities using the same skill can get different
        // values.
        return ((AbstractSkill) skill.get()).getAvailableCharges(caster);
    }
}
