/*
 * Makes a target entity spin in place by starting an aura tracker that turns its facing a fixed
 * number of degrees on every aura tick. The step is read from "velocity" or "v", defaulting to 18,
 * and is resolved once for each cast. Each tick builds the new facing, then a region-scheduled
 * task teleports the entity to it and puts back the velocity it had just before the teleport.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.util.Vector;

@MythicMechanic(
        author = "Orbweaver", 
        name = "effect:spin", 
        aliases = {"spin", "e:spin"},
        description = "Forces the target entity to spin"
)
public class SpinEffect extends Aura implements ITargetedEntitySkill {
    protected PlaceholderInt velocity;


    public SpinEffect(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        // Limits the mechanic to synchronous execution, since each tick moves the entity by
        // teleporting it and setting its velocity.
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
        velocity = mlc.getPlaceholderInteger(new String[]{"velocity", "v"}, 18);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {

        new Animator(target, data);

        return SkillResult.SUCCESS;
    }

    private class Animator extends AuraTracker {

        private float yaw;
        private int velocity;

        public Animator(AbstractEntity target, SkillMetadata data) {
            super(target, data);

            // Resolved once per cast, so a placeholder that changes later does not change this
            // spin's speed.
            this.velocity = SpinEffect.this.velocity.get(data, target);
            // The spin starts from the way the target already faces.
            this.yaw = target.getLocation().getYaw();
            this.start();
        }

        @Override
        public void auraTick() {
            AbstractEntity target = this.entity.get();

            // Wraps the angle, e.g. yaw 350 with velocity 18 gives 368 % 360 = 8. Java's remainder
            // keeps the sign, so a negative velocity turns the other way and can give a negative
            // yaw.
            this.yaw = (yaw + velocity) % 360;

            // The location is taken and given its new yaw at tick time. The scheduled task then
            // teleports to that snapshot.
            AbstractLocation l = target.getLocation();
            l.setYaw(this.yaw);

            // Teleport to apply the new yaw, keeping the entity's velocity with a slight upward nudge
            Schedulers.runOnRegion(target.getBukkitEntity(), () -> {
                Vector v = target.getBukkitEntity().getVelocity();
                v.setY(v.getY() + 0.01);
                target.teleport(l);

                target.getBukkitEntity().setVelocity(v);
            });
        }

    }
}
