/*
 * Reports the remaining cooldown of a named skill for the scoped entity, in milliseconds or
 * seconds. The unit is fixed once when the instance is built, from a type config key or the first
 * placeholder segment, and defaults to seconds. Each evaluation resolves the skill name from the
 * wildcard, then looks up the skill and the entity's caster. Any failed step gives null, with a
 * debug log when the unit is null, the skill is missing or the skill is not an AbstractSkill.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.AbstractSkill;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.segments.SegmentSource;
import io.lumine.mythic.core.skills.placeholders.segments.types.ResolvedPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.DoublePlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import java.util.Arrays;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(
    placeholder = "skill.*.cooldown",
    usedPlaceholderArguments = -1
)
public class SkillCooldownPlaceholder extends EntityScopedPlaceholder<Double> implements DoublePlaceholder {

    private final ResolvedPlaceholderSegment<PlaceholderString> skill = getPlaceholderString(0, SegmentSource.WILDCARD_ARGS);
    /**
     * The two units a cooldown can be reported in. Segment text is matched against these names
     * after upper-casing.
     */
    enum Types {MILLIS, SECONDS}

    /**
     * The resolver reads the line config's type key first, then segment 0 when its upper-cased
     * text names a constant, and otherwise falls back to SECONDS. For example, a segment of millis
     * passes the check and parses to MILLIS, while ticks fails the check and is not parsed.
     */
    private final Types type = (Types) getResolver()
            .mlcGetter(mythicLineConfig -> mythicLineConfig.getEnum(new String[]{"type"}, Types.class, null))
            .segIndex(0)
            .segValueParser(s -> Types.valueOf(s.toUpperCase()))
            .segValueChecker(s -> Arrays.stream(Types.values()).anyMatch(b -> b.name().equals(s.toUpperCase())))
            .defaultValue(Types.SECONDS)
            .build().get().value();

    public SkillCooldownPlaceholder(EntityScopedPlaceholderArguments context) {
        super(context);

        initializeMetaKeywords();
    }


    @Override
    @Nullable
    public Double applyToScope(PlaceholderContext placeholderContext) {
        // With a null unit the switch below has no case to take, so the placeholder is logged as
        // invalid and gives null.
        if (type == null) {
            MythicLogger.debug(MythicLogger.DebugLevel.SKILL_INFO, "Placeholder " + instanceData.unparsedPlaceholder + " is invalid");
            return null;
        }

        String skillName = this.skill.getOrDefault(placeholderContext, PlaceholderString::get, null);
        AbstractEntity entity = getEntity.get(placeholderContext);
        if (entity == null) {
            return null;
        }
        Optional<Skill> s = this.manager.getPlugin().getSkillManager().getSkill(skillName);
        if (s.isEmpty()) {
            MythicLogger.debug(MythicLogger.DebugLevel.SKILL_INFO, "Placeholder " + instanceData.unparsedPlaceholder + " found no skill " + skillName);
            return null;
        }
        if (!(s.get() instanceof AbstractSkill)) {
            MythicLogger.debug(MythicLogger.DebugLevel.SKILL_INFO, "Placeholder " + instanceData.unparsedPlaceholder + " found no tracked skill " + skillName);
            return null;
        }
        AbstractSkill skill = (AbstractSkill)s.get();
        SkillCaster caster = manager.getPlugin().getSkillManager().getCaster(entity);
        if (caster == null) return null;

        return switch (type) {
            case MILLIS -> (double) skill.getCooldownMillis(caster);
            default -> {
                double cooldown = skill.getCooldown(caster);
                // Double.MAX_VALUE is returned as is, without going through Numbers.round, so that
                // exact value reaches the caller. Any other cooldown is passed to Numbers.round
                // with 2.
                yield (cooldown == Double.MAX_VALUE) ? cooldown : Numbers.round(cooldown, 2);
            }
        };
    }
}
