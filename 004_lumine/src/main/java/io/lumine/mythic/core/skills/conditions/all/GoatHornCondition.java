/*
 * Tests whether a goat entity still has at least one of its two horns. Any entity that is not a
 * goat fails.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.entity.Goat;

@MythicCondition(
        name = "goatHorn",
        aliases = {"goathorn", "goatHasHorn", "hasGoatHorn"},
        description = "Checks whether a goat has at least one horn"
)
public class GoatHornCondition extends SkillCondition implements IEntityCondition {
    public GoatHornCondition(String line, MythicLineConfig config) {
        super(line);
    }

    @Override
    public boolean check(AbstractEntity entity) {
        if (entity.getBukkitEntity() instanceof Goat goat) {
            // Passes when either horn remains and fails only when both are gone.
            return goat.hasLeftHorn() || goat.hasRightHorn();
        }
        return false;
    }
}
