/*
 * Resolves stat values by name for the caster or the target scope. The stat name is read from the
 * placeholder's first argument and looked up in the stat manager. The value is then read from a
 * stat snapshot: the caster snapshot carried by skill metadata when possible, otherwise the stat
 * manager's registry for the scoped entity.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.api.skills.stats.StatSnapshot;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.segments.types.ResolvedPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.DoublePlaceholder;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import java.util.Optional;

import org.jetbrains.annotations.Nullable;

/**
 * StatPlaceholder implementation to retrieve stats scoped to either the caster or the target.
 */
@MythicPlaceholder(
        placeholder = "stat",
        usedPlaceholderArguments = 1,
        version = "5.4"
)
public class StatPlaceholder extends EntityScopedPlaceholder<Double> implements DoublePlaceholder {
    private final ResolvedPlaceholderSegment<PlaceholderString> statName = this.getPlaceholderString(0);
    private final boolean isCaster;

    public StatPlaceholder(EntityScopedPlaceholderArguments context) {
        super(context);
        // The scope is fixed when the placeholder is built, so isCaster is true only for the
        // CASTER source.
        this.isCaster = context.source == TargetSource.CASTER;
    }

    @Override
    public @Nullable Double applyToScope(final PlaceholderContext placeholderContext) {
        // The stat name is resolved for each context and may itself contain placeholders. When it
        // cannot be resolved, the result is null.
        final String maybeName = this.statName.getOrDefault(placeholderContext, PlaceholderString::get, null);
        if (maybeName == null) return null;

        final Optional<StatType> maybeStat = this.manager.getPlugin().getStatManager().getStat(maybeName);
        // A name the stat manager does not know gives 0 rather than null.
        if (maybeStat.isEmpty()) {
            return 0D;
        }

        final Optional<? extends StatSnapshot> maybeRegistry;
        // A caster-scoped placeholder inside skill metadata reads the caster snapshot held by that
        // metadata. Any other scope or meta type falls back to the registry lookup for the scoped
        // entity.
        if (this.isCaster && placeholderContext.meta() instanceof final SkillMetadata skillMetadata) {
            maybeRegistry = skillMetadata.getCasterStats();
        } else {
            maybeRegistry = this.manager.getPlugin().getStatManager().getStatRegistry(this.getEntity.get(placeholderContext));
        }

        // An entity without a stat registry also reads as 0.
        if (maybeRegistry.isEmpty()) {
            return 0D;
        }

        StatSnapshot statRegistry = maybeRegistry.get();
        return statRegistry.get(maybeStat.get());
    }
}
