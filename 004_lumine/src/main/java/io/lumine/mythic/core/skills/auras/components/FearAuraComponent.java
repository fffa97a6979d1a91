/*
 * Drives the aura holder around on its own repeating task, moving it horizontally at the
 * configured speed while keeping its vertical velocity, and turning it to face that way. A new
 * direction is picked every few runs: away from the caster with up to about 45 degrees of spread
 * when the holder is inside the fear distance, random otherwise. Players turn gradually by
 * interpolating yaw over a set number of runs; other entities are turned at once. The task ends
 * the tracker when the holder is gone or not living, and auraStop cancels it.
 */
package io.lumine.mythic.core.skills.auras.components;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.tasks.Task;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.skills.mechanics.AuraMechanic;
import io.lumine.mythic.core.utils.annotations.MythicAuraComponent;

import java.util.concurrent.ThreadLocalRandom;

public class FearAuraComponent implements AuraComponent {

    private final AuraMechanic mechanic;
    private final Aura.AuraTracker tracker;
    private final PlaceholderFloat speed;
    private final PlaceholderInt changeDirInterval;
    private final PlaceholderFloat fearDistance;
    private final PlaceholderInt rotationTicks;

    /**
     * Unit horizontal vector reused each run until ticksUntilChange runs out.
     */
    private AbstractVector currentDirection;
    private int ticksUntilChange;

    private float startYaw;
    private float endYaw;
    /**
     * Yaw interpolation state, set in pickNewDirection for players only and read by
     * updatePlayerRotation.
     */
    private int rotationTicksRemaining;
    private int rotationTicksTotal;

    /**
     * Repeating movement task; null before start, when start found no entity, and after stop.
     */
    private Task task;

    public FearAuraComponent(AuraMechanic mechanic, Aura.AuraTracker tracker, PlaceholderFloat speed, PlaceholderInt changeDirInterval, PlaceholderFloat fearDistance, PlaceholderInt rotationTicks) {
        this.mechanic = mechanic;
        this.tracker = tracker;
        this.speed = speed;
        this.changeDirInterval = changeDirInterval;
        this.fearDistance = fearDistance;
        this.rotationTicks = rotationTicks;
    }

    @Override
    public void auraStart() {
        // Picked before scheduling so the first tickFear run already has a direction and, for
        // players, rotation targets.
        pickNewDirection();
        if (tracker.getEntity().isPresent()) {
            // Movement runs on this task, scheduled through the holder entity, rather than in
            // auraTick; the task is also handed to the tracker.
            task = Schedulers.of(tracker.getEntity().get().getBukkitEntity()).runRepeating(this::tickFear, 0, 1);
            tracker.registerAuraComponent(task);
        }
    }

    @Override
    public void auraTick() {
        // Movement is handled in tickFear()
    }

    private void tickFear() {
        // A missing or non-living holder ends the whole aura, not just this task.
        if (tracker.getEntity().isEmpty() || !tracker.getEntity().get().isLiving()) {
            tracker.terminate();
            return;
        }

        var abstractEntity = tracker.getEntity().get();

        // Update direction periodically
        if (ticksUntilChange-- <= 0 || currentDirection == null) {
            pickNewDirection();
        }

        float spd = speed.get(tracker.getSkillMetadata(), abstractEntity);
        // A zero or negative speed skips both movement and facing for this run.
        if (spd <= 0) return;

        // Apply velocity, keeping the existing Y component
        AbstractVector vel = currentDirection.clone().multiply(spd);
        // Only horizontal motion is overridden; the clone above keeps currentDirection at unit
        // length while the copy is scaled.
        vel.setY(abstractEntity.getVelocity().getY());
        abstractEntity.setVelocity(vel);

        // Face the horizontal movement direction, if it is not zero
        if (currentDirection != null) {
            AbstractVector dirVec = currentDirection.clone();
            if (dirVec.lengthSquared() > 0.0) {
                dirVec.setY(0);
                if (dirVec.lengthSquared() > 0.0) {
                    dirVec.normalize();
                    // Minecraft yaw: 0 = +Z (south), 90 = -X (west)
                    // Use atan2(-x, z) to align forward vector properly
                    float targetYaw = (float) Math.toDegrees(Math.atan2(-dirVec.getX(), dirVec.getZ()));
                    // Under the yaw rule above, moving toward +X gives atan2(-1, 0) = -90 degrees;
                    // pitch is always level.
                    float pitch = 0.0f;

                    // Players get the gradual turn; other entities are set to the target yaw at
                    // once through the version-specific entity handler.
                    if (abstractEntity.isPlayer()) {
                        updatePlayerRotation(abstractEntity, targetYaw, pitch);
                    } else {
                        mechanic.getPlugin().getVolatileCodeHandler().getEntityHandler().setEntityRotation(abstractEntity, pitch, targetYaw);
                    }
                }
            }
        }
    }

