/*
 * Configures and runs skill-driven projectiles. The constructor reads the mechanic's options and
 * queues second-pass work that resolves the skill names, hit conditions and start-direction
 * targeter, so those stay empty or null until that pass runs. Each launch uses a ProjectileTracker
 * subclass: start() computes the run limits, calls projectileStart, fires the start skill, spawns
 * the bullet and schedules run() repeatedly. run() calls projectileMove and projectileTick one or
 * more times per run, then checks the duration and range limits. terminate() is the single exit:
 * it calls projectileEnd, despawns the bullet, fires the end skill and closes every bound
 * component, including the repeating task.
 */
package io.lumine.mythic.core.skills.projectiles;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderAngle;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.events.MythicProjectileHitEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.numbers.AngleUnit;
import io.lumine.mythic.bukkit.utils.tasks.Task;
import io.lumine.mythic.bukkit.utils.terminable.TerminableRegistry;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.SkillTargeter;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * A mechanic that launches a skill-driven projectile: each cast creates a
 * {@link ProjectileTracker} that moves every tick, runs its tick skill, hits the entities within
 * its hit radius and ends when it runs out of time or range, hits the ground or is stopped by an
 * entity. A bullet (arrow, item, display, mob, ...) can show it to players.
 */
public abstract class Projectile extends SkillMechanic {

    /**
     * A setting that is on, off, or on only when a player casts.
     */
    public enum ProjectileTriOption {
        TRUE,
        FALSE,
        PLAYERS_ONLY
    }

    /**
     * A set of entities whose clone keeps the set type.
     */
    public static class TargetSet extends HashSet<AbstractEntity> {
        public TargetSet() {
            super();
        }

        public TargetSet(Collection<AbstractEntity> entities) {
            super(entities);
        }

        @Override
        public TargetSet clone() {
            // Copies the elements into a new TargetSet; the entity objects themselves are shared
            // with the original set.
            return new TargetSet(this);
        }
    }

    /**
     * The entities that serve as bullets of running projectiles, so other code can tell them from
     * ordinary entities.
     */
    public static final Set<AbstractEntity> BULLET_ENTITIES = ConcurrentHashMap.newKeySet();

    /**
     * Skill names as written in the config; they are resolved into the Optional fields below by
     * the second pass queued at the end of the constructor.
     */
    protected String onStartSkillName;
    protected String onTickSkillName;
    protected String onHitSkillName;
    protected String onHitBlockSkillName;
    protected String onBounceSkillName;
    protected String onEndSkillName;
    /**
     * Empty until that second pass assigns them; a name left unset keeps its skill empty.
     */
    protected Optional<Skill> onStartSkill = Optional.empty();
    protected Optional<Skill> onTickSkill = Optional.empty();
    protected Optional<Skill> onHitSkill = Optional.empty();
    protected Optional<Skill> onHitBlockSkill = Optional.empty();
    protected Optional<Skill> onBounceSkill = Optional.empty();
    protected Optional<Skill> onEndSkill = Optional.empty();

    protected Optional<ProjectileBulletType> bulletType = Optional.empty();
    /**
     * Built from bulletType in the constructor; stays null when no bullet is configured, the type
     * is unknown or its creation throws.
     */
    protected ProjectileBullet bullet = null;

    /** Speed in blocks per second. */
    protected PlaceholderFloat projectileVelocity;
    protected PlaceholderFloat projectileInertia;
    /**
     * Half-widths of the box searched in evaluateTargetsInBB: the horizontal one on x and z, the
     * vertical one on y.
     */
    protected PlaceholderFloat hitRadius;
    protected PlaceholderFloat verticalHitRadius;
    protected PlaceholderFloat maxDistance;
    /** Longest flight in ticks. */
    protected PlaceholderInt maxDuration;

    @Getter protected PlaceholderFloat targetYOffset;
    protected PlaceholderFloat startYOffset;
    protected PlaceholderFloat startForwardOffset;
    protected PlaceholderFloat startSideOffset;
    protected PlaceholderFloat endSideOffset;

    protected PlaceholderAngle projectileVelocityHorizOffset;
    /**
     * Noise widths are plain floats, not placeholders; each base is minus half its width, so a
     * noise of 10 gives a base of -5.
     */
    protected float projectileVelocityHorizNoise;
    protected float projectileVelocityHorizNoiseBase;
    protected PlaceholderAngle projectileVelocityVertOffset;
    protected float projectileVelocityVertNoise;
    protected float projectileVelocityVertNoiseBase;

