/*
 * Shows a projectile as a client-side packet armor stand, small and upside-down, that wears an
 * item of the configured material on its head. A single builder is prepared in the constructor;
 * each tracker builds its own stand in spawn, shows it to the resolved audience, then repositions
 * and angles it every tick, and destroys it on despawn. spawn must run before tick or despawn,
 * since both use the stand it creates.
 */
package io.lumine.mythic.core.skills.projectiles.bullet;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.volatilecode.virtual.PacketArmorStand;
import io.lumine.mythic.bukkit.adapters.BukkitBlock;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.projectiles.ProjectileBullet;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletType;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletableTracker;
import io.lumine.mythic.core.utils.annotations.MythicField;

import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

public class SmallBlockBullet extends ProjectileBullet {
	@MythicField(
			name = "audience",
			description = "The audience of the message"
	)
	protected SkillAudience audience;

	@MythicField(
			name = "bulletMaterial",
			aliases = {"material", "mat"},
			description = "The material to use for TRACKING, BLOCK, ITEM, or MYTHICITEM bullet types",
			defValue = "STONE"
	)
	protected BlockData bulletBlockData;

	private PacketArmorStand.PacketArmorStandBuilder armorStandOptions;

	public SmallBlockBullet(ProjectileBulletType type, SkillMechanic projectile, MythicLineConfig config) {
		super(type, projectile, config);

		// The audience defaults to world and is resolved at spawn from the projectile data and
		// target, so later viewers are not added.
		this.audience = config.getAudience("audience", "world");

		String strBulletMaterial = config.getString(new String[]{"bulletmaterial", "material", "mat"}, "STONE");
		this.bulletBlockData  = new BukkitBlock(strBulletMaterial).getBlockData();

		// The builder is shared by every tracker of this bullet; each build call places a new
		// stand.
		this.armorStandOptions = PacketArmorStand.create()
				.headItem(new ItemStack(bulletBlockData.getMaterial()))
				.small(true)
				.upsideDown(true);

	}

	@Override
	public BulletTracker create(ProjectileBulletableTracker projectile, AbstractEntity target) {
		return new ArmorStandBulletTracker(projectile, target);
	}

	@Override
	public boolean isVirtual() {
		return true;
	}

	public class ArmorStandBulletTracker extends BulletTracker {
		protected PacketArmorStand bullet;

		public ArmorStandBulletTracker(ProjectileBulletableTracker projectile, AbstractEntity target) {
			super(projectile, target);
		}

		@Override
		public void spawn(AbstractLocation start) {
			// Lowers the stand by a fixed 1.4375; spawn uses the start argument while tick uses
			// the projectile's current location.
			AbstractLocation l = start.clone().subtract(0, 1.4375, 0);

			this.bullet = armorStandOptions.build(l);
			this.bullet.getRenderer().spawn(audience.get(getProjectile().getData(), getTarget()));
		}

		@Override
		public void tick(AbstractLocation origin) {
            AbstractLocation to = getProjectile().getCurrentLocation().clone();
            // delta points along the velocity with length speed / 7.6, e.g. a speed of 1.52 gives
            // a delta of length 0.2.
            AbstractVector delta = getProjectile().getCurrentVelocity().clone().normalize().multiply(getProjectile().getCurrentVelocity().length() / 7.6);
            // Do pose stuff
            double yaw = Math.atan2(delta.getX(), delta.getZ());
            // Dividing z by cos(yaw) gives the horizontal length, so pitch is the angle above
            // horizontal; delta (0, 1, 1) gives yaw 0, len 1, pitch 45 degrees, set as head pose
            // -45 degrees.
            double len = delta.getZ() / Math.cos(yaw);
            double pitch = Math.atan2(delta.getY(), len);
            bullet.setHeadPose(new EulerAngle(-pitch, 0, 0));
            // The stand is drawn one delta ahead of the current location, lowered by the same
            // 1.4375 as at spawn, and faces the negated yaw in degrees.
            AbstractLocation loc = to.clone().add(delta).subtract(0, 1.4375, 0);
            loc.setYaw((float)Math.toDegrees(-yaw));
			this.bullet.teleport(loc);
		}

		@Override
		public void despawn() {
			// Destroying the packet stand removes it for the viewers it was spawned to.
			this.bullet.destroy();
		}

	}
}