    private void pickNewDirection() {
        // With no holder the previous direction and timer are left unchanged.
        if (tracker.getEntity().isEmpty()) return;
        var target = tracker.getEntity().get();
        var targetLoc = target.getLocation();

        AbstractVector dir = randomHorizontalDirection();

        // If caster info is available, evaluate proximity and flee direction
        if (tracker.getSkillMetadata() != null && tracker.getSkillMetadata().getCaster() != null && tracker.getSkillMetadata().getCaster().getEntity() != null) {
            var casterLoc = tracker.getSkillMetadata().getCaster().getEntity().getLocation();
            // Vector from caster to holder, flattened so height difference affects neither range
            // nor direction.
            AbstractVector away = targetLoc.toVector().subtract(casterLoc.toVector());
            away.setY(0);

            float fearRange = fearDistance.get(tracker.getSkillMetadata(), target);
            if (fearRange > 0) {
                double distSq = away.lengthSquared();
                // Squared lengths avoid a square root: a fear range of 10 covers horizontal
                // distances up to 10, distSq up to 100.
                double fearRangeSq = (double) fearRange * fearRange;

                // The lower bound skips normalizing a near-zero vector when holder and caster
                // stand on the same spot; the random direction is used then.
                if (distSq <= fearRangeSq && distSq > 0.0001) {
                    // Target is within fear range, run away from the caster
                    dir = away.normalize();

                    // Apply a random spread of up to ~45 degrees (0.7853981633974483 radians)
                    double baseAngle = Math.atan2(dir.getZ(), dir.getX());
                    double wobble = ThreadLocalRandom.current().nextDouble(-0.7853981633974483, 0.7853981633974483);
                    // Rebuilding x and z from the angle keeps unit length; note this atan2 takes
                    // (z, x), unlike the yaw formula.
                    double newAngle = baseAngle + wobble;

                    dir.setX(Math.cos(newAngle));
                    dir.setZ(Math.sin(newAngle));
                    dir.normalize();
                }
            }
        }

        currentDirection = dir;
        // Clamped to at least 1, so a configured 0 or less still holds a direction for one run
        // before the next pick.
        ticksUntilChange = Math.max(1, changeDirInterval.get(tracker.getSkillMetadata(), target));

        // Start rotation lerp based on new direction, populate it only for players, not mobs.
        if (tracker.getEntity().isPresent() && tracker.getEntity().get().isPlayer()) {
            float currentYaw = tracker.getEntity().get().getLocation().getYaw();

            // dir is the same object as currentDirection, so these in-place steps change it too;
            // its Y is already 0, so only normalization repeats.
            if (dir.lengthSquared() > 0.0) {
                dir.setY(0);
                if (dir.lengthSquared() > 0.0) {
                    dir.normalize();
                    float newYaw = (float) Math.toDegrees(Math.atan2(-dir.getX(), dir.getZ()));

                    // Both ends are normalized to (-180, 180] so lerpAngle starts from comparable
                    // values.
                    this.startYaw = normalizeYaw(currentYaw);
                    this.endYaw = normalizeYaw(newYaw);
                    // At least 1 so the interpolation fraction never divides by zero.
                    this.rotationTicksTotal = Math.max(1, rotationTicks.get(tracker.getSkillMetadata(), target));
                    this.rotationTicksRemaining = rotationTicksTotal;
                }
            }
        }
    }

