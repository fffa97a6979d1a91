package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderAngle;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.bukkit.utils.numbers.AngleUnit;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.function.Predicate;

@MythicTargeter(
        author = "Rowan",
        name = "livingInCone",
        aliases = { "entitiesInCone", "livingEntitiesInCone", "LEIC", "EIC"},
        description = "Targets random points in a cone shape"
)
public class EntitiesInConeTargeter extends IEntitySelector {
	

	protected PlaceholderAngle angle;
	protected PlaceholderDouble range;
	protected PlaceholderDouble rotation;
	protected PlaceholderDouble yOffset;
	private boolean livingOnly = true;
	private boolean usePitch = false;
	
	public EntitiesInConeTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
		this.angle = mlc.getPlaceholderAngle(
				new String[] {
						"angle",
						"a"
				},
				AngleUnit.DEGREES, "90");		
		this.range = mlc.getPlaceholderDouble(new String[] { "range", "r" }, 16);
		this.yOffset = mlc.getPlaceholderDouble(new String[] { "yoffset", "yo" }, 0);
		this.rotation = mlc.getPlaceholderDouble(new String[] { "rotation", "rot" }, 0);
		this.usePitch = mlc.getBoolean(new String[] { "usepitch", "pitch", "p"}, false);
		this.livingOnly = mlc.getBoolean(new String[] { "livingonly", "lo" }, true);
	}

	@Override
	public Collection<AbstractEntity> getEntities(SkillMetadata data) {
		if(usePitch) {
			return this.getPitchBased(data);
		}
		else return this.getFaceForward(data);
	}

	
	private Collection<AbstractEntity> getPitchBased(SkillMetadata data) {
		double angleHalf = this.angle.get(data).getDegrees() / 2d;
		double rotationOffset = this.rotation.get(data);
		double maxRange = this.range.get(data);
		// Comparing squared distances avoids a square root per entity; a range of 16 gives 256.
		double maxRangeSq = maxRange * maxRange;
		// Half the configured angle is the cone's half-width, so the default 90 gives 45 degrees
		// and a threshold of cos 45, about 0.707.
		double cosAngleThreshold = Math.cos(Math.toRadians(angleHalf));
		SkillCaster caster = data.getCaster();
		// The clone keeps the yOffset shift from moving the caster's own location.
		AbstractLocation casterLocation = caster.getLocation().clone();
		casterLocation.add(0, this.yOffset.get(data), 0);
		// Yaw is offset by the rotation value, and pitch is used because this path runs only when
		// usePitch is set.
		AbstractVector direction = getDirectionVector(casterLocation, rotationOffset);
		direction.normalize();

		Predicate<AbstractEntity> entityFilter = entity -> {
			// The caster is never its own target, even when it sits inside the cone.
			if (entity.getUniqueId().equals(caster.getEntity().getUniqueId())) {
				return false;
			}
			if (livingOnly) {
				if (!entity.isLiving())
					return false;
			}

			double distanceSq = distanceSquared(casterLocation, entity);
			if (distanceSq > maxRangeSq) {				
				return false;
			}

			// The angle test aims at the entity's closest point rather than its feet, so a tall
			// entity partly inside the cone can pass.
			AbstractVector toEntity = closestPoint(casterLocation, entity);
			toEntity.normalize();
			double dotProduct = direction.dot(toEntity);			
			// A unit dot product equals the cosine of the angle between the two vectors, so a
			// larger value means nearer the cone's axis.
			return dotProduct >= cosAngleThreshold;
		};
		
		// The radius query only narrows the candidates; the predicate still applies the exact
		// range and angle tests.
		return casterLocation.getWorld().getEntitiesNearLocation(casterLocation, maxRange, entityFilter);
	}
	
	
	private Collection<AbstractEntity> getFaceForward(SkillMetadata data) {
		double angle = this.angle.get(data).getDegrees()/2d;
		double rotation = this.rotation.get(data);
		double radius = this.range.get(data);
		// Non-living entities are kept only when livingOnly is off.
		double radiusSq = Math.pow(radius, 2);
		
		AbstractLocation casterLocation = data.getCaster().getLocation().clone();
		casterLocation.add(0, this.yOffset.get(data), 0);
		//get the caster's direction vector and clear the pitch
		AbstractVector dir = data.getCaster().getLocation().getDirection();
		dir.rotate((float) rotation);
		// Dropping Y and renormalising makes the cone a horizontal wedge whatever the caster's
		// pitch.
		dir.setY(0);
		dir.normalize();
		double cos = Math.cos(angle * Math.PI / 180);
		// Squaring both sides lets the test skip a square root; the sign of the dot is checked on
		// its own because squaring loses it.
		double cosSq = cos*cos;
		
		Predicate<AbstractEntity> entityFilter = (ae) ->{
			//entity is not a caster and, when livingOnly is set, is a living entity
			if(ae.getUniqueId().equals(data.getCaster().getEntity().getUniqueId())) return false;
			if(livingOnly && !ae.isLiving()) return false;
			//less than max range
			double dist = distanceSquared(casterLocation, ae);
			if(dist > radiusSq) return false;
			//get the vector relative to the caster, flattened to the horizontal plane
			AbstractVector relative = ae.getLocation().subtract(data.getCaster().getLocation()).toVector();			
			relative.setY(0);		
			double dot = relative.getX() * dir.getX() + relative.getY() * dir.getY() + relative.getZ() * dir.getZ();
			// d is the squared cosine between the flattened direction and the target; a target
			// straight above the caster has zero horizontal length, which makes d NaN.
			var d = (dot * dot) / relative.lengthSquared();
			//half angles below 180: the target must be in front of the caster and inside the cone
			if(angle < 180) {
				// A positive dot keeps the target in front, since a target behind would match
				// cosSq by its square alone.
				// With a half angle above 90, every target in front is inside, and one behind is
				// inside while its squared cosine is at most cos².
				if(dot > 0) {
					if(d >= cosSq || angle > 90)
						return true;
				} else if(angle > 90 && d <= cosSq)
					return true;
				return false;
			}
			//half angles of 180 or more cover every direction
			else {
				if(dot <= 0) {
					if(dot > cosSq) 
						return false;
				}
				return true;
			}			
		};
		
		
		return casterLocation.getWorld().getEntitiesNearLocation(casterLocation, radius, entityFilter);
	}

	private AbstractVector getDirectionVector(AbstractLocation casterLocation, double rotationOffset)
    {
		// Yaw is in degrees and is turned into radians only after the rotation offset is added.
		float yaw = (float)Math.toRadians(casterLocation.getYaw() + rotationOffset);
        float pitch = 0f;
        if (usePitch)
        {
            pitch = (float)Math.toRadians(casterLocation.getPitch());
        }
        
        // With zero pitch and yaw this gives (0, 0, 1), facing +Z; positive pitch points the
        // vector down.
        double x = -Math.sin(yaw) * Math.cos(pitch);
        double y = -Math.sin(pitch);
        double z = Math.cos(yaw) * Math.cos(pitch);
        return new AbstractVector(x, y, z);
    }
}
