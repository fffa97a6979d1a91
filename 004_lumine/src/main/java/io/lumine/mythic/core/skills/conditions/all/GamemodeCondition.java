/*
 * Tests whether the target is a player in one configured game mode. The mode is parsed once in the
 * constructor, defaults to SURVIVAL, and the condition is marked to run only on the main thread.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractGameMode;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

@MythicCondition(author = "Quillen", name = "gamemode", aliases = "gm", description = "Matches the target's gamemode")
public class GamemodeCondition extends SkillCondition implements IEntityCondition {

    protected AbstractGameMode mode = AbstractGameMode.SURVIVAL;

    public GamemodeCondition(String line, MythicLineConfig mlc) {
        super(line);

        // Marks the condition as sync-only, so it is not run off the main thread.
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

        String strMode = mlc.getString(new String[]{"mode", "m"}, "SURVIVAL");
        try {
            // Names are uppercased first, so "creative" parses. An unknown name is logged and the
            // SURVIVAL default stays in place.
            mode = AbstractGameMode.valueOf(strMode.toUpperCase());
        } catch (Exception ex) {
            MythicLogger.errorCondition(this, "'" + strMode + "' is not a valid GameMode");
        }
    }

    @Override
    public boolean check(AbstractEntity target) {
        // Non-player targets never match.
        if (target.isPlayer()) {
            return target.asPlayer().getGameMode().equals(mode);
        } else {
            return false;
        }
    }
}
