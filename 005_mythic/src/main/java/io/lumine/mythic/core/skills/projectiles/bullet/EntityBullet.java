/*
 * Declares a projectile bullet type that reports itself as not virtual, with an inner tracker
 * class that passes the projectile tracker and target to its superclass.
 */
package io.lumine.mythic.core.skills.projectiles.bullet;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletableTracker;
import io.lumine.mythic.core.skills.projectiles.ProjectileBullet;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletType;

public class EntityBullet extends ProjectileBullet {

	public EntityBullet(ProjectileBulletType type, SkillMechanic projectile, MythicLineConfig config) {
		super(type, projectile, config);

	}

	@Override
	public BulletTracker create(ProjectileBulletableTracker projectile, AbstractEntity target) {
		return null;
	}

	@Override
	public boolean isVirtual() {
		// False here, whereas the packet-based DisplayPacketBullet and ItemBullet both return
		// true.
		return false;
	}

	public class EntityBulletTracker extends BulletTracker {

		protected AbstractEntity entity;

		public EntityBulletTracker(ProjectileBulletableTracker projectile, AbstractEntity target) {
			super(projectile, target);
		}

		@Override
		public void spawn(AbstractLocation start) {

		}

		@Override
		public void tick(AbstractLocation origin) {

		}

		@Override
		public void despawn() {

		}

	}

}
