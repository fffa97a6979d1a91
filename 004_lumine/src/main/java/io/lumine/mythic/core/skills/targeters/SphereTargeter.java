/*
 * Targets points around the caster's location raised by yOffset; the skill origin is not used. In
 * the default mode it adds random vectors scaled by the radius. In exact mode it spreads the
 * requested count over the sphere along a golden-angle spiral, going from top to bottom.
 */
package io.lumine.mythic.core.skills.targeters;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.RandomUtil;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;

@MythicTargeter(
	author = "Ashijin",
	name = "sphere",
	aliases = {},
	description = "Targets points in a sphere around the caster"
)
public class SphereTargeter extends ILocationSelector {

	private PlaceholderDouble radius;
	private PlaceholderDouble yOffset;
	private PlaceholderInt points;
	private boolean exact;
	
	public SphereTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
		
		this.radius = mlc.getPlaceholderDouble(new String[]{"radius", "r"}, 2);
		this.points = mlc.getPlaceholderInteger(new String[]{"points", "p"}, 32);
		this.yOffset = mlc.getPlaceholderDouble(new String[]{"yoffset", "y"}, 0);
		this.exact = mlc.getBoolean(new String[] { "exact", "e" }, false);
	}

	@Override
	public Collection<AbstractLocation> getLocations(SkillMetadata data) {
		
		SkillCaster caster = data.getCaster();
		Collection<AbstractLocation> targets = Lists.newArrayList();
		
		AbstractLocation target = caster.getLocation();
		AbstractLocation location = target.clone();
		
		location.add(0, this.yOffset.get(data), 0);
		
		if (this.exact) {
			targets = generateExactSphere(location, this.radius.get(data), this.points.get(data));
			
		} else {
			// The loop condition resolves the point count again on each pass, and the radius is
			// resolved again for each point.
			for (int i = 0; i < this.points.get(data); i++) {
				AbstractVector vector = RandomUtil.getRandomVector().multiply(this.radius.get(data));
				targets.add(location.clone().add(vector));
			}
		}
		return targets;
	}
	
	private Collection<AbstractLocation> generateExactSphere(AbstractLocation center, double radius, int points) {
        Collection<AbstractLocation> targets = Lists.newArrayList();
        // This is the golden angle, about 2.39996 radians. Turning by it between successive points
        // keeps them from lining up along meridians.
        double increment = Math.PI * (3 - Math.sqrt(5));

        for (int i = 0; i < points; i++) {
            // Y falls linearly from 1 to −1, so points = 3 gives y = 1, 0, −1. radiusAtY = √(1 −
            // y²) keeps each point on the unit sphere before it is scaled by the radius.
            double y = 1 - (i / (double) (points - 1)) * 2;
            double radiusAtY = Math.sqrt(1 - y * y);

            double theta = increment * i;
            double x = Math.cos(theta) * radiusAtY;
            double z = Math.sin(theta) * radiusAtY;

            targets.add(center.clone().add(x * radius, y * radius, z * radius));
        }
        
        return targets;
    }

}
