/*
 * Changes the casting mob's level by setting, adding, subtracting, multiplying or dividing with a
 * configured amount. The constructor parses the action and the level placeholder once. Each cast
 * then resolves the placeholder and applies the chosen arithmetic to the mob's current level.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
        author = "Corvin",
        name = "setlevel",
        aliases = {"modifylevel"},
        description = "Modifies the casting mob's level"
)
public class SetLevelMechanic extends SkillMechanic implements INoTargetSkill {

    // Stays null when the action string names no constant, because the parse error is swallowed.
    // In that case cast matches no branch, leaves the level unchanged and still returns SUCCESS.
    protected SetLevelAction action;
    protected PlaceholderDouble level;

    protected enum SetLevelAction {
        SET,
        ADD,
        SUBTRACT,
        MULTIPLY,
        DIVIDE
    }

    public SetLevelMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
        String strAction = mlc.getString(new String[]{"action", "a"}, "SET");
        try {
            // The match is case-insensitive, so "add" becomes ADD. The SET default applies only
            // when the action key is absent.
            this.action = SetLevelAction.valueOf(strAction.toUpperCase());
        } catch (Exception e) {
        }
        this.level = PlaceholderDouble.of(mlc.getString(new String[]{"level", "l"}, "1"));
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        // Only ActiveMob casters have a level to change; any other caster returns INVALID_TARGET.
        if (!(data.getCaster() instanceof ActiveMob)) return SkillResult.INVALID_TARGET;
        ActiveMob am = (ActiveMob) data.getCaster();
        // Example: with a current level of 4 and a resolved level of 1.5, MULTIPLY calls
        // setLevel(6.0), while SUBTRACT calls setLevel(2.5).
        double level = this.level.get(data);
        if (this.action == SetLevelAction.SET) {
            am.setLevel(level);
        } else if (this.action == SetLevelAction.ADD) {
            am.setLevel(am.getLevel() + level);
        } else if (this.action == SetLevelAction.SUBTRACT) {
            am.setLevel(am.getLevel() - level);
        } else if (this.action == SetLevelAction.MULTIPLY) {
            am.setLevel(am.getLevel() * level);
        } else if (this.action == SetLevelAction.DIVIDE) {
            am.setLevel(am.getLevel() / level);
        }
        return SkillResult.SUCCESS;
    }
}
