/*
 * Passes when an entity's pitch falls within a configured numeric range, reading the pitch from
 * the Bukkit entity's current location.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.utils.numbers.RangedDouble;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

@MythicCondition(
        author = "Quinn Hale",
        name = "pitch",
        aliases = {},
        version = "4.5",
        description = "Checks if the pitch of the target entity is within a range"
)
public class PitchCondition extends SkillCondition implements IEntityCondition {

    @MythicField(
            name = "pitch",
            aliases = {"p"},
            description = "The number range to match"
    )
    private RangedDouble pitch;

    public PitchCondition(String line, MythicLineConfig mlc) {
        super(line);

        // The range string comes from pitch or p, or else the inline condition value, and is
        // parsed once into a RangedDouble here.
        this.pitch = new RangedDouble(mlc.getString(new String[]{"pitch", "p"}, this.conditionVar));
    }

    @Override
    public boolean check(AbstractEntity entity) {
        // The float pitch is boxed and passed to RangedDouble.equals, which is how the range test
        // is made here.
        return pitch.equals(Float.valueOf(entity.getBukkitEntity().getLocation().getPitch()));
    }
}
