/*
 * Resolves caster.stat by looking up the stat named by the input string and reading its value for
 * the caster. If the stat or any piece of caster data is missing, the result is "0".
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.stats.StatSnapshot;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;
import io.lumine.mythic.core.skills.stats.StatRegistry;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import java.util.Optional;

@MythicPlaceholder(placeholder = "caster.stat", version = "5.4")
public class CasterStatPlaceholder implements MetaPlaceholder {

    /**
     * Used on each call to reach the plugin's stat manager.
     */
    private final PlaceholderExecutor manager;

    public CasterStatPlaceholder(PlaceholderExecutor manager) {
        this.manager = manager;
    }

    @Override
    public String apply(PlaceholderMeta meta, String input) {
        // An unknown stat name returns early, before any caster data is read.
        Optional<StatType> maybeStat = manager.getPlugin().getStatManager().getStat(input);
        if (maybeStat.isEmpty()) return String.valueOf(0);

        StatSnapshot statRegistry;
        // Skill metadata carries a stat snapshot of the caster, which is used when present. Other
        // metadata reads the caster entity's live StatRegistry, which the assignment shows is
        // itself a StatSnapshot.
        if (meta instanceof SkillMetadata) {
            Optional<StatSnapshot> maybeRegistry = ((SkillMetadata) meta).getCasterStats();
            if (maybeRegistry.isEmpty()) return String.valueOf(0);
            statRegistry = maybeRegistry.get();
        } else {
            Optional<StatRegistry> maybeRegistry = manager.getPlugin().getStatManager().getStatRegistry(meta.getCaster().getEntity());
            if (maybeRegistry.isEmpty()) return String.valueOf(0);
            statRegistry = maybeRegistry.get();
        }
        return String.valueOf(statRegistry.get(maybeStat.get()));
    }
}
