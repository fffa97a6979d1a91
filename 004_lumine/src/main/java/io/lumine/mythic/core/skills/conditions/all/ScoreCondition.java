/*
 * Tests a target entity's score on the server's main scoreboard against a required value. The
 * objective, entry and value can each come from a named option or from the inline value. All three
 * are placeholder strings that are resolved against the target on every check. If the objective is
 * missing, it is registered on the main scoreboard during the check.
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

@MythicCondition(author = "Mira Solt", name = "score", aliases = {}, description = "Checks a scoreboard value of the target entity")
public class ScoreCondition extends SkillCondition implements IEntityCondition {
    @MythicField(name = "objective", aliases = { "o" }, description = "The objective")
    private final PlaceholderString obj;
    @MythicField(name = "entry", aliases = { "e" }, description = "The entry")
    private final PlaceholderString ent;
    @MythicField(name = "value", aliases = { "v" }, description = "The value to match")
    private final PlaceholderString val;

    public ScoreCondition(String line, MythicLineConfig mlc) {
        super(line);
        // The inline value is read as value;objective;entry, so "10;kills" gives value 10,
        // objective kills and an empty entry. Missing parts become empty strings, and the named
        // options below override each part.
        String[] split = conditionVar.split(";");

        String val = split.length > 0 ? split[0] : "";
        String condObj = split.length > 1 ? split[1] : "";
        String condEnt = split.length > 2 ? split[2] : "";

        this.obj = mlc.getPlaceholderString(new String[] { "objective", "obj", "o" }, condObj);
        this.ent = mlc.getPlaceholderString(new String[] { "entry", "ent", "e" }, condEnt);
        this.val = mlc.getPlaceholderString(new String[] { "value", "val", "v" }, val);
    }

    @Override
    public boolean check(AbstractEntity target) {
        final Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        Objective objective = scoreboard.getObjective(obj.get(target));
        // Registering the objective here creates it as a dummy objective, so later checks find it,
        // and its unset scores read as zero.
        if (objective == null)
            objective = scoreboard.registerNewObjective(obj.get(target), "dummy");
        String entry = ent.get(target);
        // A blank entry falls back to the player's name, or the entity's UUID for non-players
        int score = entry.isBlank() ? target.isPlayer() ? objective.getScore(target.asPlayer().getName()).getScore() : objective.getScore(target.getUniqueId().toString()).getScore() : objective.getScore(entry).getScore();
        // The required value is parsed again from the resolved placeholder on every check and
        // compared with the integer score.
        RangedDouble requiredScore = new RangedDouble(val.get(target));
        return requiredScore.equals(score);
    }
}