    private AbstractVector randomHorizontalDirection() {
        double angle = ThreadLocalRandom.current().nextDouble(0.0, Math.PI * 2.0);
        return new AbstractVector(Math.cos(angle), 0.0, Math.sin(angle)).normalize();
    }

    private void updatePlayerRotation(AbstractEntity abstractEntity, float targetYaw, float pitch) {
        // Zero only when no player rotation has been set up yet; the target yaw is then applied
        // directly.
        if (rotationTicksTotal <= 0) {
            mechanic.getPlugin().getVolatileCodeHandler().getEntityHandler().setPlayerRotation(abstractEntity.asPlayer(), targetYaw, pitch, false);
            return;
        }

        if (rotationTicksRemaining > 0) {
            // t rises from 0 toward 1: with 5 total, remaining 5 gives t = 0 (start yaw) and
            // remaining 1 gives t = 0.8; after that the else branch holds the exact target.
            float t = 1.0f - ((float) rotationTicksRemaining / rotationTicksTotal);
            float lerpedYaw = lerpAngle(startYaw, endYaw, t);
            mechanic.getPlugin().getVolatileCodeHandler().getEntityHandler().setPlayerRotation(abstractEntity.asPlayer(), lerpedYaw, pitch, false);
            rotationTicksRemaining--;
        } else {
            mechanic.getPlugin().getVolatileCodeHandler().getEntityHandler().setPlayerRotation(abstractEntity.asPlayer(), targetYaw, pitch, false);
        }
    }

    private float normalizeYaw(float yaw) {
        // Java's % keeps the sign, so -190 stays -190 and is shifted to 170, while 370 becomes 10;
        // results fall in (-180, 180].
        yaw %= 360.0f;
        if (yaw <= -180.0f) yaw += 360.0f;
        if (yaw > 180.0f) yaw -= 360.0f;
        return yaw;
    }

    private float lerpAngle(float a, float b, float t) {
        a = normalizeYaw(a);
        b = normalizeYaw(b);
        // Normalizing the difference takes the shorter way round: from 170 to -170 the diff is 20
        // rather than -340, so t = 0.5 gives 180.
        float diff = normalizeYaw(b - a);
        return normalizeYaw(a + diff * t);
    }

    @MythicAuraComponent(
            name = "fear",
            aliases = "feared",
            description = "Makes the target run around in fear"
    )
    public static class Factory implements AuraComponentFactory {
        private final AuraMechanic mechanic;
        private final PlaceholderFloat speed;
        private final PlaceholderInt changeDirInterval;
        private final PlaceholderFloat fearDistance;
        private final PlaceholderInt rotationTicks;

        public Factory(AuraMechanic mechanic, MythicLineConfig mlc) {
            this.mechanic = mechanic;
            // Building the factory changes the mechanic itself: it becomes sync-only and its aura
            // carries the fear tag.
            this.mechanic.setThreadSafetyLevel(ThreadSafetyLevel.SYNC_ONLY);
            this.mechanic.addAuraTag("fear");

            // Defaults are speed 0.35, a new direction every 20 runs, fear distance 10 and
            // rotation over 5 runs; each placeholder is resolved per use against the skill
            // metadata and holder.
            this.speed = mlc.getPlaceholderFloat(new String[]{"speed", "s"}, 0.35f,
                    new String[0]);
            this.changeDirInterval = mlc.getPlaceholderInteger(new String[]{"directionChangeInterval", "dirchange", "dci"}, 20,
                    new String[0]);
            this.fearDistance = mlc.getPlaceholderFloat(new String[]{"feardistance", "fearrange", "fdist", "fd"}, 10.0f,
                    new String[0]);
            this.rotationTicks = mlc.getPlaceholderInteger(new String[]{"rotationticks", "rotateticks", "rt"}, 5,
                    new String[0]);

        }

        @Override
        public AuraComponent create(Aura.AuraTracker tracker) {
            return new FearAuraComponent(mechanic, tracker, speed, changeDirInterval, fearDistance, rotationTicks);
        }
    }

    @Override
    public void auraStop() {
        // Clearing the field makes a repeated stop do nothing.
        if (task != null) {
            task.terminate();
            task = null;
        }
    }
}
