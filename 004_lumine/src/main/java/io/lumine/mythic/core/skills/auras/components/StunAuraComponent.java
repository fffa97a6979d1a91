/*
 * Pins the aura's entity to the spot it stood on when the aura started. auraStart records the
 * position and facing, optionally turns off AI and gravity and raises base knockback resistance,
 * remembering what it changed, then schedules tickStun on the entity's scheduler every tick and
 * hands the task to the tracker. tickStun sets the entity back to the saved coordinates through
 * the version-specific entity handler. auraStop terminates the task and restores only the settings
 * that start changed. The Factory restricts its mechanic to sync execution, tags it "stun" and
 * reads four boolean flags, all off by default.
 */
package io.lumine.mythic.core.skills.auras.components;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.bukkit.adapters.BukkitAttribute;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.tasks.Task;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.skills.mechanics.AuraMechanic;
import io.lumine.mythic.core.utils.annotations.MythicAuraComponent;

import java.util.Optional;

import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;

public class StunAuraComponent implements AuraComponent {
    private final AuraMechanic mechanic;
    private final Aura.AuraTracker tracker;
    private final boolean stopAI;
    private final boolean stopGravity;
    private final boolean freezeFacing;
    private final boolean knockbackResist;

    /**
     * Coordinates captured at start; tickStun resets the entity to them on every run.
     */
    private double x;
    private double y;
    private double z;
    private float pitch;
    private float yaw;
    /**
     * True only when start itself switched the feature off, so stop never turns on AI or gravity
     * the entity lacked before.
     */
    private boolean hadAI;
    private boolean hadGravity;
    /**
     * Original base knockback resistance, written back in auraStop.
     */
    private double kbRes;
    private Task task;

    public StunAuraComponent(AuraMechanic mechanic, Aura.AuraTracker tracker, boolean stopAI, boolean stopGravity, boolean freezeFacing, boolean knockbackResist) {
        this.mechanic = mechanic;
        this.tracker = tracker;
        this.stopAI = stopAI;
        this.stopGravity = stopGravity;
        this.freezeFacing = freezeFacing;
        this.knockbackResist = knockbackResist;
    }

    @Override
    public void auraStart() {
        Optional<AbstractEntity> maybeEntity = tracker.getEntity();
        // With no entity nothing is captured and no task is scheduled.
        if (maybeEntity.isEmpty()) { return; }

        AbstractEntity entity = maybeEntity.get();
        x = entity.getLocation().getX();
        y = entity.getLocation().getY();
        z = entity.getLocation().getZ();
        pitch = entity.getLocation().getPitch();
        yaw = entity.getLocation().getYaw();

        if (stopAI && entity.hasAI()) {
            hadAI = true;
            entity.setAI(false);
        }

        if (stopGravity && entity.hasGravity()) {
            hadGravity = true;
            entity.setGravity(false);
        }

        if(knockbackResist && entity.isLiving()) {
            final AttributeInstance attr = ((LivingEntity) entity.getBukkitEntity())
                    .getAttribute(BukkitAttribute.getAttribute("KNOCKBACK_RESISTANCE"));
            if(attr != null) {
                kbRes = attr.getBaseValue();
                // The base value is raised to 10 for the stun; the original sits in kbRes.
                attr.setBaseValue(10);
            }
        }

        // Schedule tick
        task = Schedulers.of(entity.getBukkitEntity())
                .runRepeating(this::tickStun, 0, 1);
        // The task is kept in task as well, which is what auraStop terminates.
        tracker.registerAuraComponent(task);
    }

    /**
     * Holding happens in the scheduled tickStun task, so the aura's own tick has nothing to do.
     */
    @Override
    public void auraTick() {}

    /**
     * Runs every tick from the task started in auraStart and skips a run if the tracker no longer
     * has an entity.
     */
    private void tickStun() {
        Optional<AbstractEntity> maybeEntity = tracker.getEntity();
        if (maybeEntity.isEmpty()) { return; }
        AbstractEntity entity = maybeEntity.get();

        // Without freezeFacing the current look direction is copied each tick, so the entity keeps
        // its position while its own pitch and yaw are passed back unchanged; with it, the facing
        // captured at start is kept.
        if (!freezeFacing) {
            pitch = entity.getLocation().getPitch();
            yaw = entity.getLocation().getYaw();
        }

        // Resetting to the start coordinates on each run undoes any movement made since the last
        // tick.
        mechanic.getPlugin().getVolatileCodeHandler().getEntityHandler(). setLocation(entity,
                x,
                y,
                z,
                yaw,
                pitch,
                !freezeFacing,
                stopGravity);
    }

    @Override
    public void auraStop() {
        // Terminating first means no tick runs after the settings are restored; clearing the field
        // keeps a second stop from terminating again.
        if (task != null) {
            task.terminate();
            task = null;
        }

        Optional<AbstractEntity> maybeEntity = tracker.getEntity();
        // If the entity is gone by now, AI, gravity and knockback resistance are left as they are.
        if (maybeEntity.isEmpty()) { return; }
        AbstractEntity entity = maybeEntity.get();

        if (stopAI && hadAI) {
            entity.setAI(true);
        }

        if (stopGravity && hadGravity) {
            entity.setGravity(true);
        }

        if(knockbackResist && entity.isLiving()) {
            final AttributeInstance attr = ((LivingEntity) entity.getBukkitEntity())
                    .getAttribute(BukkitAttribute.getAttribute("KNOCKBACK_RESISTANCE"));
            if(attr != null) {
                attr.setBaseValue(kbRes);
            }
        }
    }

    @MythicAuraComponent(
            name = "stun",
            aliases = "stunned",
            description = "Stuns the target while the aura is active"
    )
    public static class Factory implements AuraComponentFactory {
        private final AuraMechanic mechanic;
        private final boolean stopAI;
        private final boolean stopGravity;
        private final boolean freezeFacing;
        private final boolean knockbackResist;

        public Factory(AuraMechanic mechanic, MythicLineConfig mlc) {
            this.mechanic = mechanic;
            // These calls change the mechanic itself, not just this factory: any aura mechanic
            // configured with a stun component runs sync-only and carries the "stun" tag.
            this.mechanic.setThreadSafetyLevel(ThreadSafetyLevel.SYNC_ONLY);
            this.mechanic.addAuraTag("stun");

            // All flags default to false, so a bare stun only pins position.
            this.stopAI = mlc.getBoolean(new String[] { "stopai", "ai" }, false);
            this.stopGravity = mlc.getBoolean(new String[] { "gravity", "g" }, false);
            this.freezeFacing = mlc.getBoolean(new String[] { "facing", "face", "f" }, false);
            this.knockbackResist = mlc.getBoolean(new String[] { "noknockback", "nokb", "kb" }, false);

        }

        @Override
        public AuraComponent create(Aura.AuraTracker tracker) {
            return new StunAuraComponent(this.mechanic, tracker, this.stopAI, this.stopGravity, this.freezeFacing, this.knockbackResist);
        }
    }
}