    /**
     * Runs per second, set from the interval option as 20 divided by it: interval 2 gives 10, and
     * start() turns that back into a period of 2 ticks.
     */
    protected float ticksPerSecond = 20F;
    /** Extra movement steps between two ticks, for fast projectiles. */
    @Getter protected int tickInterpolation = 0;

    /** A targeter whose location sets the direction the projectile starts in. */
    protected Optional<SkillTargeter> projectileStartDirection = Optional.empty();
    /** Conditions an entity must meet to be hit. */
    protected List<SkillCondition> hitConditions = null;

    protected boolean hitPlayers = true;
    protected boolean hitNonPlayers = false;
    protected boolean hitSelf = false;
    protected boolean hitTarget = true;
    protected boolean stopOnHitEntity = true;
    protected boolean stopOnHitGround = true;
    protected boolean powerAffectsVelocity = true;
    protected boolean powerAffectsRange = true;
    protected boolean sourceIsOrigin = false;
    protected boolean fromOrigin = false;
    /** Uses the older offset maths when moving the start point. */
    protected boolean faulty = false;

    protected ProjectileSurfaceMode surfaceMode = ProjectileSurfaceMode.NONE;

    public Projectile(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);

        this.onStartSkillName = mlc.getString(new String[] { "onstartskill", "onstart", "os" });
        this.onTickSkillName = mlc.getString(new String[] { "ontickskill", "ontick", "ot", "skill", "s", "meta", "m" });
        this.onHitSkillName = mlc.getString(new String[] { "onhitskill", "onhit", "oh" });
        this.onHitBlockSkillName = mlc.getString(new String[] { "onhitblockskill", "onhitblock", "ohb" });
        this.onBounceSkillName = mlc.getString(new String[] { "onbounceskill", "onbounce", "ob" });
        this.onEndSkillName = mlc.getString(new String[] { "onendskill", "onend", "oe" });

        this.projectileVelocity = mlc.getPlaceholderFloat(new String[] { "velocity", "v" }, 5F);
        this.projectileInertia = mlc.getPlaceholderFloat(new String[] { "inertia", "in" }, 1.5F);
        // Raw text of the horizontal radius, "1.25" when unset, used as the default text of both
        // radius placeholders.
        final String radius = mlc.getString(new String[] { "horizontalradius", "hradius", "hr", "r" }, "1.25");
        this.hitRadius = mlc.getPlaceholderFloat(new String[] { "horizontalradius", "hradius", "hr", "r" }, radius);
        // The vertical radius defaults to the horizontal one.
        this.verticalHitRadius = mlc.getPlaceholderFloat(new String[] { "verticalradius", "vradius", "vr" }, radius);
        this.maxDistance = mlc.getPlaceholderFloat(new String[] { "maxrange", "mr" }, 40F);
        // Counted in game ticks; start() converts it into a number of runs using ticksPerSecond.
        this.maxDuration = mlc.getPlaceholderInteger(new String[] { "maxduration", "md" }, "400");

        this.targetYOffset = mlc.getPlaceholderFloat(new String[] { "targetyoffset", "targety", "tyo" }, 0F);
        this.startYOffset = mlc.getPlaceholderFloat(new String[] { "startyoffset", "syo" }, 1F);
        this.startForwardOffset = mlc.getPlaceholderFloat(new String[] { "startfoffset", "sfo" }, 1F);
        this.startSideOffset = mlc.getPlaceholderFloat(new String[] { "startsoffset", "sso" }, 0F);
        this.endSideOffset = mlc.getPlaceholderFloat(new String[] { "endsoffset", "eso" }, 0F);

        final String horizOffset = mlc.getString(new String[] { "horizontaloffset", "hoffset", "ho" });
        // The angle offsets are only built when their option is present, so they stay null
        // otherwise and any reader must allow for that.
        if (horizOffset != null) this.projectileVelocityHorizOffset = mlc.getPlaceholderAngle(new String[] { "horizontaloffset", "hoffset", "ho" }, AngleUnit.DEGREES, "0");
        this.projectileVelocityHorizNoise = mlc.getFloat(new String[] { "horizontalnoise", "hn" }, 0F);
        this.projectileVelocityHorizNoiseBase = -this.projectileVelocityHorizNoise / 2F;
        final String vertOffset = mlc.getString(new String[] { "verticaloffset", "voffset", "vo" });
        if (vertOffset != null) this.projectileVelocityVertOffset = mlc.getPlaceholderAngle(new String[] { "verticaloffset", "voffset", "vo" }, AngleUnit.DEGREES, "0");
        this.projectileVelocityVertNoise = mlc.getFloat(new String[] { "verticalnoise", "vn" }, 0F);
        this.projectileVelocityVertNoiseBase = -this.projectileVelocityVertNoise / 2F;

