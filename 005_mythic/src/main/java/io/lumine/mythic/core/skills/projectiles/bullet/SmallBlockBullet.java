/*
 * Draws the projectile as a small, upside-down, packet-only armor stand wearing an item of the
 * configured material on its head, so isVirtual reports true. The constructor builds the stand
 * options once, and every tracker made by create reuses them. Each tracker spawns its stand for
 * the resolved audience, moves it ahead of the projectile's current location and tilts it to match
 * the velocity on each tick, and destroys it on despawn.
 */
package io.lumine.mythic.core.skills.projectiles.bullet;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.volatilecode.virtual.PacketArmorStand;
import io.lumine.mythic.bukkit.adapters.BukkitBlock;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythic.core.skills.projectiles.Projectile;
import io.lumine.mythic.core.skills.projectiles.ProjectileBullet;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletType;
import io.lumine.mythic.core.utils.annotations.MythicField;

import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

public class SmallBlockBullet extends ProjectileBullet {
	@MythicField(name = "audience", description = "The audience of the message")
	protected SkillAudience audience;
	@MythicField(name = "bulletMaterial", aliases = {"material", "mat"}, description = "The material to use for TRACKING, BLOCK, ITEM, or MYTHICITEM bullet types", defValue = "STONE")
	protected BlockData bulletBlockData;
	private PacketArmorStand.PacketArmorStandOptions armorStandOptions;

	public SmallBlockBullet(ProjectileBulletType type, Projectile projectile, MythicLineConfig config) {
		super(type, projectile, config);

		this.audience = config.getAudience("audience", "world");
		// The material name defaults to STONE and is turned into block data through BukkitBlock.
		// The head item then uses that block data's material.
		String strBulletMaterial = config.getString(new String[]{"bulletmaterial", "material", "mat"}, "STONE");
		this.bulletBlockData = new BukkitBlock(strBulletMaterial).getBlockData();
		this.armorStandOptions = PacketArmorStand.PacketArmorStandOptions.builder()
				.headItem(new ItemStack(bulletBlockData.getMaterial()))
				.small(true)
				.upsideDown(true)
				.build();
	}

	@Override
	public BulletTracker create(Projectile.ProjectileTracker projectile, AbstractEntity target) {
		return new ArmorStandBulletTracker(projectile, target);
	}

	@Override
	public boolean isVirtual() {
		return true;
	}

	public class ArmorStandBulletTracker extends BulletTracker {
		protected PacketArmorStand bullet;

		public ArmorStandBulletTracker(Projectile.ProjectileTracker projectile, AbstractEntity target) {
			super(projectile, target);
		}

		@Override
		public void spawn(AbstractLocation start) {
			// The stand is placed 1.4375 blocks below the start; tick applies the same offset.
			var l = start.clone().subtract(0, 1.4375, 0);
			this.bullet = getPlugin().getVolatileCodeHandler().getWorldHandler().createVirtualArmorStand(l, armorStandOptions);
			// The viewer set is resolved once here from the projectile data and target.
			this.bullet.spawn(audience.get(getProjectile().getData(), getTarget()));
		}

		@Override
		public void tick(AbstractLocation origin) {
			var to = this.getProjectile().getCurrentLocation().clone();
			// delta points along the velocity with length speed/7.6: a speed of 7.6 gives a unit
			// vector, and a speed of 3.8 gives length 0.5.
			AbstractVector delta = getProjectile().getCurrentVelocity().normalize().multiply(getProjectile().getCurrentVelocity().length() / 7.6);
			var yaw = Math.atan2(delta.getX(), delta.getZ());
			// z/cos(atan2(x,z)) equals the horizontal length sqrt(x²+z²) whenever z is nonzero.
			// For delta (0,1,1), yaw is 0, len is 1 and pitch is 45 degrees.
			var len = delta.getZ() / Math.cos(yaw);
			var pitch = Math.atan2(delta.getY(), len);
			// EulerAngle takes radians, so the head is tilted by the negated pitch about its x
			// axis only.
			this.bullet.setHeadPose(new EulerAngle(-pitch, 0, 0));
			var loc = to.clone().add(delta).subtract(0, 1.4375, 0);
			// The yaw is flipped and converted to degrees: a velocity along +x gives yaw π/2, so
			// the stand yaw is -90.
			loc.setYaw((float) Math.toDegrees(-yaw));
			this.bullet.update(loc);
		}

		@Override
		public void despawn() {
			// Destroying the packet stand is the only cleanup; no entity set is touched.
			this.bullet.destroy();
		}
	}
}
