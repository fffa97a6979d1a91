/*
 * Applies a fear aura that drives a living target across the ground: away from the caster while
 * the target is within the fear distance, and in random directions otherwise. castAtEntity creates
 * a FearMechanicTracker, which picks a first direction and starts itself. Every aura tick then
 * pushes the target along the current direction, picks a new direction when the countdown runs
 * out, and turns the target to face its heading. Players turn gradually using yaw state set in
 * pickNewDirection, while other mobs turn at once.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

@MythicMechanic(
        author = "Dovrin",
        version = "5.11",
        name = "fear",
        description = "Applies an aura that makes the target run around in fear",
        deprecated = true )
public class FearMechanic extends Aura implements ITargetedEntitySkill {

    private final PlaceholderFloat speed;
    private final PlaceholderInt changeDirInterval;
    private final PlaceholderFloat fearDistance;
    private final PlaceholderInt rotationTicks;

    public FearMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

        // Defaults are group "#fear", speed 0.35, a new direction every 20 ticks, a fear range of
        // 10 and a 5 tick turn for players.
        this.auraGroup = Optional.ofNullable(mlc.getPlaceholderString(new String[]{"auragroup", "auratype", "group", "type", "g"}, "#fear"));
        this.speed = mlc.getPlaceholderFloat(new String[]{ "speed", "s" }, 0.35f);
        this.changeDirInterval = mlc.getPlaceholderInteger(new String[]{"directionChangeInterval", "dirchange", "dci"}, 20);
        this.fearDistance = mlc.getPlaceholderFloat(new String[]{"feardistance", "fearrange", "fdist", "fd"}, 10.0f);
        this.rotationTicks = mlc.getPlaceholderInteger(new String[]{"rotationticks", "rotateticks", "rt"}, 5);

        this.interval = PlaceholderInt.of("1");
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // Non-living targets are rejected before any tracker is made, because the tracker moves
        // and turns the entity.
        if (!target.isLiving()) return SkillResult.INVALID_TARGET;
        new FearMechanicTracker(target, data);
        return SkillResult.SUCCESS;
    }

    protected class FearMechanicTracker extends AuraTracker {

        private AbstractVector currentDirection;
        /**
         * Counts down once per tick, and a new direction is picked when the value read before the
         * decrement is 0 or less. With the default 20, the values 20 down to 0 span 21 ticks, so
         * each direction lasts 21 ticks.
         */
        private int ticksUntilChange;

        // rotation interpolation state
        private float startYaw;
        private float endYaw;
        private int rotationTicksRemaining;
        /**
         * rotationTicksTotal stays 0 until pickNewDirection runs for a player, and from then on it
         * is at least 1. rotationTicksRemaining counts down from it.
         */
        private int rotationTicksTotal;

        public FearMechanicTracker(AbstractEntity target, SkillMetadata data) {
            super(target, data);
            // The first direction is chosen before start(), so currentDirection is already set for
            // the first tick whenever the target is present.
            pickNewDirection();
            this.start();
        }

        @Override
        public void auraStart() {
            executeAuraSkill(onStartSkill, skillMetadata);
        }

        @Override
        public void auraTick() {

            // A target that is gone or no longer living ends the aura instead of being moved.
            if (entity.isEmpty() || !entity.get().isLiving()) {
                this.terminate();
                return;
            }

            var abstractEntity = entity.get();

            // handle direction changes
            if (ticksUntilChange-- <= 0 || currentDirection == null) {
                pickNewDirection();
            }

            float spd = speed.get(skillMetadata, abstractEntity);
            // A zero or negative speed skips both movement and turning for this tick, although the
            // direction countdown above has already advanced.
            if (spd <= 0.0f) return;

            AbstractVector vel = currentDirection.clone().multiply(spd);
            // Only the horizontal part of the velocity is replaced; keeping the entity's own Y
            // velocity leaves falling and jumping untouched.
            vel.setY(abstractEntity.getVelocity().getY());

            // apply movement
            abstractEntity.setVelocity(vel);

            // compute desired yaw based on direction
            if (currentDirection != null) {
                // only compute horizontal direction (XZ)
                AbstractVector dirVec = currentDirection.clone();
                if (dirVec.lengthSquared() > 0) {
                    dirVec.setY(0);
                    if (dirVec.lengthSquared() > 0) {
                        dirVec.normalize();
                        // Yaw follows the atan2(-x, z) convention: a heading of (0,0,1) gives 0°,
                        // and (-1,0,0) gives atan2(1,0) = 90°.
                        float targetYaw = (float) Math.toDegrees(Math.atan2(-dirVec.getX(), dirVec.getZ()));
                        // pitch 0 makes the entity look level

                        float pitch = 0.0f;
                        if (abstractEntity.isPlayer()) {
                            updatePlayerRotation(abstractEntity, targetYaw, pitch);
                        } else {
                            // non-player mobs: set yaw directly
                            getPlugin().getVolatileCodeHandler().getEntityHandler().setEntityRotation(abstractEntity, pitch, targetYaw);
                        }
                    }
                }
            }
        }

        @Override
        public void auraStop() {
            executeAuraSkill(onEndSkill, skillMetadata);
        }

        /**
         * Pick a new direction:
         * - If the caster is within fearDistance, pick a direction away from the caster (with a random angular deviation).
         * - Otherwise pick a random horizontal direction.
         */
        private void pickNewDirection() {
            if (!entity.isPresent()) return;

            AbstractEntity target = entity.get();
            AbstractLocation targetLoc = target.getLocation();

            AbstractVector dir = randomHorizontalDirection();

            if (skillMetadata != null && skillMetadata.getCaster() != null && skillMetadata.getCaster().getEntity() != null) {
                AbstractLocation casterLoc = skillMetadata.getCaster().getEntity().getLocation();
                AbstractVector away = targetLoc.toVector().subtract(casterLoc.toVector());
                // remove any vertical component
                away.setY(0);
                float fearRange = fearDistance.get(skillMetadata, target);
                if (fearRange > 0f) {
                    double distSq = away.lengthSquared();
                    double fearRangeSq = (double) fearRange * fearRange;
                    // The range is compared squared to avoid a square root. With range 10, a
                    // target 6 and 8 away on X and Z has distSq 100 ≤ 100, so it flees. The 1e-4
                    // lower bound avoids normalizing a near-zero vector when target and caster
                    // share a position.
                    if (distSq <= fearRangeSq && distSq > 1e-4) {
                        // normalize and add a small random angular deviation so the mob doesn't run exactly in a straight line
                        dir = away.normalize();
                        // The angle is measured as atan2(z, x), so the cos and sin below rebuild
                        // the same heading turned by the wobble. For example, away (1,0,0) gives a
                        // base of 0 and a heading anywhere from -45° to 45° around +X.
                        double baseAngle = Math.atan2(dir.getZ(), dir.getX());
                        double wobble = ThreadLocalRandom.current().nextDouble(-Math.PI / 4, Math.PI / 4); // up to ±45°
                        double newAngle = baseAngle + wobble;
                        // rebuild dir from angle (XZ plane)
                        dir.setX(Math.cos(newAngle));
                        dir.setZ(Math.sin(newAngle));
                        dir.normalize();
                    }
                }
            }

            currentDirection = dir;
            // ensure minimum interval of at least 1 tick
            ticksUntilChange = Math.max(1, changeDirInterval.get(skillMetadata, entity.get()));
            // For players, the turn from the current yaw to the new heading is set up here, with
            // both ends normalized. dir is the same object now stored in currentDirection, so
            // flattening it also changes that field.
            if (entity.isPresent() && entity.get().isPlayer()){
                // get player's current yaw
                float currentYaw = entity.get().getLocation().getYaw();
                if (dir.lengthSquared() > 0) {
                    dir.setY(0);
                    if (dir.lengthSquared() > 0) {
                        dir.normalize();

                        float newYaw = (float) Math.toDegrees(Math.atan2(-dir.getX(), dir.getZ()));

                        startYaw = normalizeYaw(currentYaw);
                        endYaw = normalizeYaw(newYaw);
                        rotationTicksTotal = Math.max(1, rotationTicks.get(skillMetadata, entity.get()));
                        rotationTicksRemaining = rotationTicksTotal;
                    }
                }
            }
        }

        private AbstractVector randomHorizontalDirection() {
            double angle = ThreadLocalRandom.current().nextDouble(0, Math.PI * 2);
            return new AbstractVector(Math.cos(angle), 0, Math.sin(angle)).normalize();
        }

        private void updatePlayerRotation(AbstractEntity abstractEntity, float targetYaw, float pitch) {
            // instant mode
            if (rotationTicksTotal <= 0) {
                getPlugin().getVolatileCodeHandler().getEntityHandler().setPlayerRotation(abstractEntity.asPlayer(), targetYaw, pitch, false);
                return;
            }

            if (rotationTicksRemaining > 0) {
                // t goes from 0 -> 1 as we progress through the rotation duration
                float t = 1.0f - (float) rotationTicksRemaining / (float) rotationTicksTotal;
                float lerpedYaw = lerpAngle(startYaw, endYaw, t);
                getPlugin().getVolatileCodeHandler().getEntityHandler().setPlayerRotation(abstractEntity.asPlayer(), lerpedYaw, pitch, false);
                rotationTicksRemaining--;
            } else {
                // final set target
                getPlugin().getVolatileCodeHandler().getEntityHandler().setPlayerRotation(abstractEntity.asPlayer(), targetYaw, pitch, false);
            }
        }

        // normalize yaw into (-180, 180]
        private float normalizeYaw(float yaw) {
            // Java's % keeps the sign of the dividend, so the value lies in (-360, 360) before the
            // two corrections. For example, -540 becomes -180 and then 180, and 190 becomes -170.
            yaw = yaw % 360.0f;
            if (yaw <= -180.0f) yaw += 360.0f;
            if (yaw > 180.0f) yaw -= 360.0f;
            return yaw;
        }

        // interpolate between angles taking the shortest path, result is normalized to (-180,180]
        private float lerpAngle(float a, float b, float t) {
            a = normalizeYaw(a);
            b = normalizeYaw(b);
            // Example: a = 170 and b = -170 give b - a = -340, which normalizes to 20, so at t =
            // 0.5 the result is 180 rather than 0, turning through the short side.
            float diff = normalizeYaw(b - a); // shortest signed difference
            return normalizeYaw(a + diff * t);
        }
    }
}
