/*
 * Holds the options that particle mechanics share and shows the particle at a location. The
 * constructor resolves the particle name once, falls back to reddust when the name is unknown, and
 * prepares a data function only for particles that need one. Amount, speed, spreads and the y
 * offset stay placeholders, read each time the effect plays. playEffect sets any fixed yaw and
 * pitch, lifts the point by the y offset, and hands it to playParticleEffect, which sends the
 * particle to the given audience.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.adapters.BukkitParticle;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;

import java.io.File;
import java.util.Collection;
import java.util.function.Function;

/**
 * Base of the particle effect mechanics: reads the particle and how it is shown (amount, speed,
 * spread, offsets, facing, audience) and plays it at a location. Subclasses work out where.
 */
public abstract class ParticleEffect extends SkillMechanic {

	protected String strParticle;
	protected BukkitParticle particle;
	/**
	 * Stays null unless the particle requires data; playParticleEffect picks its send overload by
	 * whether this is null.
	 */
	protected Function<PlaceholderMeta, Object> particleData = null;

	protected PlaceholderInt amount;
	protected PlaceholderFloat pSpeed;
	protected PlaceholderFloat xSpread, vSpread, zSpread;
	protected PlaceholderFloat yOffset;
	protected float startForwardOffset;
	protected PlaceholderFloat startSideOffset;
	protected boolean useEyeLocation;
	protected boolean directionReversed;
	protected boolean setYaw = false, setPitch = false;
	protected float yaw, pitch;
	protected int viewDistance;
	protected SkillAudience audience;

	public ParticleEffect(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.EITHER;

		this.strParticle = mlc.getString(new String[] { "particle", "p" }, "reddust");
		this.particle = BukkitParticle.get(this.strParticle);
		if (this.particle == null) {
			MythicLogger.errorMechanicConfig(this, mlc, "Particle '" + this.strParticle + "' does not exist");
			// An unknown name is logged and replaced, so particle is non-null from here on unless
			// reddust cannot be found either.
			this.particle = BukkitParticle.get("reddust");
		}
		if (this.particle != null && this.particle.requiresData()) {
			this.particleData = this.particle.parseDataOptions(mlc);
		}

		this.amount = mlc.getPlaceholderInteger(new String[] { "amount", "count", "a" }, 10);
		this.pSpeed = mlc.getPlaceholderFloat(new String[] { "speed", "s" }, 0F);
		// spread only feeds the defaults below and is read with get() while the line loads, so a
		// placeholder here does not vary per cast.
		final PlaceholderFloat spread = mlc.getPlaceholderFloat(new String[] { "spread" }, 0F);
		final float hSpread = mlc.getFloat(new String[] { "hspread", "hs" }, 0F);
		// For x and z the default is hspread when that is nonzero, else spread; spread 0.5 with hs
		// 1 gives x and z 1 and y 0.5, and an explicit xs overrides both.
		this.xSpread = mlc.getPlaceholderFloat(new String[] { "xspread", "xs" }, hSpread == 0F ? spread.get() : hSpread);
		this.zSpread = mlc.getPlaceholderFloat(new String[] { "zspread", "zs" }, hSpread == 0F ? spread.get() : hSpread);
		this.vSpread = mlc.getPlaceholderFloat(new String[] { "yspread", "ys", "vspread", "vs" }, spread.get());
		this.yOffset = mlc.getPlaceholderFloat(new String[] { "yoffset", "y" }, 0F);
		this.startForwardOffset = mlc.getFloat(new String[] { "startforwardoffset", "sfo" }, 0F);
		this.startSideOffset = mlc.getPlaceholderFloat(new String[] { "startsideoffset", "sso" }, 0F);
		this.useEyeLocation = mlc.getBoolean(new String[] { "fromeyes", "fromeye", "useeyelocation", "uel" }, false);
		this.directionReversed = mlc.getBoolean(new String[] { "directionreversed", "dr" }, false);
		this.viewDistance = mlc.getInteger(new String[] { "viewdistance", "vd" }, 128);

		// Yaw and pitch apply only when given; a value that is not a float makes parseFloat throw
		// NumberFormatException here.
		final String strYaw = mlc.getString(new String[] { "yaw" }, null);
		if (strYaw != null) {
			this.setYaw = true;
			this.yaw = Float.parseFloat(strYaw);
		}
		final String strPitch = mlc.getString(new String[] { "pitch" }, null);
		if (strPitch != null) {
			this.setPitch = true;
			this.pitch = Float.parseFloat(strPitch);
		}

		// The default audience is the players near the origin within viewDistance, a radius of 128
		// when vd is not set.
		this.audience = mlc.getAudience(new String[] { "audience" }, "@PlayersNearOrigin{r=" + this.viewDistance + "}");
	}

	/**
	 * Plays the effect at the target; the default shows the particle there.
	 */
	protected void playEffect(SkillMetadata data, AbstractLocation target, Collection<AbstractPlayer> audience) {
		// A clone is used so the fixed yaw, pitch and y offset are not written into the location
		// passed in.
		final AbstractLocation location = target.clone();
		if (this.setYaw) location.setYaw(this.yaw);
		if (this.setPitch) location.setPitch(this.pitch);
		location.add(0, this.yOffset.get(data), 0);
		this.playParticleEffect(data, location, audience);
	}

	protected void playEffect(SkillMetadata data, AbstractEntity target) {
		// For an entity, the audience is resolved for that target and the effect plays at its
		// current location.
		this.playEffect(data, target.getLocation(), this.audience.get(data, target));
	}

	/**
	 * Shows the particle at one location to the audience.
	 */
	protected void playParticleEffect(SkillMetadata data, AbstractLocation location, Collection<AbstractPlayer> audience) {
		// particle is null only if even the fallback could not be found, and then nothing is
		// shown.
		if (this.particle == null) return;
		final int count = this.amount.get(data);
		final float speed = this.pSpeed.get(data);
		if (this.particleData != null) {
			this.particle.send(audience, location, speed, count, this.xSpread.get(data), this.vSpread.get(data), this.zSpread.get(data), this.particleData.apply(data));
		} else {
			this.particle.send(audience, location, speed, count, this.xSpread.get(data), this.vSpread.get(data), this.zSpread.get(data));
		}
	}
}
