/*
 * Shows a projectile's bullet as a small, upside-down packet armor stand wearing the configured
 * block on its head. The constructor parses the material into block data and keeps one armor-stand
 * builder. Each ArmorStandBulletTracker builds its own stand from that builder on spawn. Every
 * tick it re-aims the head pose and yaw along the velocity and teleports the stand just ahead of
 * the projectile's current location.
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
        description = "The audience of the message")
    protected SkillAudience audience;

    @MythicField(
        name = "bulletMaterial",
        aliases = {"material", "mat"},
        description = "The material to use for TRACKING, BLOCK, ITEM, or MYTHICITEM bullet types",
        defValue = "STONE")
    protected BlockData bulletBlockData;

    private PacketArmorStand.PacketArmorStandBuilder armorStandOptions;

    public SmallBlockBullet(ProjectileBulletType type, SkillMechanic projectile, MythicLineConfig config) {
        super(type, projectile, config);

        this.audience = config.getAudience("audience", "world");
        String strBulletMaterial = config.getString(new String[]{"bulletmaterial", "material", "mat"}, "STONE");
        // BukkitBlock parses the material string into block data; only the material of that data
        // reaches the head item.
        this.bulletBlockData = new BukkitBlock(strBulletMaterial).getBlockData();

        // One builder is shared by the mechanic, and each tracker's spawn calls build on it.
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

    /**
     * Displays bullet as armorstand that points in the direction the projectile
     * is heading, and becomes the block defined.
     */
    public class ArmorStandBulletTracker extends BulletTracker {
        protected PacketArmorStand bullet;

        public ArmorStandBulletTracker(ProjectileBulletableTracker projectile, AbstractEntity target) {
            super(projectile, target);
        }

        public void spawn(AbstractLocation start) {
            // Lowered by 1.4375, the same drop that tick applies.
            AbstractLocation l = start.clone().subtract(0, 1.4375, 0);
            bullet = armorStandOptions.build(l);
            bullet.getRenderer().spawn(SkillAudience.getEffective(audience, getProjectile().getData(), getTarget()));
        }

        public void tick(AbstractLocation origin) {
            // Uses the projectile's current location rather than the origin argument.
            AbstractLocation to = getProjectile().getCurrentLocation().clone();
            // delta works out to the velocity divided by 7.6; for example, velocity (0,0,1.52)
            // gives (0,0,0.2).
            AbstractVector delta = getProjectile().getCurrentVelocity()
                    .clone()
                    .normalize()
                    .multiply(getProjectile().getCurrentVelocity().length() / 7.6);

            // For delta (0.2,0,0.2), yaw = atan2(0.2,0.2) = π/4, and z/cos(yaw) = 0.283, which is
            // the horizontal length, so pitch = atan2(0,0.283) = 0.
            double yaw = Math.atan2(delta.getX(), delta.getZ());
            double pitch = Math.atan2(delta.getY(), delta.getZ() / Math.cos(yaw));
            // The negated pitch tilts the head around x, while the yaw turns the whole stand; in
            // that example the stand's yaw becomes -45 degrees.
            bullet.setHeadPose(new EulerAngle(-pitch, 0, 0));
            AbstractLocation loc = to.clone().add(delta).subtract(0, 1.4375, 0);
            loc.setYaw((float) Math.toDegrees(-yaw));
            bullet.teleport(loc);
        }

        public void despawn() {
            bullet.destroy();
        }
    }
}