        this.tickInterpolation = mlc.getInteger(new String[] { "tickinterpolation", "interpolation", "ti" }, 0);
        this.ticksPerSecond = 20F / mlc.getInteger(new String[] { "interval", "i" }, 1);

        this.hitPlayers = mlc.getBoolean(new String[] { "hitplayers", "hp" }, true);
        this.hitNonPlayers = mlc.getBoolean(new String[] { "hitnonplayers", "hnp" }, false);
        this.hitSelf = mlc.getBoolean(new String[] { "hitself", "hs" }, false);
        this.hitTarget = mlc.getBoolean(new String[] { "hittarget", "ht" }, true);
        this.stopOnHitEntity = mlc.getBoolean(new String[] { "stopatentity", "se" }, true);
        this.stopOnHitGround = mlc.getBoolean(new String[] { "stopatblock", "sb" }, true);
        this.powerAffectsVelocity = mlc.getBoolean(new String[] { "poweraffectsvelocity", "pav" }, true);
        this.powerAffectsRange = mlc.getBoolean(new String[] { "poweraffectsrange", "par" }, true);
        this.sourceIsOrigin = mlc.getBoolean(new String[] { "sourceisorigin", "fromorigin", "fo" }, false);
        // fromOrigin copies sourceIsOrigin; both come from the same keys.
        this.fromOrigin = this.sourceIsOrigin;

        final String startDirection = mlc.getString(new String[] { "startdirection", "sd" });
        if (startDirection != null) {
            // Parsed in the queued second pass; until that runs projectileStartDirection stays
            // empty.
            getManager().queueSecondPass(() -> this.projectileStartDirection = Optional.ofNullable(parseSkillTargeter(startDirection)));
        }
        final String conditions = mlc.getString(new String[] { "hitconditions", "hc" });
        if (conditions != null) {
            // Stays null until this pass runs, and evaluateTargetsInBB skips the condition check
            // while it is null.
            getManager().queueSecondPass(() -> this.hitConditions = getManager().getConditions(conditions));
        }

        final String bulletName = mlc.getString(new String[] { "bullettype", "bullet", "b" });
        if (bulletName != null) {
            // An unknown name logs an error and leaves bullet null; so does a create() call that
            // throws.
            this.bulletType = ProjectileBulletType.get(bulletName);
            if (this.bulletType.isPresent()) {
                try {
                    this.bullet = this.bulletType.get().create(this, mlc);
                } catch (Exception ex) {
                    MythicLogger.errorMechanicConfig(this, mlc, "Failed to create bullet type " + bulletName);
                }
            } else {
                MythicLogger.errorMechanicConfig(this, mlc, "Invalid bullet type " + bulletName);
            }
        }

