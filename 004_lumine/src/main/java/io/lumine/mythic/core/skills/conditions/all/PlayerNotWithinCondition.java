/*
 * Passes only when no player in the location's world is within a configured distance of it,
 * comparing squared distances so that no square roots are needed.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

@MythicCondition(
        author = "Rowan Vale",
        name = "playerNotWithin",
        aliases = {"playersnotwithin"},
        description = "Checks if any players are within a radius of the target"
)
public class PlayerNotWithinCondition extends SkillCondition implements ILocationCondition {

    @MythicField(
            name = "distance",
            aliases = {"d"},
            description = "The radius to check in"
    )
    private double distance;

    public PlayerNotWithinCondition(String line, MythicLineConfig mlc) {
        super(line);

        // The configured radius is squared once here, so distance holds the squared value. For
        // example, d=5 stores 25.0, and a player 4 blocks away (16) makes the condition fail. A
        // non-numeric value throws NumberFormatException from the constructor.
        distance = Math.pow(Double.parseDouble(mlc.getString(new String[]{"distance", "d"}, "0", conditionVar)), 2);
    }

    @Override
    public boolean check(AbstractLocation location) {
        for (AbstractPlayer player : location.getWorld().getPlayers()) {
            if (player.getWorld().equals(location.getWorld())) {
                if (location.distanceSquared(player.getLocation()) <= distance) {
                    // The first player found inside the radius ends the scan with a failure.
                    return false;
                }
            }
        }
        return true;
    }
}
