/*
 * Targets one fixed point given in config. The coordinates and angles are parsed once in the
 * constructor, either from a comma-separated location value or from separate keys. They are
 * resolved through placeholders on each call. The world is the caster's unless a world name is
 * given.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.HashSet;

@MythicTargeter(
	author = "Wendrel",
	name = "Location",
	aliases = {"LOC", "L"},
	description = "Targets the specified coordinates in the a world"
)
public class LocationTargeter extends ILocationSelector {

	protected PlaceholderString world;
	protected PlaceholderDouble x, y, z, yaw, pitch;

	public LocationTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);

		final String coords = mlc.getString(new String[] {"location", "loc", "l", "c"}, null);
		if (coords != null) {
			// Needs at least x, y and z, while yaw and pitch default to 0. Example: "10,64,-5,90"
			// gives yaw 90 and pitch 0. Fewer than three parts throws inside the try, which logs
			// an error and returns before world is read.
			final String[] split = coords.split(",");
			try {
				x = PlaceholderDouble.of(split[0]);
				y = PlaceholderDouble.of(split[1]);
				z = PlaceholderDouble.of(split[2]);
				if (split.length > 3) {
					yaw = PlaceholderDouble.of(split[3]);
				} else {
					yaw = PlaceholderDouble.of("0");
				}
				if (split.length > 4) {
					pitch = PlaceholderDouble.of(split[4]);
				} else {
					pitch = PlaceholderDouble.of("0");
				}
			} catch (Exception ex) {
				MythicLogger.errorTargeterConfig(this, mlc, "The 'location' attribute is required and must be in the format l=x,y,z.");
				return;
			}
		} else {
			// The parent constructor also reads these x, y and z keys as axis offset aliases.
			x = mlc.getPlaceholderDouble("x", "0");
			y = mlc.getPlaceholderDouble("y", "0");
			z = mlc.getPlaceholderDouble("z", "0");
			yaw = mlc.getPlaceholderDouble("yaw", "0");
			pitch = mlc.getPlaceholderDouble("pitch", "0");
		}

		world = mlc.getPlaceholderString(new String[] {"world", "w"}, null); 
	}

	@Override
	public Collection<AbstractLocation> getLocations(SkillMetadata data) {
		final SkillCaster caster = data.getCaster();
		final HashSet<AbstractLocation> targets = new HashSet<>();

		final double x = this.x.get(data), y = this.y.get(data), z = this.z.get(data);
		// Yaw and pitch are parsed as doubles and narrowed to float for the location.
		final float yaw = (float) this.yaw.get(data), pitch = (float) this.pitch.get(data);
		// A named world is looked up by its resolved name on every call.
		final AbstractWorld world = this.world == null ? caster.getEntity().getWorld() : getPlugin().getBootstrap().getWorld(this.world.get(data));

		final AbstractLocation l = MythicBukkit.inst().getBootstrap().newLocation(world, x, y, z, yaw, pitch);
		targets.add(l);

		return targets;
	}

}
