/*
 * Passes when the target is an active mob whose current stance matches a configured stance, either
 * exactly or as a substring. All options are read once in the constructor, and entities that are
 * not active mobs fail.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.Patterns;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

@MythicCondition(author = "Kestrel", name = "stance", aliases = {}, description = "Checks the stance of the target mob")
public class StanceCondition extends SkillCondition implements IEntityCondition {

    @MythicField(name = "stance", aliases = "s", description = "The stance to match")
    private final String stance;
    @MythicField(name = "strict", aliases = "str", description = "Whether to match exactly", defValue = "false")
    private final boolean strictMatch;
    // This flag is read from parse or p and defaults to false.
    private final boolean parse;

    public StanceCondition(String line, MythicLineConfig mlc) {
        super(line);
        this.stance = mlc.getString(new String[]{"stance", "s"}, "DEFAULT", conditionVar);
        // Strict matching defaults to true when neither strict nor str is present.
        this.strictMatch = mlc.getBoolean(new String[]{"strict", "str"}, true);
        this.parse = mlc.getBoolean(new String[]{"parse", "p"}, false);
    }

    @Override
    public boolean check(AbstractEntity entity) {
        if (MythicBukkit.inst().getMobManager().isActiveMob(entity)) {
            ActiveMob activeMob = MythicBukkit.inst().getMobManager().getMythicMobInstance(entity);
            String stance = activeMob.getStance();
            if (stance == null) {
                // A mob without a stance passes only when the configured stance is also null.
                return this.stance == null;
            }
            if (parse) {
                // When parse is set, Patterns.CompilePatterns runs on every check that reaches
                // this point.
                Patterns.CompilePatterns();
            }
            // Example: a mob in stance COMBAT_FAST with COMBAT configured fails under strict
            // matching but passes with strict=false, because contains finds the substring. Case
            // matters in both modes.
            return strictMatch ? stance.equals(this.stance) : stance.contains(this.stance);
        }

        return false;
    }
}
