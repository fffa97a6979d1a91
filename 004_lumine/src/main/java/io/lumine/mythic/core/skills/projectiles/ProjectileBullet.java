/*
 * Holds the shared setup for a projectile's visible bullet. The constructor reads forward and
 * vertical offsets from the mechanic's line config. Subclasses supply create, which builds one
 * BulletTracker for a given projectile and target, and isVirtual. Each BulletTracker is an inner
 * instance, so it can read its owning bullet's settings and virtual flag.
 */
package io.lumine.mythic.core.skills.projectiles;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import lombok.Data;

public abstract class ProjectileBullet {

	private final SkillMechanic projectileMechanic;
	private final MythicLineConfig config;
	@MythicField(name = "bulletForwardOffset", aliases = { "bfoffset", "bfo" }, description = "The forward offset for the bullet", defValue = "1.35")
	protected double bulletForwardOffset;
	@MythicField(name = "bulletYOffset", aliases = { "byoffset", "byo" }, description = "The Y offset for the bullet", defValue = "1.35")
	protected double bulletYOffset;

	public ProjectileBullet(ProjectileBulletType type, SkillMechanic projectile, MythicLineConfig config) {
		this.projectileMechanic = projectile;
		this.config = config;
		// Any of these four keys may set the offset; when none is present the value is 1.8.
		bulletForwardOffset = config.getDouble(new String[] { "bulletforwardoffset", "bulletfo", "bulletoffset", "bfo" }, 1.8);
		// Without any of these keys the bullet gets no vertical shift (0.0).
		bulletYOffset = config.getDouble(new String[] { "bulletyoffset", "byoffset", "byo" }, 0.0);
	}
	
	public MythicBukkit getPlugin() {
		return projectileMechanic.getPlugin();
	}

	public abstract BulletTracker create(final ProjectileBulletableTracker projectile, final AbstractEntity target);

	public abstract boolean isVirtual();

	public SkillMechanic getProjectileMechanic() {
		return this.projectileMechanic;
	}

	public MythicLineConfig getConfig() {
		return this.config;
	}

	public double getBulletForwardOffset() {
		return this.bulletForwardOffset;
	}

	public double getBulletYOffset() {
		return this.bulletYOffset;
	}

	@Data
	public abstract class BulletTracker {
		private final ProjectileBulletableTracker projectile;
		private final AbstractEntity target;

		/**
		 * Delegates to the enclosing bullet, so every tracker created from one bullet gives the
		 * same answer.
		 */
		public boolean isVirtual() {
			return ProjectileBullet.this.isVirtual();
		}

		public abstract void spawn(AbstractLocation from);

		public abstract void tick(AbstractLocation to);

		public abstract void despawn();
	}

}
