/*
 * Reads a scoreboard value shared by the whole server: the single argument names an objective on
 * the main scoreboard, and the score under a fixed entry name in that objective is returned.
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

/**
 * Exactly one placeholder argument is taken, the objective name.
 */
@MythicPlaceholder(
        placeholder = "global.score",
        version = "5.2",
        usedPlaceholderArguments = 1
)
public class GlobalScorePlaceholder extends GenericPlaceholder<Integer> implements IntegerPlaceholder {

    private final ResolvedPlaceholderSegment<PlaceholderString> obj;

    public GlobalScorePlaceholder(GenericPlaceholderArguments metaContext) {
        super(metaContext);

        // The objective name is kept unresolved here and resolved on each call, so it may contain
        // placeholders.
        this.obj = this.getPlaceholderString(0);
    }

    @Override
    public @Nullable Integer applyWithMetaKeywords(PlaceholderContext placeholderContext) {
        String parsedObj = this.obj.getOrDefault(placeholderContext, PlaceholderString::get, null);
        // An unresolvable objective name gives null, while a name with no matching objective gives
        // 0 below.
        if (parsedObj == null) return null;
        Objective obj = Bukkit.getScoreboardManager().getMainScoreboard().getObjective(parsedObj);
        // The global value is stored as the score of the literal entry "__GLOBAL__" in that
        // objective.
        if (obj != null) return obj.getScore("__GLOBAL__").getScore();
        return 0;
    }
}
