/*
 * Tests whether an entity lies within a configured distance range of fixed coordinates. The
 * coordinates and optional world name are placeholders resolved on each check, and without a world
 * the entity's own world is used. Entities in a different or unknown world fail outright.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.numbers.RangedDouble;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import org.bukkit.Bukkit;
import org.bukkit.Location;

@MythicCondition(
    author = "Marrowby",
    name = "distanceFromLocation",
    description = "Tests if the caster is within a certain distance of a location.")
public class DistanceFromLocationCondition extends SkillCondition implements IEntityCondition {

    @MythicField(name = "x", description = "")
    private PlaceholderDouble x;

    @MythicField(name = "y", description = "")
    private PlaceholderDouble y;

    @MythicField(name = "z", description = "")
    private PlaceholderDouble z;

    @MythicField(name = "world", description = "")
    private PlaceholderString world;

    @MythicField(name = "distance", aliases = "d", description = "The distance to match")
    protected RangedDouble distance;

    public DistanceFromLocationCondition(String line, MythicLineConfig mlc) {
        super(line);

        // Each coordinate defaults to 0.
        this.x = mlc.getPlaceholderDouble(new String[]{"x"}, 0.0);
        this.y = mlc.getPlaceholderDouble(new String[] { "y" }, 0.0);
        this.z = mlc.getPlaceholderDouble(new String[] { "z" }, 0.0);
        this.world = mlc.getPlaceholderString(new String[] {"world", "w"}, null);
        // Falls back to the condition's own variable text when no distance option is given.
        String distanceValue = mlc.getString(new String[] { "distance", "d" }, this.conditionVar);
        this.distance = new RangedDouble(distanceValue, true);
    }

    @Override
    public boolean check(AbstractEntity target) {
        Location checkLocation = null;
        // A world placeholder that is set and resolves to a name picks that world by name.
        // Otherwise the entity's world is used.
        if (world != null && world.get() != null) {
            checkLocation = new Location(Bukkit.getWorld(world.get()), x.get(), y.get(), z.get());
        } else {
            checkLocation = new Location(BukkitAdapter.adapt(target.getWorld()), x.get(), y.get(), z.get());
        }
        Location targetLocation = BukkitAdapter.adapt(target.getLocation());
        // Fails when the named world is not loaded or differs from the entity's world, which also
        // keeps distanceSquared from being called across worlds.
        if (checkLocation.getWorld() == null || checkLocation.getWorld() != targetLocation.getWorld()) {
            return false;
        }
        // The squared distance, narrowed to float, is what gets tested against the range, so an
        // entity 3 blocks away yields 9.0.
        double diffSq = (float) (checkLocation.distanceSquared(targetLocation));
        return distance.equals(diffSq);
    }

}
