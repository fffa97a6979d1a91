/*
 * Shows a projectile bullet as a client-side falling block whose block data comes from a
 * placeholder string that is resolved again at each spawn. The tracker builds the fake entity from
 * that block and shows it to the audience resolved from the skill data and target. It moves the
 * entity to the projectile's location on every tick and destroys it on despawn.
 */
package io.lumine.mythic.core.skills.projectiles.bullet;

import io.lumine.mythic.api.adapters.AbstractBlock;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.api.volatilecode.virtual.PacketFallingBlock;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletableTracker;
import io.lumine.mythic.core.skills.projectiles.ProjectileBullet;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletType;
import io.lumine.mythic.core.utils.annotations.MythicField;

public class BlockBullet extends ProjectileBullet {

    @MythicField(name = "audience",
            description = "The audience of the message")
    protected SkillAudience audience;

    @MythicField(name = "material",
            description = "The bullet's block data")
    protected PlaceholderString bulletBlockData;

    @MythicField(name = "bulletSpin",
            aliases = "bspin",
            description = "Makes the bullet spin",
            defValue = "0")
    protected float bulletSpin;

    public BlockBullet(final ProjectileBulletType type, final SkillMechanic projectile, final MythicLineConfig config) {
        super(type, projectile, config);

        this.audience = config.getAudience("audience", "world");

        // Defaults
        this.bulletBlockData = config.getPlaceholderString(new String[]{"bulletmaterial", "material", "mat"}, "STONE");
        this.bulletSpin = config.getFloat(new String[]{"bulletspin", "bspin"}, 0);

    }

    @Override
    public BulletTracker create(ProjectileBulletableTracker projectile, AbstractEntity target) {
        return new BlockBulletTracker(projectile, target);
    }

    @Override
    public boolean isVirtual() {
        // True because the falling block is a packet-only fake entity.
        return true;
    }

    public class BlockBulletTracker extends BulletTracker {

        private PacketFallingBlock virtualBlock;

        public BlockBulletTracker(ProjectileBulletableTracker projectile, AbstractEntity target) {
            super(projectile, target);
        }

        @Override
        public void spawn(final AbstractLocation start) {
            // Resolving the placeholder here rather than in the constructor lets each cast produce
            // a different block, with STONE as the default string.
            final String in = BlockBullet.this.bulletBlockData.get(this.getProjectile().getData());
            // The platform bootstrap turns the block data string into a block, and that block
            // creates the fake falling-block entity.
            AbstractBlock blockData = BlockBullet.this.getPlugin().getBootstrap().getBlock(in);
            this.virtualBlock = blockData.createFakeEntity(start);
            virtualBlock.spawn(BlockBullet.this.audience.get(this.getProjectile().getData(), this.getTarget()));
        }

        @Override
        public void tick(final AbstractLocation origin) {
            // Places the block exactly at the projectile's location each tick, with no smoothing
            // and no vertical offset.
            this.virtualBlock.update(origin);
        }

        @Override
        public void despawn() {
            // Tells clients to remove the fake block entity.
            this.virtualBlock.destroy();
        }
    }
}
