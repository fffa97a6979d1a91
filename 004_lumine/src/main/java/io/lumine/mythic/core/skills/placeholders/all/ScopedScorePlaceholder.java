/*
 * Reads an entity's score in a main-scoreboard objective named by the first placeholder argument.
 * Players are looked up by their name and other entities by their UUID string. An objective that
 * does not exist gives 0, while an unresolved objective argument gives null.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.segments.types.ResolvedPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.IntegerPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.bukkit.Bukkit;
import org.bukkit.scoreboard.Objective;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "score", usedPlaceholderArguments = 1)
public class ScopedScorePlaceholder extends EntityScopedPlaceholder<Integer> implements IntegerPlaceholder {

    /**
     * The field initializer runs right after super(context) returns and before the rest of the
     * constructor.
     */
    private final ResolvedPlaceholderSegment<PlaceholderString> objective = getPlaceholderString(0);

    public ScopedScorePlaceholder(EntityScopedPlaceholderArguments context) {
        super(context);
    }

    @Override
    @Nullable
    public Integer applyToScope(PlaceholderContext placeholderContext) {
        // A null segment and a null resolved name both give null, which callers can tell apart
        // from the 0 returned for a missing objective.
        if (objective == null) return null;

        String objectiveString = objective.getOrDefault(placeholderContext, PlaceholderString::get, null);
        if (objectiveString == null) return null;

        Objective obj = Bukkit.getScoreboardManager().getMainScoreboard().getObjective(objectiveString);
        if (obj != null) {
            AbstractEntity entity = getEntity.get(placeholderContext);
            if (entity.isPlayer()) { // Players are scored by name
                return obj.getScore(entity.asPlayer().getName()).getScore();
            }
            // Use UUID instead
            return obj.getScore(entity.getUniqueId().toString()).getScore();
        }

        // For example, an argument of kills with no objective of that name on the main scoreboard
        // gives 0 rather than null.
        return 0;
    }
}
