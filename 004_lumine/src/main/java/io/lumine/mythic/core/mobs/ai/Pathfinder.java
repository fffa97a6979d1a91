package io.lumine.mythic.core.mobs.ai;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.volatilecode.handlers.VolatileAIHandler;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.mobs.ActiveMob;

/**
 * Base of the AI goals configured on mob types ("AIGoalSelectors"): a goal line such as
 * "0 goToLocationConditional{location=1,64,1} 1.2" gives the goal its config, and the words after
 * the goal name as dataVar1 and dataVar2.
 */
public abstract class Pathfinder implements PathfindingGoal {

    /**
     * Which of the mob's controls the goal takes over while it runs.
     */
    public enum GoalType {
        MOVE,
        LOOK,
        JUMP,
        MOVE_LOOK,
        TARGET
    }

    protected final AbstractEntity entity;
    protected final ActiveMob activeMob;
    protected final String line;
    protected final MythicLineConfig config;
    /**
     * Subclasses set their own type; the goal counts as MOVE until they do.
     */
    protected GoalType goalType = GoalType.MOVE;
    protected String dataVar1 = null;
    protected String dataVar2 = null;

    public Pathfinder(AbstractEntity entity, String line, MythicLineConfig mlc) {
        this.entity = entity;
        this.line = line;
        this.config = mlc;
        this.activeMob = entity == null ? null : getPlugin().getMobManager().getMythicMobInstance(entity);

        if (line != null) {
            // Drops the leading priority number, such as the "0 " in "0
            // goToLocationConditional{...} 1.2".
            String rest = line.trim().replaceFirst("^\\d+\\s+", "");
            final int close = rest.indexOf('}');
            // The search starts at the closing brace, so spaces inside {...} are not taken for the
            // end of the goal name. Without a brace, close is -1 and the search starts at 0.
            final int space = rest.indexOf(' ', Math.max(0, close));
            final String[] words = space < 0 ? new String[0] : rest.substring(space + 1).trim().split(" ");
            // Splitting an empty remainder gives one empty word, which must not become dataVar1.
            if (words.length > 0 && !words[0].isEmpty()) {
                this.dataVar1 = words[0];
            }
            if (words.length > 1) {
                this.dataVar2 = words[1];
            }
        }
    }

    public static MythicBukkit getPlugin() {
        return MythicBukkit.inst();
    }

    protected VolatileAIHandler ai() {
        return getPlugin().getVolatileCodeHandler().getAIHandler();
    }

    public AbstractEntity getEntity() {
        return entity;
    }

    public GoalType getGoalType() {
        return goalType;
    }

    @Override
    public boolean isValid() {
        return entity != null && entity.isValid() && !entity.isDead();
    }
}