        // The six skill lookups are deferred together; a name left null keeps its skill empty, so
        // executeProjectileSkill returns false for it.
        getManager().queueSecondPass(() -> {
            if (onStartSkillName != null) onStartSkill = getManager().getSkill(getFile(), this, onStartSkillName);
            if (onTickSkillName != null) onTickSkill = getManager().getSkill(getFile(), this, onTickSkillName);
            if (onHitSkillName != null) onHitSkill = getManager().getSkill(getFile(), this, onHitSkillName);
            if (onHitBlockSkillName != null) onHitBlockSkill = getManager().getSkill(getFile(), this, onHitBlockSkillName);
            if (onBounceSkillName != null) onBounceSkill = getManager().getSkill(getFile(), this, onBounceSkillName);
            if (onEndSkillName != null) onEndSkill = getManager().getSkill(getFile(), this, onEndSkillName);
        });
    }

    /**
     * Whether hitting the entity ends the projectile.
     */
    public boolean canStopAtEntity(SkillMetadata data, AbstractEntity target) {
        // Returns the configured flag alone; the metadata and target are not consulted here.
        return stopOnHitEntity;
    }

    /**
     * One projectile in flight.
     */
    public abstract class ProjectileTracker implements ProjectileBulletableTracker, Runnable {

        protected PlaceholderContext context;
        protected SkillMetadata data;
        protected float power;
        /**
         * Random per tracker and exposed through getUniqueId.
         */
        protected final UUID uuid = UUID.randomUUID();

        protected AbstractLocation startLocation;
        protected AbstractLocation previousLocation;
        protected AbstractLocation currentLocation;
        protected AbstractVector currentVelocity;
        protected double velocityMagnitude;

        /**
         * Filled by evaluateTargetsInBB, which only adds to it and never clears it.
         */
        protected TargetSet targets = new TargetSet();
        /**
         * Ids skipped by evaluateTargetsInBB: the caster unless hitSelf is set, plus each entity
         * already collected, so none is collected again while its id stays here.
         */
        protected final Set<UUID> immune = new HashSet<>();
        protected boolean hasHitEntity = false;
        /** Entities near the projectile that it may still go for. */
        protected final Set<AbstractEntity> inRange = new HashSet<>();
        /** Skips the end skill when the projectile ends. */
        protected boolean suppressEndSkill = false;

        /**
         * Owns the repeating task and anything passed to bind; terminate closes it as its last
         * step.
         */
        protected final TerminableRegistry components = TerminableRegistry.create();
        protected ProjectileBullet.BulletTracker bullet;

        private final AbstractLocation targetLocation;
        private Task task;
        private int timesRan = 0;
        /**
         * Both limits are set once in start(); a value of 0 or less turns its check in run() off.
         */
        private int maxTicks;
        private double maxRange;
        private boolean started = false;
        private boolean terminated = false;

        public ProjectileTracker(PlaceholderContext context) {
            this.context = context;
            // Works on a deep clone so changes made during flight stay out of the caster's
            // metadata, and marks this tracker as the calling event; context.meta() must be a
            // SkillMetadata or the cast throws.
            this.data = ((SkillMetadata) context.meta()).deepClone();
            this.data.setCallingEvent(this);
            this.targetLocation = context.location();
            // Power is captured here; later changes through setPower, addPower or multiplyPower do
            // not alter maxRange once start() has computed it.
            this.power = this.data.getPower();
        }

        public ProjectileTracker(SkillMetadata data, AbstractLocation target) {
            this(PlaceholderContext.builder().meta(data).location(target).build());
        }

        /**
         * Places the projectile (projectileStart), fires its start skill, shows its bullet and
         * begins moving it every tick.
         */
        public void start() {
            // The guard lets start() run at most once and never after terminate().
            if (started || terminated) return;
            started = true;

            // Converts game ticks into runs: 400 ticks at 10 runs per second gives round(400 * 10
            // / 20) = 200 runs, which still spans 400 ticks.
            this.maxTicks = Math.round(maxDuration.get(data) * ticksPerSecond / 20F);
            // Range scales with power when configured, with power floored at 0: 40 blocks at power
            // 2 gives 80, while power 0 or below gives 0, which leaves the range check in run()
            // off.
            this.maxRange = maxDistance.get(data) * (powerAffectsRange ? Math.max(power, 0F) : 1F);

            projectileStart();
            // projectileStart may end the projectile itself or leave no location; either way
            // nothing further is started.
            if (terminated) return;
            if (currentLocation == null) {
                terminate();
                return;
            }
            // A missing start location, previous location or velocity defaults to the current
            // location or a zero vector, so run() and the range check always have values.
            if (startLocation == null) startLocation = currentLocation.clone();
            if (previousLocation == null) previousLocation = currentLocation.clone();
            if (currentVelocity == null) currentVelocity = new AbstractVector(0, 0, 0);

            // The caster is made immune before the first tick unless hitSelf is set.
            if (!hitSelf && data.getCaster() != null && data.getCaster().getEntity() != null) {
                immune.add(data.getCaster().getEntity().getUniqueId());
            }

            // The start skill fires at the current location before the bullet spawns and before
            // the first move.
            executeProjectileSkill(onStartSkill, data, false);
            if (bullet != null) bullet.spawn(currentLocation.clone());

            final Location at = BukkitAdapter.adapt(currentLocation);
            // Uses the scheduler for the location when it has a world, otherwise
            // Schedulers.sync(), with no initial delay and a period of round(20 / ticksPerSecond)
            // ticks.
            this.task = (at != null && at.getWorld() != null ? Schedulers.of(at) : Schedulers.sync()).runRepeating(this, 0L, Math.round(20F / ticksPerSecond));
            // Binding the task lets terminate() stop it through components.
            components.bind(task);
        }

        /**
         * Sets the start location and velocity; called once by start.
         */
        public abstract void projectileStart();

        /**
         * Moves the projectile one step.
         */
        public abstract void projectileMove();

        /**
         * Runs after each move: tick skill and hits.
         */
        public abstract void projectileTick();

        /**
         * Called when the projectile ends, before the end skill runs.
         */
        public void projectileEnd() {
        }

        @Override
        public void run() {
            if (terminated) return;
            // Counts runs, not interpolation steps; the duration limit is compared against this.
            timesRan++;
            try {
                // Each run makes tickInterpolation + 1 steps: with 2 it moves and ticks three
                // times per run, and the loop stops as soon as a step ends the projectile.
                for (int i = 0; i <= tickInterpolation && !terminated; i++) {
                    projectileMove();
                    if (terminated) break;
                    // The bullet gets a copy of the location, so it cannot move the projectile.
                    if (bullet != null) bullet.tick(currentLocation.clone());
                    projectileTick();
                }
            } catch (Exception ex) {
                MythicLogger.error("An error occurred while ticking a projectile", ex);
                terminate();
                return;
            }
            if (terminated) return;
            // Duration is checked before range, and both use the state after all of this run's
            // steps.
            if (maxTicks > 0 && timesRan >= maxTicks) {
                terminate();
            } else if (maxRange > 0 && startLocation != null && currentLocation != null
                    && startLocation.getWorld() != null && startLocation.getWorld().equals(currentLocation.getWorld())
                    && startLocation.distanceSquared(currentLocation) > maxRange * maxRange) {
                terminate();
            }
        }

        /**
         * Collects the entities within the hit radius into targets: living, not the caster unless
         * hitSelf, players or non-players as configured, and each only once. A Mythic projectile
         * hit event is fired for each; a cancelled event spares the entity.
         */
        public void evaluateTargetsInBB() {
            // Without a location or a world nothing is collected.
            if (currentLocation == null) return;
            final Location location = BukkitAdapter.adapt(currentLocation);
            final World world = location.getWorld();
            if (world == null) return;

            final double hr = hitRadius.get(data);
            final double vr = verticalHitRadius.get(data);
            // getNearbyEntities takes half-sizes, so the box spans 2 * hr on x and z and 2 * vr on
            // y around the projectile.
            for (Entity entity : world.getNearbyEntities(location, hr, vr, hr)) {
                if (!(entity instanceof LivingEntity) || entity.isDead()) continue;
                if (immune.contains(entity.getUniqueId())) continue;
                final boolean isPlayer = entity instanceof Player;
                if (isPlayer && !hitPlayers) continue;
                if (!isPlayer && !hitNonPlayers) continue;

                final AbstractEntity target = BukkitAdapter.adapt(entity);
                // Entities serving as the bullet of any running projectile are never collected.
                if (BULLET_ENTITIES.contains(target)) continue;
                // Conditions run only after the cheaper checks, and the hit event fires only for
                // entities that pass them.
                if (hitConditions != null && !passesHitConditions(target)) continue;
                final MythicProjectileHitEvent event = new MythicProjectileHitEvent(this, target);
                Events.call(event);
                // A cancelled event leaves the entity out of immune, so it can be collected on a
                // later tick.
                if (event.isCancelled()) continue;

                // Marked immune at once, so later ticks and later interpolation steps skip it.
                immune.add(entity.getUniqueId());
                targets.add(target);
            }
        }

        private boolean passesHitConditions(AbstractEntity target) {
            for (SkillCondition condition : hitConditions) {
                // Every condition must pass; the first failure ends the check.
                if (!condition.evaluateToEntity(data, target)) return false;
            }
            return true;
        }

        /**
         * Runs the skill from the projectile's current location: at the entities it just hit when
         * targetHits is set, otherwise at that location.
         */
        public boolean executeProjectileSkill(Optional<Skill> skill, SkillMetadata meta, boolean targetHits) {
            // Returns false without running anything when the skill is missing, meta is null or
            // the skill reports it is not usable.
            if (skill == null || skill.isEmpty() || meta == null) return false;
            // The skill runs on a clone, so the projectile's own metadata is left as it was.
            final SkillMetadata sData = meta.deepClone();
            if (currentLocation != null) {
                sData.setOrigin(currentLocation.clone());
                // When targetHits is false or nothing was collected, the current location becomes
                // the target instead; with no current location the clone keeps its original origin
                // and targets.
                if (targetHits && !targets.isEmpty()) {
                    // Passes a copy, so later collection does not change the targets of this skill
                    // run.
                    sData.setEntityTargets(new HashSet<>(targets));
                } else {
                    sData.setLocationTarget(currentLocation.clone());
                }
            }
            if (!skill.get().isUsable(sData)) return false;
            skill.get().execute(sData);
            return true;
        }

        /**
         * Ends the projectile: removes its bullet, runs its end skill and stops it moving.
         */
        @Override
        public void terminate() {
            // The flag is set first, so a nested call from projectileEnd or the end skill returns
            // at once.
            if (terminated) return;
            terminated = true;
            // Errors in projectileEnd and in bullet removal are logged so the remaining steps
            // still run.
            try {
                projectileEnd();
            } catch (Exception ex) {
                MythicLogger.error("An error occurred while ending a projectile", ex);
            }
            if (bullet != null) {
                try {
                    bullet.despawn();
                } catch (Exception ex) {
                    MythicLogger.error("An error occurred while removing a projectile bullet", ex);
                }
            }
            // The end skill only fires for a projectile that started and whose end skill was not
            // suppressed, and it runs after the bullet is gone.
            if (started && !suppressEndSkill) executeProjectileSkill(onEndSkill, data, false);
            // Closing components last stops the repeating task and every bound terminable.
            components.closeAndReportException();
        }

        @Override
        public boolean hasTerminated() {
            return terminated;
        }

        /**
         * Ties a listener or task to the projectile; it is closed when the projectile ends.
         */
        @Override
        public <T extends AutoCloseable> T bind(T terminable) {
            // After termination a new terminable is closed at once, with errors ignored, so
            // nothing is left bound to an ended projectile.
            if (terminated) {
                try {
                    terminable.close();
                } catch (Exception ignored) {
                }
                return terminable;
            }
            return components.bind(terminable);
        }

        @Override
        public boolean getCancelled() {
            // Read from the component registry rather than the terminated flag; terminate() closes
            // that registry as its last step.
            return components.hasTerminated();
        }

        @Override
        public void setCancelled() {
            // Cancelling ends the projectile through terminate(), with the same end steps.
            terminate();
        }

        @Override
        public SkillMetadata getData() {
            return data;
        }

        @Override
        public PlaceholderContext getContext() {
            return context;
        }

        @Override
        public AbstractLocation getCurrentLocation() {
            return currentLocation;
        }

        public void setCurrentLocation(AbstractLocation location) {
            // Stores the given object itself without copying it.
            this.currentLocation = location;
        }

        @Override
        public AbstractLocation getPreviousLocation() {
            return previousLocation;
        }

        public AbstractLocation getStartLocation() {
            return startLocation;
        }

        /**
         * Where the projectile was sent.
         */
        public AbstractLocation getTargetLocation() {
            return targetLocation;
        }

        @Override
        public AbstractVector getCurrentVelocity() {
            return currentVelocity;
        }

        public void setCurrentVelocity(AbstractVector velocity) {
            // Stores the vector itself without copying; velocityMagnitude is not changed here.
            this.currentVelocity = velocity;
        }

        @Override
        public double getVelocityMagnitude() {
            return velocityMagnitude;
        }

        @Override
        public int getTimesRan() {
            return timesRan;
        }

        @Override
        public ProjectileBullet.BulletTracker getBullet() {
            return bullet;
        }

        public float getPower() {
            return power;
        }

        public void setPower(float power) {
            this.power = power;
        }

        public void addPower(float power) {
            this.power += power;
        }

        public void multiplyPower(float power) {
            this.power *= power;
        }

        /**
         * Points the projectile in the direction, keeping its speed.
         */
        public void setDirection(AbstractVector direction) {
            if (direction == null || direction.lengthSquared() == 0) return;
            // Keeps the current speed: with velocityMagnitude 0.25, direction (3, 0, 4) normalises
            // to (0.6, 0, 0.8) and becomes (0.15, 0, 0.2); the input is cloned first, so the
            // caller's vector is unchanged.
            this.currentVelocity = direction.clone().normalize().multiply(this.velocityMagnitude);
        }

        public boolean hasHitEntity() {
            return hasHitEntity;
        }

        public void setHasHitEntity(boolean hasHitEntity) {
            this.hasHitEntity = hasHitEntity;
        }

        public void setSuppressEndSkill(boolean suppressEndSkill) {
            this.suppressEndSkill = suppressEndSkill;
        }

        public UUID getUniqueId() {
            return uuid;
        }

        public Projectile getMechanic() {
            // The enclosing mechanic whose options this tracker reads.
            return Projectile.this;
        }
    }
}
