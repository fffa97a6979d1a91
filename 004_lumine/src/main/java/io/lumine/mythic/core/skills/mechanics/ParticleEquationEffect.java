/*
 * Draws an implicit surface in particles: an exp4j equation in x, y and z is sampled on a cubic
 * grid around the target, and a particle is played at each grid point where the equation's value
 * is within the resolution of zero. Casting at an entity or at a location both resolve the
 * audience and call playEffect. playEffect builds the expression once per cast, rotates each grid
 * offset by the configured yaw and pitch before evaluating it, and passes each hit to the
 * inherited playParticleEffect. The settings are placeholders resolved per cast from the skill
 * metadata, so the equation, bounds and resolution can differ between casts.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.ParticleMaker;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Collection;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

@MythicMechanic(
	author="Author",
	name="effect:particleequation",
	aliases= {"effect:particleeq", "particleequation", "particleeq"}
)
public class ParticleEquationEffect extends ParticleEffect implements ITargetedEntitySkill, ITargetedLocationSkill {

	private PlaceholderString equation;
	// Half-widths of the sampling box on each axis, plus the grid step; the step is also the
	// tolerance for |value|, so a finer grid both adds points and narrows the band that counts as
	// on the surface.
	private PlaceholderFloat boundX, boundY, boundZ, resolution;

	public ParticleEquationEffect(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.ASYNC_ONLY; 
		// The amount is forced to one here, whatever the line config says.
		this.amount = PlaceholderInt.of("1");

		equation = mlc.getPlaceholderString(new String[]{"equation", "eq"}, "0");
		boundX = mlc.getPlaceholderFloat(new String[] {"boundx", "bx"}, 1F, new String[0]);
		boundY = mlc.getPlaceholderFloat(new String[] {"boundy", "by"}, 1F, new String[0]);
		boundZ = mlc.getPlaceholderFloat(new String[] {"boundz", "bz"}, 1F, new String[0]);
		resolution = mlc.getPlaceholderFloat(new String[]{"resolution", "res"}, 0.1F, new String[0]);

	}

	@Override
	public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
		Collection<AbstractPlayer> audience = this.audience.get(data, null);
		this.playEffect(data, target, audience);
		return SkillResult.SUCCESS;
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		Collection<AbstractPlayer> audience = this.audience.get(data, target);
		this.playEffect(data, target.getLocation(), audience);
		return SkillResult.SUCCESS;
	}

	@Override
	protected void playEffect(SkillMetadata data, AbstractLocation target, Collection<AbstractPlayer> audience) {
		AbstractLocation location = target.clone();
		if (this.setYaw) location.setYaw(this.yaw);
		if (this.setPitch) location.setPitch(this.pitch);
		location.add(0, this.yOffset.get(data), 0);

		// The expression is compiled once per cast and the loop only rebinds x, y and z, so a
		// parse error is raised here before any particle is sent.
		Expression expression = new ExpressionBuilder(this.equation.get(data)).variables("x", "y", "z").build();
		double x = location.getX();
		double y = location.getY();
		double z = location.getZ();

		// Determine the draw bounds based on the bounds input from the user
		double bX = this.boundX.get(data);
		double bY = this.boundY.get(data);
		double bZ = this.boundZ.get(data);
		// With the default bounds of 1 and resolution 0.1, each axis runs from centre-1 to
		// centre+1 in about 21 steps, and floating-point accumulation decides whether the last one
		// is reached. That is roughly 9,000 evaluations per cast.
		double maxX = x + bX, maxY = y + bY, maxZ = z + bZ,
				minX = x - bX, minY = y - bY, minZ = z - bZ;

		// apply the resolution
		float resolution = this.resolution.get(data);

		// Pre-calculate trigonometric values for rotation
		double cosYaw = Math.cos(Math.toRadians(this.yaw)), sinYaw = Math.sin(Math.toRadians(this.yaw)),
				cosPitch = Math.cos(Math.toRadians(this.pitch)), sinPitch = Math.sin(Math.toRadians(this.pitch));

		// Go through each position in the bound/boxes
		for (double xi = minX; xi <= maxX; xi+=resolution) {
			for (double yi = minY; yi <= maxY; yi+=resolution) {
				for (double zi = minZ; zi <= maxZ; zi+=resolution) {

					// Translate to rotate around the center
					double xLocal = cosYaw * (xi - x) - sinYaw * (yi - y);
					// The rotation uses this.yaw and this.pitch whether or not setYaw or setPitch
					// is on. At yaw 0 and pitch 0 it maps offsets (dx, dy, dz) to local (dx, dz,
					// -dy), so the equation's y is the world z offset and its z is the negated
					// height.
					double yLocal = sinYaw * sinPitch * (xi - x) + cosYaw * sinPitch * (yi - y) + cosPitch * (zi - z);
					double zLocal = -sinYaw * cosPitch * (xi - x) - cosYaw * cosPitch * (yi - y) + sinPitch * (zi - z);

					// Evaluate the equation with the Local coordinates
					double value = expression.setVariable("x", xLocal).setVariable("y", yLocal).setVariable("z", zLocal).evaluate();

					// Logs every evaluation at MECHANIC debug level, thousands of lines per cast
					// at default settings.
					MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "value {0} < {1}", value, resolution);
					// Example: x^2+y^2+z^2-1 at resolution 0.1 lights grid points whose squared
					// distance from the centre lies between 0.9 and 1.1, since rotation keeps
					// distances.
					if (Math.abs(value) < resolution) {

						MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "send");

						// Back to global
						double xGlobal = x + cosYaw * xLocal + sinYaw * sinPitch * yLocal - sinYaw * cosPitch * zLocal;
						// The back transform is the transpose of the orthogonal rotation above, so
						// the global point is the grid point (xi, yi, zi) up to rounding.
						double yGlobal = y - sinYaw * xLocal + cosYaw * sinPitch * yLocal - cosYaw * cosPitch * zLocal;
						double zGlobal = z + cosPitch * yLocal + sinPitch * zLocal;

						// The one cloned location is moved to each hit in turn, keeping the yaw
						// and pitch set at the start.
						location.setX(xGlobal);
						location.setY(yGlobal);
						location.setZ(zGlobal);

						this.playParticleEffect(data, location, audience);
					}
				}
			}
		}
	}

	// Aims a particle from origin toward target, or the reverse when directionReversed is set. On
	// 1.15 and later it uses the particle's directional send at origin; on older servers it sends
	// a raw packet at a jittered copy of spawn.
	protected void playDirectionalParticleEffect(SkillMetadata data, AbstractLocation origin, AbstractLocation target, AbstractLocation spawn, Collection<AbstractPlayer> audience) {
		AbstractVector direction = directionReversed ? origin.toVector().subtract(target.clone().toVector()).normalize() : target.toVector().subtract(origin.clone().toVector()).normalize();

		if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_15)) {
			// When particleData is set, this branch sends nothing.
			if (particleData == null) particle.sendDirectional(audience, origin, pSpeed.get(data), 1, xSpread.get(data), vSpread.get(data), zSpread.get(data), direction);
		} else {
			// Each axis gets -spread + random*2*spread; with spread 0.5 and a random value of 0.25
			// the offset is -0.5 + 0.25 = -0.25.
			AbstractLocation particleLocation = spawn.clone().add(0.0F - xSpread.get(data) + Numbers.randomDouble()*xSpread.get(data)*2,
					0.0F - vSpread.get(data) + Numbers.randomDouble()*vSpread.get(data)*2,
					0.0F - zSpread.get(data) + Numbers.randomDouble()*zSpread.get(data)*2);
			(new ParticleMaker.ParticlePacket(this.strParticle, direction, this.pSpeed.get(data), 1, true)).send(particleLocation, this.viewDistance);
		}
	}

}
