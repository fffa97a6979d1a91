/*
 * Compares a main-scoreboard score against a configured value range. The objective, the entry and
 * the value are placeholder strings resolved against each target. When no entry is given, the
 * target itself is scored: players by name, other entities by UUID string. A missing objective is
 * handled as a score of 0.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.numbers.RangedDouble;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import org.bukkit.Bukkit;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

@MythicCondition(
        author = "Torvald",
        name = "score",
        aliases = {},
        description = "Checks a scoreboard value of the target entity"
)
public class ScoreCondition extends SkillCondition implements IEntityCondition {

    // The objective name is resolved per target, so different targets can read different
    // objectives.
    @MythicField(
            name = "objective",
            aliases = {"o"},
            description = "The objective"
    )
    private final PlaceholderString obj;

    @MythicField(name = "entry", aliases = {"e"}, description = "The entry")
    private final PlaceholderString ent;

    @MythicField(name = "value", aliases = {"v"}, description = "The value to match")
    private final PlaceholderString val;

    public ScoreCondition(String line, MythicLineConfig mlc) {
        super(line);

        // conditionVar is split on ';' positionally into value, objective and entry. For example,
        // "10;kills;boss" gives val "10", objective "kills" and entry "boss". Missing parts become
        // empty strings.
        String[] split = conditionVar.split(";");
        String val = split.length > 0 ? split[0] : "";
        String condObj = split.length > 1 ? split[1] : "";
        String condEnt = split.length > 2 ? split[2] : "";

        // The explicit objective, entry and value keys take priority. The positional parts are
        // used only as defaults.
        obj = mlc.getPlaceholderString(new String[] {"objective", "obj", "o"}, condObj);
        ent = mlc.getPlaceholderString(new String[] {"entry", "ent", "e"}, condEnt);
        this.val = mlc.getPlaceholderString(new String[] {"value", "val", "v"}, val);
    }

    @Override
    public boolean check(AbstractEntity target) {
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();

        Objective objective = scoreboard.getObjective(obj.get(target));
        // When the objective does not exist, the check behaves as if the score were 0, so a value
        // range that includes 0 still passes.
        if (objective == null) {
            return new RangedDouble(val.get(target)).equals(0);
        }

        int score;

        String entry = ent.get(target);
        // A blank entry falls back to the target itself. Players are keyed by their name and other
        // entities by their UUID string. Any non-blank entry is looked up exactly as resolved.
        if (entry.isBlank()) {
            if (target.isPlayer()) {
                score = objective.getScore(target.asPlayer().getName()).getScore();
            } else {
                score = objective.getScore(target.getUniqueId().toString()).getScore();
            }
        } else {
            score = objective.getScore(entry).getScore();
        }

        // The value is parsed again on every check because its placeholders can resolve
        // differently for each target.
        return new RangedDouble(val.get(target)).equals(score);
    }
}
