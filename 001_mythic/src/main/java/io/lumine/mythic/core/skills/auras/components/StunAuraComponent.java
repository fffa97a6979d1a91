/*
 * Holds an aura's entity in place while the aura runs. On start it records the entity's position
 * and facing, optionally turns off AI and gravity, and raises knockback resistance. It then
 * schedules a task that runs every tick and moves the entity back to the recorded coordinates.
 * Stopping terminates that task and restores only the properties this component changed. The
 * Factory parses the flags once, sets the owning mechanic to sync-only execution and tags it with
 * "stun".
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

import org.bukkit.entity.LivingEntity;

public class StunAuraComponent implements AuraComponent {

    private final AuraMechanic mechanic;
    private final Aura.AuraTracker tracker;
    private final boolean stopAI, stopGravity, freezeFacing, knockbackResist;
    /**
     * x, y and z are fixed at aura start for the whole stun; kbRes keeps the original base
     * knockback resistance for auraStop to put back.
     */
    private double x, y, z, kbRes;
    /**
     * Refreshed every tick from the entity unless facing is frozen, in which case the start
     * rotation is reused.
     */
    private float pitch, yaw;
    private Task task;
    /**
     * Record whether this component turned AI or gravity off, so auraStop never enables them on an
     * entity that did not have them before.
     */
    private boolean hadAI, hadGravity;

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
        // Without an entity nothing is saved and no task is scheduled, so tickStun never runs.
        if (maybeEntity.isEmpty()) return;
        var entity = maybeEntity.get();

        // Save values
        var loc = entity.getLocation();
        x = loc.getX();
        y = loc.getY();
        z = loc.getZ();
        pitch = loc.getPitch();
        yaw = loc.getYaw();

        // Handles AI and Gravity
        if (stopAI && entity.hasAI()) {
            hadAI = true;
            entity.setAI(false);
        }
        if (stopGravity && entity.hasGravity()) {
            hadGravity = true;
            entity.setGravity(false);
        }

        // Handles knockback resistance
        if (knockbackResist && entity.isLiving()) {
            var attr = ((LivingEntity) entity.getBukkitEntity()).getAttribute(BukkitAttribute.getAttribute("KNOCKBACK_RESISTANCE"));
            if (attr != null) {
                // The original base value is saved before it is overwritten with 10.
                kbRes = attr.getBaseValue();
                attr.setBaseValue(10);
            }
        }

        // Delay 0 and period 1 start pinning immediately and repeat every tick on the entity's
        // scheduler; this is where the stun is enforced, which is why auraTick is empty.
        task = Schedulers.of(entity.getBukkitEntity()).runRepeating(this::tickStun, 0, 1);
        this.tracker.registerAuraComponent(task);
    }

    @Override
    public void auraTick() {

    }

    /**
     * Runs once per tick from the scheduled task and teleports the entity back to the saved
     * coordinates.
     */
    private void tickStun() {
        Optional<AbstractEntity> maybeEntity = tracker.getEntity();
        if (maybeEntity.isEmpty()) return;
        var entity = maybeEntity.get();

        // Update head position if necessary
        if (!freezeFacing) {
            var loc = entity.getLocation();
            pitch = loc.getPitch();
            yaw = loc.getYaw();
        }

        // Set location
        mechanic.getPlugin().getVolatileCodeHandler().getEntityHandler().setLocation(entity, x, y, z, yaw, pitch, !freezeFacing, stopGravity);
    }

    @Override
    public void auraStop() {
        // The task is terminated before anything is restored, so no further tick re-pins the
        // entity after it is released.
        if (task != null) {
            task.terminate();
            task = null;
        }

        Optional<AbstractEntity> maybeEntity = tracker.getEntity();
        // If the entity is gone, the task is still stopped but there is nothing to restore.
        if (maybeEntity.isEmpty()) return;
        var entity = maybeEntity.get();

        // Restores AI and Gravity
        if (stopAI && hadAI) {
            entity.setAI(true);
        }
        if (stopGravity && hadGravity) {
            entity.setGravity(true);
        }

        // Restores Knockback resistance
        if (knockbackResist && entity.isLiving()) {
            var attr = ((LivingEntity) entity.getBukkitEntity()).getAttribute(BukkitAttribute.getAttribute("KNOCKBACK_RESISTANCE"));
            if (attr != null) {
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
        private final boolean stopAI, stopGravity, freezeFacing, knockbackResist;

        public Factory(AuraMechanic mechanic, MythicLineConfig mlc) {
            this.mechanic = mechanic;
            // Stun changes AI, gravity, attributes and position, so the mechanic is limited to
            // synchronous execution.
            this.mechanic.setThreadSafetyLevel(ThreadSafetyLevel.SYNC_ONLY);
            this.mechanic.addAuraTag("stun");

            // Parse
            this.stopAI = mlc.getBoolean(new String[]{"stopai", "ai"}, false);
            this.stopGravity = mlc.getBoolean(new String[]{"gravity", "g"}, false);
            this.freezeFacing = mlc.getBoolean(new String[]{"facing", "face", "f"}, false);
            this.knockbackResist = mlc.getBoolean(new String[]{"noknockback", "nokb", "kb"}, false);
        }

        @Override
        public AuraComponent create(Aura.AuraTracker tracker) {
            return new StunAuraComponent(mechanic, tracker, stopAI, stopGravity, freezeFacing, knockbackResist);
        }
    }
}
