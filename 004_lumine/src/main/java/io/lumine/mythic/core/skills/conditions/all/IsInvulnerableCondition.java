/*
 * Passes when the target's Bukkit entity has its invulnerable flag set; the constructor takes no
 * options.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

@MythicCondition(
		author="Tibbs",
		name="isInvulnerable",
		aliases= "isInvincible",
		description = "If the target is invulnerable"
)
public class IsInvulnerableCondition extends SkillCondition implements IEntityCondition {

    public IsInvulnerableCondition(String line, MythicLineConfig mlc) {
        super(line);
    }

    @Override
    public boolean check(AbstractEntity entity) {
        // Only the entity's own invulnerable flag is read, not any damage or game-mode state.
        return entity.getBukkitEntity().isInvulnerable();
    }

}
