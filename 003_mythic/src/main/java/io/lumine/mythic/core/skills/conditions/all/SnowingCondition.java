/*
 * Reports whether snow is falling at the target location. Both of two things must be true: the
 * world has an active storm, and the block at that location has a temperature below 0.15.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.Location;

@MythicCondition(
        author = "Edric",
        name = "snowing",
        aliases = {"issnowing"},
        description = "If it's snowing at the target location"
)
public class SnowingCondition extends SkillCondition implements ILocationCondition {

    public SnowingCondition(String line, MythicLineConfig mlc) {
        super(line);
    }

    @Override
    public boolean check(AbstractLocation target) {
        Location location = BukkitAdapter.adapt(target);
        // hasStorm applies to the whole world, while temperature is read per block. A storm
        // therefore only passes where the block temperature is below 0.15.
        return location.getWorld().hasStorm() && location.getBlock().getTemperature() < 0.15;
    }
}
