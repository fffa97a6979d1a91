/*
 * Skill condition allincoreiframe that passes when the target is in an AllinCore action
 * invulnerability frame, with the answer taken from the plugin's compatibility layer.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

@MythicCondition(
        author = "MythicmobsX",
        name = "allincoreiframe",
        aliases = {},
        description = "检查目标玩家是否处于 AllinCore 动作无敌帧"
)
public class AllinCoreIframeCondition extends SkillCondition implements IEntityCondition {

    public AllinCoreIframeCondition(String line, MythicLineConfig mlc) {
        super(line);
        // Marked SYNC_ONLY instead of keeping the inherited thread-safety level.
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
    }

    @Override
    public boolean check(AbstractEntity target) {
        // No config options change the result; it depends only on the target.
        return getPlugin().getCompatibility().isInAllinCoreIframe(target);
    }
}
