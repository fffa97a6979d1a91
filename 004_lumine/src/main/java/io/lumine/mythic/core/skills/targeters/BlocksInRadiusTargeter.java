/*
 * Collects block locations inside an ellipsoid or box around each inherited target. getLocations
 * picks one kind of source: the skill origin when nearorigin is set, otherwise each entity target,
 * otherwise each location target. It calls getBlocksInRadius per source and merges the results
 * into a HashSet, so locations that compare equal are kept once. getBlocksInRadius walks a grid of
 * unit offsets, drops points by noise, applies the shape test, mutates each location and then
 * filters it by the air mask.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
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

@MythicTargeter(author = "Corvane", name = "blocksinradius", aliases = { "BIR" }, description = "Targets all blocks in the radius of the inherited target")
public class BlocksInRadiusTargeter extends ILocationSelector {
	
	protected PlaceholderDouble radius;
	protected PlaceholderDouble radiusY;
	protected float noise;
	protected double randomness;
	protected boolean sphere = false;
	protected boolean origin = false;
	private enum MaskType { ALL, IGNORE_AIR, ONLY_AIR }
	private MaskType maskType;

	public BlocksInRadiusTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
		
		//Set radius
		String radius = mlc.getString(new String[] { "radius", "r" }, "2");
		// The raw string is kept so the vertical radius below can default to the same text, which
		// gives equal radii unless ry is set.
		this.radius = PlaceholderDouble.of(radius);

		// Separate vertical radius
		this.radiusY = PlaceholderDouble.of(mlc.getString(new String[] {"radiusy", "ry", "yradius",
				"yr"},
				radius));

		//Set randomness
		this.randomness = mlc.getDouble(new String[] { "noise", "n" }, 0);
		
		//Get shape
		String shape = mlc.getString(new String[] { "shape", "s" }, "SPHERE").toUpperCase();
		// Any shape other than SPHERE, in any letter case, yields a box with no distance test.
		if (shape.equals("SPHERE")) {
			this.sphere = true;
		} else {
			this.sphere = false;
		}
		
		//Set mask, origin check
		boolean noAir = mlc.getBoolean(new String[] { "noair", "na" }, true);
		boolean onlyAir = mlc.getBoolean(new String[] { "onlyair", "oa" }, false);
		this.origin = mlc.getBoolean(new String[] { "nearorigin", "no" }, false);
		
		// onlyair wins over noair, and ALL results only when both are false; with the defaults
		// (noair true, onlyair false), air blocks are skipped.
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
        
        MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "@BlocksInRadius targeter");

      //Option for blocks near origin point
        if (origin) {
			// Origin takes precedence: when it is set, inherited entity and location targets are
			// ignored.
			MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "@BlocksInRadius targeter from Origin");
			for (AbstractLocation location : getBlocksInRadius(data, data.getOrigin())) {
				targets.add(location);
			}
		}
      //Get blocks near selected entities
		else if(data.getEntityTargets() != null && !data.getEntityTargets().isEmpty()) {
			MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "@BlocksInRadius targeter from Entities");
			for(AbstractEntity e : data.getEntityTargets()) {
				  AbstractLocation l = e.getLocation();
				  for (AbstractLocation location : getBlocksInRadius(data, l)) {
					  targets.add(location);
				  }
			}
		}
      //Get blocks near selected locations
		else if(!(data.getLocationTargets() == null || data.getLocationTargets().isEmpty())) {
			// Location targets are used only when there are no entity targets.
			MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "@BlocksInRadius targeter from Locations");
			for(AbstractLocation l : data.getLocationTargets()){
				for (AbstractLocation location : getBlocksInRadius(data, l)) {
					targets.add(location);
				}
			}
		} else {
			MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "@BlocksInRadius has no inherited targets");
		}
		return targets;
	}
	
	private List<AbstractLocation> getBlocksInRadius(SkillMetadata data, AbstractLocation origin) {
		List<AbstractLocation> blocks = new ArrayList<>();
		double radius = this.radius.get(data);
		// The squares are kept as doubles, so a radius of 2.5 gives 6.25 in the ellipsoid test.
		double radiusSq = Math.pow(radius, 2);
		double radiusY = this.radiusY.get(data);
		double radiusSqY = Math.pow(radiusY, 2);
		// Offsets step by 1 from -radius, so a fractional radius gives fractional offsets: radius
		// 2.5 yields x = -2.5, -1.5, -0.5, 0.5, 1.5, 2.5.
		for (double x = -radius; x <= radius; x++) {
			for (double y = -radiusY; y <= radiusY; y++) {
				for (double z = -radius; z <= radius; z++) {
					// A candidate is skipped whenever the random draw exceeds randomness, and the
					// roll is made for every grid point before the shape test.
					if (this.randomness > 0 && this.randomness < Numbers.randomDouble())
						continue;
					if (this.sphere) {
						double dx = (x * x) / radiusSq;
						double dy = (y * y) / radiusSqY;
						double dz = (z * z) / radiusSq;

						// Normalised ellipsoid test: with radius 2 and radiusY 1, offset (1, 1, 0)
						// gives 0.25 + 1 + 0 = 1.25 and is dropped, while (1, 0, 1) gives 0.5 and
						// is kept.
						double distanceSq = dx + dy + dz;
						if (distanceSq > 1.0) {
							// Outside the ellipsoid.
							continue;
						} 
					} 
						AbstractLocation newloc = new AbstractLocation(origin.getWorld(), origin.getX() + x , origin.getY() + y, origin.getZ() + z);
						// The mask is checked on the mutated location, so it looks at the block
						// the final target lands in.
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
