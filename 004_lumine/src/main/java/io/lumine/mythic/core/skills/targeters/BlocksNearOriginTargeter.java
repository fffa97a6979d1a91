/*
 * Targets block locations in an ellipsoid or box around the skill origin only, without using
 * inherited targets. getLocations makes one getBlocksInRadius call on data.getOrigin() and copies
 * the result into a HashSet, so locations that compare equal appear once. getBlocksInRadius steps
 * unit offsets across each axis, drops points by noise and applies the shape test. It then mutates
 * each location and keeps it according to the air mask.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.bukkit.Material;

@MythicTargeter(author = "Corvane", name = "blocksnearorigin", aliases = { "BNO" }, description = "Targets all blocks in the radius around the origin")
public class BlocksNearOriginTargeter extends ILocationSelector {
	
	protected PlaceholderDouble radius;
	protected PlaceholderDouble radiusY;
	protected float noise;
	protected double randomness;
	protected boolean sphere = false;
	private enum MaskType { ALL, IGNORE_AIR, ONLY_AIR }
	private MaskType maskType;

	public BlocksNearOriginTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
		
		//Set radius
		String radius = mlc.getString(new String[] { "radius", "r" }, "2");
		// Kept as a string so the vertical radius can default to the same text when no ry key is
		// given.
		this.radius = PlaceholderDouble.of(radius);

		// Separate vertical radius
		this.radiusY = mlc.getPlaceholderDouble(new String[] {"radiusy", "ry", "yradius",
				"yr"},
				radius);

		//Set randomness
		this.randomness = mlc.getDouble(new String[] { "noise", "n" }, 0);
		
		//Get shape
		String shape = mlc.getString(new String[] { "shape", "s" }, "SPHERE").toUpperCase();
		// Only SPHERE, in any letter case, turns on the ellipsoid test; every other value keeps
		// the whole box.
		if (shape.equals("SPHERE")) {
			this.sphere = true;
		} else {
			this.sphere = false;
		}
		
		//Set mask
		boolean noAir = mlc.getBoolean(new String[] { "noair", "na" }, true);
		boolean onlyAir = mlc.getBoolean(new String[] { "onlyair", "oa" }, false);
		
		// onlyair overrides noair, all blocks are kept only when both are false, and the defaults
		// skip air.
		if(noAir && !onlyAir)
			this.maskType = MaskType.IGNORE_AIR;
		else if(onlyAir)
			this.maskType = MaskType.ONLY_AIR;
		else
			this.maskType = MaskType.ALL;
		
	}

	@Override
	public Collection<AbstractLocation> getLocations(SkillMetadata data) {

		data.getCaster();
        Collection<AbstractLocation> targets = new HashSet<>();
        
        MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "@BlocksNearOrigin targeter");

		for (AbstractLocation location : getBlocksInRadius(data, data.getOrigin())) {
			targets.add(location);
		}
		
		return targets;
	}
	
	private List<AbstractLocation> getBlocksInRadius(SkillMetadata data, AbstractLocation origin) {
		List<AbstractLocation> blocks = new ArrayList<>();
		double radius = this.radius.get(data);
		// The squares are kept as doubles, so fractional radii are not truncated.
		double radiusSq = Math.pow(radius, 2);
		double radiusY = this.radiusY.get(data);
		double radiusSqY = Math.pow(radiusY, 2);
		// Each axis runs from minus to plus its radius in steps of 1; with both radii 2 that is
		// five offsets per axis, a box of 125 candidates before filtering.
		for (double x = -radius; x <= radius; x++) {
			for (double y = -radiusY; y <= radiusY; y++) {
				for (double z = -radius; z <= radius; z++) {
					if (this.randomness > 0 && this.randomness < Numbers.randomDouble())
						continue;
					if (this.sphere) {
						double dx = (x * x) / radiusSq;
						double dy = (y * y) / radiusSqY;
						double dz = (z * z) / radiusSq;

						// A point is kept when x²/r² + y²/ry² + z²/r² is at most 1; for example,
						// radius 3, radiusY 1 and offset (2, 0, 2) give 8/9, so the point is kept.
						double distanceSq = dx + dy + dz;
						if (distanceSq > 1.0) {
							// Outside the ellipsoid.
							continue;
						} 
					} 
						AbstractLocation newloc = new AbstractLocation(origin.getWorld(), origin.getX() + x , origin.getY() + y, origin.getZ() + z);
						// The air mask below is checked against the block at the mutated location.
						newloc = mutate(data, newloc);
						if(maskType == MaskType.ALL)
							blocks.add(newloc);
						else if(maskType == MaskType.IGNORE_AIR && BukkitAdapter.adapt(newloc).getBlock().getType() != Material.AIR)
							blocks.add(newloc);
						else if(maskType == MaskType.ONLY_AIR && BukkitAdapter.adapt(newloc).getBlock().getType() == Material.AIR)
							blocks.add(newloc);
					}
				}
			}
		return blocks;
	}
}
