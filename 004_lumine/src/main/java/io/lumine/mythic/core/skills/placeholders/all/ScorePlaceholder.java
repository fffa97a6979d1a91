/*
 * Reads the score of an arbitrary entry, taken from the second argument, in a main-scoreboard
 * objective named by the first. Both arguments are resolved against the context on every
 * evaluation. An unresolved objective or entry gives null, and an objective that is not on the
 * main scoreboard gives 0.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.segments.types.ResolvedPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.IntegerPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.bukkit.Bukkit;
import org.bukkit.scoreboard.Objective;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "score", version = "5.2", usedPlaceholderArguments = 2)
public class ScorePlaceholder extends GenericPlaceholder<Integer> implements IntegerPlaceholder {

    private final ResolvedPlaceholderSegment<PlaceholderString> objective = getPlaceholderString(0);
    private final ResolvedPlaceholderSegment<PlaceholderString> entry = getPlaceholderString(1);

    public ScorePlaceholder(GenericPlaceholderArguments metaContext) {
        super(metaContext);
    }

    @Override
    @Nullable
    public Integer applyWithMetaKeywords(PlaceholderContext placeholderContext) {
        // Tests the segment's value, not the segment reference itself.
        if (objective.value() == null) return null;

        String parsedObj = objective.getOrDefault(placeholderContext, PlaceholderString::get, null);
        if (parsedObj == null) return null;

        // The objective is looked up before the entry is resolved, so a null entry gives null even
        // when the objective does not exist.
        Objective obj = Bukkit.getScoreboardManager().getMainScoreboard().getObjective(parsedObj);

        String parsedEntry = entry.getOrDefault(placeholderContext, PlaceholderString::get, null);
        if (parsedEntry == null) return null;

        // For example, arguments kills and boss read the score stored for the entry boss in the
        // objective kills.
        if (obj != null) return obj.getScore(parsedEntry).getScore();
        return 0;
    }
}
