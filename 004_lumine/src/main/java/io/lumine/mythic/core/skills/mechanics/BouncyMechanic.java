/*
 * Gives an entity a bounce aura. Casting at a target starts a tracker; on aura start it optionally
 * cancels that entity's fall damage, starts a per-tick physics session on it and runs the start
 * skill. Each tick the session reflects the entity's velocity off the block faces it is about to
 * hit and calls back into the tracker to run the bounce skill. The tracker ends once the entity is
 * invalid, in water or too slow, or when an error occurs. The bounce skill is looked up by name
 * only after construction, in the manager's second pass.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.IParentSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.tasks.Task;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.lumine.mythic.core.utils.physics.CollisionHelper;
import io.lumine.mythic.core.utils.physics.PhysicsCollision;

import java.io.File;
import java.util.Optional;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

@MythicMechanic(author = "Kestrel Moor", name = "bouncy", description = "Applies an aura to the target that makes it bouncy")
public class BouncyMechanic extends Aura implements ITargetedEntitySkill {

    @MythicField(
            name = "onBounceSkill",
            aliases = {"onbounce", "ob"},
            description = "The meta-skill to execute on bounce"
    )
    protected Optional<Skill> onBounceSkill = Optional.empty();
    /**
     * Raw name from the config line, resolved into onBounceSkill later; it stays null when no key
     * is given, and then no lookup happens at all.
     */
    protected String onBounceSkillName;

    @MythicField(
            name = "cancelDamage",
            aliases = {"cd"},
            defValue = "false",
            version = "5.0",
            description = "Whether or not to cancel the event that triggered the aura"
    )
    protected boolean cancelDamage;

    public BouncyMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);

        this.onBounceSkillName = mlc.getString(new String[]{"onbounceskill", "onbounce", "ob"});

        // Accepts four keys, so either the "cancelevent" or the "canceldamage" spelling switches
        // it on; it defaults to false, which leaves fall damage untouched.
        this.cancelDamage = mlc.getBoolean(new String[]{"cancelevent", "ce", "canceldamage", "cd"}, false);

        // The lookup is queued rather than done here, so until the second pass runs onBounceSkill
        // stays empty and a bounce executes nothing.
        getManager().queueSecondPass(() -> {
            if (this.onBounceSkillName != null) {
                this.onBounceSkill = getManager().getSkill(file, this, this.onBounceSkillName);
            }
        });
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // The tracker starts itself from its constructor, so no reference is kept here; the cast
        // reports success for any target.
        new Tracker(data, target);
        return SkillResult.SUCCESS;
    }

    /**
     * One per cast; it holds the aura's components for a single target and is what the physics
     * session calls back into on each bounce.
     */
    private class Tracker extends AuraTracker implements IParentSkill, Runnable {
        private PhysicsSession physicsSession;

        public Tracker(SkillMetadata data, AbstractEntity entity) {
            super(entity, data);
            this.start();
        }

        @Override
        public void auraStart() {
            // Listens at the highest priority for damage to this exact entity, matched by unique
            // id, with cause FALL, so other damage types and other entities pass through
            // untouched.
            registerAuraComponent(Events.subscribe(EntityDamageEvent.class, EventPriority.HIGHEST)
                    .filter(e -> e.getEntity().getUniqueId().equals(entity.get().getUniqueId()))
                    .filter(e -> e.getCause() == EntityDamageEvent.DamageCause.FALL)
                    .handler(e -> {
                        if (BouncyMechanic.this.cancelDamage) {
                            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Bouncy aura cancelling fall damage");
                            e.setCancelled(true);
                        }
                    }));
            // The session reads the entity's live velocity every tick, so it starts from whatever
            // motion the entity has at aura start.
            this.physicsSession = new PhysicsSession(this, BukkitAdapter.adapt(entity.get()), BukkitAdapter.adapt(entity.get().getVelocity()));
            registerAuraComponent(this.physicsSession);
            // Runs after the listener and session are registered, so the start skill already sees
            // the entity being tracked.
            executeAuraSkill(BouncyMechanic.this.onStartSkill, skillMetadata);
        }

        public void doBouncySkill() {
            // Called from the session's collision loop, possibly several times in one tick when
            // the entity touches several faces.
            executeAuraSkill(BouncyMechanic.this.onBounceSkill, skillMetadata);
        }
    }

    /**
     * Drives one entity's motion from a repeating task; closing it stops that task, and
     * hasConcluded reports whether it has stopped.
     */
    public static class PhysicsSession implements Runnable, Terminable {

        private static final double AIR_RESISTANCE = 0.98;
        private static final double TERMINAL_VELOCITY = -0.99;

        private static final double GRAVITATIONAL_ACCELERATION = 0.05;

        /**
         * Speed floor in blocks per tick: a velocity of length 0.005 is below it and ends the
         * tracker on the next tick, while 0.01 keeps it running.
         */
        private static final double MINIMUM_SPEED = 0.0075;

        private static final Vector RAW_BB_SHIFT_CORRECTION = new Vector(-0.125, 0.0, -0.125);

        private Tracker tracker;

        private final Task runnable;
        private int tick = 0;

        private final Entity ball;
        private final World world;
        private Block lastHitBlock;
        private boolean applyGravity = true;
        private boolean doFriction = true;
        private long noGravityTicks = 0;

        public PhysicsSession(Tracker tracker, Entity entity, Vector initialVelocity) {
            this.tracker = tracker;
            this.ball = entity;
            this.world = ball.getWorld();
            // Runs this session once per tick starting immediately, on the scheduler chosen for
            // this entity.
            this.runnable = Schedulers.of(entity).runRepeating(this, 0, 1);
        }

        @Override
        public void close() {
            runnable.terminate();
        }

        @Override
        public void run() {
            try {
                // Cleared each tick so it only ever names a block hit during the current tick's
                // collisions.
                lastHitBlock = null;
                tick++;

                // sanity checks for the ball
                if (!ball.isValid()) {
                    // Each failed check ends the whole tracker, not just this session, and returns
                    // before any velocity is written.
                    tracker.terminate();
                    return;
                }

                if (ball.isInWater()) {
                    tracker.terminate();
                    return;
                }

                if (ball.getVelocity().length() < MINIMUM_SPEED) {
                    tracker.terminate();
                    return; // stop tracking once the ball's velocity is small enough
                }

                applyAirResistance();

                doCollisions();
            } catch (Exception e) {
                MythicLogger.log("An error occurred in bouncy physics");
                e.printStackTrace();
                tracker.terminate();
            }
        }

        private void applyAirResistance() {}

        private void doCollisions() {
            BoundingBox ballEntityBoundingBox =
                    ball.getBoundingBox().clone();

            // calculate changes
            Vector velocity = ball.getVelocity().clone(); // changes with every impact

            /*
             * Apply collisions
             */
            BoundingBox box = ballEntityBoundingBox;
            // Collisions are predicted from the current velocity, the entity's box and its
            // location. Each case reads the partly updated local velocity, so two hits on the same
            // face in one tick flip the axis once: Z = 0.3 against NORTH becomes -0.2985, and the
            // second NORTH check sees a negative Z and leaves it.
            for (PhysicsCollision collision : CollisionHelper.getCollisions(BukkitAdapter.adapt(velocity), box, BukkitAdapter.adapt(ball).getLocation())) {
                switch (collision.getBlockFace()) {
                    // A face is only bounced off when the entity moves into it, such as moving +Z
                    // into a north face; the side and ceiling cases still run the bounce skill
                    // when this sign check fails.
                    case NORTH:
                        if (velocity.getZ() > 0) {
                            velocity.setZ(velocity.getZ() * -0.995);
                            lastHitBlock = collision.getBlock();
                        }
                        tracker.doBouncySkill();
                        continue;

                    case EAST:
                        if (velocity.getX() < 0) {
                            // An EAST hit with X = -0.4 leaves with X = 0.398.
                            velocity.setX(velocity.getX() * -0.995);
                            lastHitBlock = collision.getBlock();
                        }
                        tracker.doBouncySkill();
                        continue;

                    case SOUTH:
                        if (velocity.getZ() < 0) {
                            velocity.setZ(velocity.getZ() * -0.995);
                            lastHitBlock = collision.getBlock();
                        }
                        tracker.doBouncySkill();
                        continue;

                    case WEST:
                        if (velocity.getX() > 0) {
                            velocity.setX(velocity.getX() * -0.995);
                            lastHitBlock = collision.getBlock();
                        }
                        tracker.doBouncySkill();
                        continue;

                    case UP:
                        if (velocity.getY() < 0) {
                            collision.getBlock().getType();
                            // Floor hits reverse and scale Y by 0.95, so a ball falling at -0.5
                            // leaves at +0.475; sides keep 99.5% and ceilings 95% of their speed.
                            velocity.setY(velocity.getY() * -0.95);
                            lastHitBlock = collision.getBlock();
                            // Unlike the other faces, the floor runs the bounce skill only when
                            // the fall is actually reversed, so resting contact with the ground
                            // does not fire it.
                            tracker.doBouncySkill();
                        }
                        continue;

                    case DOWN:
                        if (velocity.getY() > 0) {
                            velocity.setY(velocity.getY() * -0.95);
                            lastHitBlock = collision.getBlock();
                        }
                        tracker.doBouncySkill();
                        continue;
                    default:
                        continue;
                }
            }
            // only apply the new velocity after checking all the collisions
            ball.setVelocity(velocity);
        }

        public boolean hasConcluded() {
            // True once the repeating task has been closed.
            return this.runnable.isClosed();
        }


    }

}
