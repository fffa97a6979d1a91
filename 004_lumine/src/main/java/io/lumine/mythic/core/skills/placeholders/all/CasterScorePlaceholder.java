/*
 * Looks up the caster's score on a main-scoreboard objective, using the placeholder's argument
 * string as the objective name, and returns it as decimal text.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.bukkit.Bukkit;
import org.bukkit.scoreboard.Objective;

@MythicPlaceholder(
        placeholder = "caster.score"
)
public class CasterScorePlaceholder implements MetaPlaceholder {
    public CasterScorePlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
    }

    @Override
    public String apply(PlaceholderMeta placeholderMeta, String args) {
        AbstractEntity caster = placeholderMeta.getCaster().getEntity();
        // The objective is fetched from the main scoreboard on every call, so objectives added
        // later are found; an unknown name gives null.
        Objective obj = Bukkit.getScoreboardManager().getMainScoreboard().getObjective(args);
        // Zero is the fallback, so a missing objective such as "kills" yields "0".
        int score = 0;
        if (obj != null) {
            // Players are looked up by name and any other entity by its UUID text.
            score = caster.isPlayer() ? obj.getScore(caster.asPlayer().getName()).getScore() : obj.getScore(caster.getUniqueId().toString()).getScore();
        }
        return String.valueOf(score);
    }
}
