/*
 * While an aura runs on an entity, sends back projectiles that hit it, both Bukkit projectiles and
 * Mythic projectile trackers, either reversed along their path or aimed at whoever fired them. The
 * Factory reads the config line once and resolves the on-rebound skill and conditions in a later
 * pass, then builds one component per aura tracker. auraStart subscribes hit listeners through the
 * tracker; each handler builds a private copy of the aura metadata, checks conditions and the
 * rebound cap, computes the new velocity, optionally cancels the hit and changes the shooter, then
 * moves the projectile, stores its rebound count on the projectile, runs the skill and consumes a
 * charge.
 */
package io.lumine.mythic.core.skills.auras.components;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.compatibility.AbstractModelEngineSupport;
import io.lumine.mythic.bukkit.events.MythicProjectileHitEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.auras.Aura.AuraTracker;
import io.lumine.mythic.core.skills.mechanics.AuraMechanic;
import io.lumine.mythic.core.skills.projectiles.Projectile.ProjectileTracker;
import io.lumine.mythic.core.skills.variables.VariableRegistry;
import io.lumine.mythic.core.utils.annotations.MythicAuraComponent;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

public class ProjectileReboundAuraComponent implements AuraComponent {

    /**
     * MIRROR reverses the incoming velocity; ORIGINAL_CASTER aims at the shooter's current
     * location and falls back to mirroring when there is no shooter or it stands exactly at the
     * rebound point.
     */
    private enum ReturnMode {
        MIRROR,
        ORIGINAL_CASTER
    }

    /**
     * Vanilla projectiles keep both keys as entity metadata, Mythic projectiles keep only the
     * count, in their own SkillMetadata.
     */
    private static final String REBOUND_COUNT_KEY = "projectile-rebound-count";
    private static final String REBOUND_LAST_AT_KEY = "projectile-rebound-last-at";

    private final AuraMechanic mechanic;
    private final AuraTracker tracker;
    private final Optional<Skill> onReboundSkill;
    private final ReturnMode returnMode;
    private final boolean reparseFaction;
    private final boolean cancelIncoming;
    private final boolean reboundVanilla;
    private final boolean reboundMythic;
    private final PlaceholderDouble speedFactor;
    private final PlaceholderDouble powerFactor;
    private final PlaceholderDouble reboundDistance;
    /**
     * A value of zero or below disables the cap, because the handlers only check it when it is
     * greater than zero.
     */
    private final int maxRebounds;
    private final List<SkillCondition> reboundConditions;

    public ProjectileReboundAuraComponent(AuraMechanic mechanic, AuraTracker tracker, Optional<Skill> onReboundSkill,
            ReturnMode returnMode, boolean reparseFaction, boolean cancelIncoming, boolean reboundVanilla, boolean reboundMythic,
            PlaceholderDouble speedFactor, PlaceholderDouble powerFactor, PlaceholderDouble reboundDistance, int maxRebounds,
            List<SkillCondition> reboundConditions) {
        this.mechanic = mechanic;
        this.tracker = tracker;
        this.onReboundSkill = onReboundSkill;
        this.returnMode = returnMode;
        this.reparseFaction = reparseFaction;
        this.cancelIncoming = cancelIncoming;
        this.reboundVanilla = reboundVanilla;
        this.reboundMythic = reboundMythic;
        this.speedFactor = speedFactor;
        this.powerFactor = powerFactor;
        this.reboundDistance = reboundDistance;
        this.maxRebounds = maxRebounds;
        this.reboundConditions = reboundConditions;
    }

    @Override
    public void auraStart() {
        // Without an entity no listener is registered, so the component does nothing for this
        // aura.
        Optional<AbstractEntity> maybeEntity = this.tracker.getEntity();
        if (maybeEntity.isEmpty()) return;
        AbstractEntity defender = maybeEntity.get();

        if (this.reboundVanilla) {
            // Both vanilla listeners can fire for one impact and both call handleVanillaRebound;
            // the second one to run within 50 ms finds the timestamp from markVanillaRebound and
            // returns without rebounding again.
            this.tracker.registerAuraComponent(Events.subscribe(EntityDamageByEntityEvent.class, EventPriority.HIGH)
                    .filter(event -> !event.isCancelled())
                    .filter(event -> event.getDamager() instanceof Projectile)
                    .filter(event -> matchesEntity(defender, event.getEntity().getUniqueId()))
                    .handler(event -> this.handleVanillaRebound((Projectile) event.getDamager(), defender, event::setCancelled)));

            // Also listen to ProjectileHitEvent directly.
            this.tracker.registerAuraComponent(Events.subscribe(ProjectileHitEvent.class)
                    .filter(event -> !event.isCancelled())
                    .filter(event -> event.getHitEntity() != null)
                    .filter(event -> matchesEntity(defender, event.getHitEntity().getUniqueId()))
                    .handler(event -> this.handleVanillaRebound(event.getEntity(), defender, event::setCancelled)));
        }

        // Here event.getEntity() is the entity that was hit, so matchesEntity compares it against
        // the aura holder or its ModelEngine sub-hitboxes.
        if (this.reboundMythic) {
            this.tracker.registerAuraComponent(Events.subscribe(MythicProjectileHitEvent.class)
                    .filter(event -> event.getEntity() != null)
                    .filter(event -> matchesEntity(defender, event.getEntity().getUniqueId()))
                    .handler(event -> this.handleMythicRebound(event, defender)));
        }
    }

    /**
     * The cancelIncoming consumer is the triggering event's setCancelled, so the same code works
     * for both vanilla event types.
     */
    private void handleVanillaRebound(Projectile projectile, AbstractEntity defender, Consumer<Boolean> cancelIncoming) {
        if (projectile == null || !projectile.isValid()) return;

        AbstractEntity shooter = this.resolveShooter(projectile.getShooter());
        AbstractLocation reboundOrigin = BukkitAdapter.adapt(projectile.getLocation());
        SkillMetadata meta = this.buildReboundMeta(reboundOrigin, shooter);
        // Conditions are tested against the copied metadata, whose origin is the projectile's
        // position and whose trigger is the shooter, so they can test either one.
        if (!this.passesReboundConditions(meta)) return;

        int count = this.getVanillaReboundCount(projectile);
        // With the default maxRebounds of 1, the first hit reads count 0, rebounds and stores 1;
        // the next hit reads 1, which is not below 1, so it returns and the hit goes through
        // normally.
        if (this.maxRebounds > 0 && count >= this.maxRebounds) return;
        if (this.isVanillaReboundOnCooldown(projectile)) return;

        // Negative placeholder results clamp to zero; a speed factor of 0 yields a zero velocity,
        // which leaves the projectile stopped at the offset point.
        double speedFactor = Math.max(0D, this.speedFactor.get(meta, defender));
        double powerFactor = Math.max(0D, this.powerFactor.get(meta, defender));
        // A clone, so the before value given to the skill still shows the pre-rebound velocity
        // after the projectile's velocity is changed below.
        AbstractVector beforeVelocity = BukkitAdapter.adapt(projectile.getVelocity()).clone();
        AbstractVector afterVelocity = this.computeReboundVelocity(beforeVelocity, reboundOrigin, shooter, speedFactor);

        if (this.cancelIncoming) cancelIncoming.accept(true);

        // The defender becomes the new shooter only if its Bukkit entity is a ProjectileSource;
        // otherwise the original shooter is kept.
        if (this.reparseFaction) {
            Entity defenderBukkit = defender.getBukkitEntity();
            if (defenderBukkit instanceof ProjectileSource source) projectile.setShooter(source);
        }

        this.applyVanillaPower(projectile, powerFactor);
        this.applyVanillaVelocity(projectile, afterVelocity, this.reboundDistance.get(meta, defender));

        // Count and timestamp are written only after a rebound succeeds, so hits rejected above
        // leave them unchanged.
        int nextCount = count + 1;
        this.setVanillaReboundCount(projectile, nextCount);
        this.markVanillaRebound(projectile);

        this.emitReboundSkill(meta, shooter, reboundOrigin, false, beforeVelocity, afterVelocity, speedFactor, powerFactor, nextCount, null, BukkitAdapter.adapt(projectile));
        // Each successful rebound consumes one aura charge, whichever handler ran.
        this.tracker.consumeCharge();
        MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "ProjectileRebound aura (vanilla) rebounded projectile for {0}, count={1}", defender.getUniqueId(), nextCount);
    }

    /**
     * Unlike the vanilla path there is no 50 ms cooldown here; only the count stored in the
     * projectile's own metadata limits repeats.
     */
    private void handleMythicRebound(MythicProjectileHitEvent event, AbstractEntity defender) {
        ProjectileTracker projectile = event.getProjectile();
        if (projectile == null || projectile.getCancelled()) return;

        SkillMetadata projectileMeta = projectile.getData();
        // Mythic projectiles without metadata or a caster are never rebounded.
        if (projectileMeta == null || projectileMeta.getCaster() == null) return;
        AbstractEntity shooter = projectileMeta.getCaster().getEntity();

        // Cloned because applyMythicReboundOffset later moves the projectile's current location in
        // place; without the clone the reported origin would move with it.
        AbstractLocation reboundOrigin = projectile.getCurrentLocation().clone();
        SkillMetadata meta = this.buildReboundMeta(reboundOrigin, shooter);
        if (!this.passesReboundConditions(meta)) return;

        int count = this.getMythicReboundCount(projectile);
        if (this.maxRebounds > 0 && count >= this.maxRebounds) return;

        double speedFactor = Math.max(0D, this.speedFactor.get(meta, defender));
        double powerFactor = Math.max(0D, this.powerFactor.get(meta, defender));
        // This check comes after the factors are computed but before anything is changed, so a
        // projectile with no velocity is left untouched.
        if (projectile.getCurrentVelocity() == null) return;
        AbstractVector beforeVelocity = projectile.getCurrentVelocity().clone();
        AbstractVector afterVelocity = this.computeReboundVelocity(beforeVelocity, reboundOrigin, shooter, speedFactor);

        if (this.cancelIncoming) {
            event.setCancelled(true);
        }

        // Swaps the caster inside the projectile's own metadata; if the manager returns no caster
        // for the defender, the original caster stays.
        if (this.reparseFaction) {
            SkillCaster reboundCaster = this.mechanic.getManager().getCaster(defender);
            if (reboundCaster != null) projectileMeta.setCaster(reboundCaster);
        }

        // A power factor of 0 still reaches multiplyPower, since only exactly 1 is skipped.
        if (powerFactor != 1D) projectile.multiplyPower((float) powerFactor);
        projectile.setCurrentVelocity(afterVelocity);
        this.applyMythicReboundOffset(projectile, afterVelocity, this.reboundDistance.get(meta, defender));

        int nextCount = count + 1;
        this.setMythicReboundCount(projectile, nextCount);

        this.emitReboundSkill(meta, shooter, reboundOrigin, true, beforeVelocity, afterVelocity, speedFactor, powerFactor, nextCount, projectile, null);
        this.tracker.consumeCharge();
        MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "ProjectileRebound aura (mythic) rebounded projectile for {0}, count={1}", defender.getUniqueId(), nextCount);
    }

    /**
     * A deep clone, so setting origin, target, trigger and later the rebound variables never
     * alters the tracker's shared metadata; origin and target each get their own location clone.
     */
    private SkillMetadata buildReboundMeta(AbstractLocation reboundOrigin, AbstractEntity shooter) {
        SkillMetadata meta = this.tracker.getSkillMetadata().deepClone();
        meta.setOrigin(reboundOrigin.clone());
        meta.setLocationTarget(reboundOrigin.clone());
        if (shooter != null) meta.setTrigger(shooter);
        return meta;
    }

    /**
     * A null or empty list passes; otherwise the first condition that fails for the caster stops
     * the rebound.
     */
    private boolean passesReboundConditions(SkillMetadata meta) {
        if (this.reboundConditions == null) return true;
        for (SkillCondition condition : this.reboundConditions) {
            if (!condition.evaluateCaster(meta)) return false;
        }
        return true;
    }

    /**
     * Example: incoming (0,0,-2) has length 2; with speedFactor 1.5 in MIRROR the direction is
     * (0,0,1) and the result (0,0,3). In ORIGINAL_CASTER with the shooter at origin plus (3,0,4)
     * the direction is (0.6,0,0.8) and the result (1.8,0,2.4).
     */
    private AbstractVector computeReboundVelocity(AbstractVector incoming, AbstractLocation origin, AbstractEntity shooter, double speedFactor) {
        AbstractVector direction = null;
        if (this.returnMode == ReturnMode.ORIGINAL_CASTER && shooter != null && shooter.getLocation() != null) {
            AbstractVector toShooter = shooter.getLocation().toVector().subtract(origin.toVector());
            if (toShooter.lengthSquared() > 0D) direction = toShooter.normalize();
        }

        if (direction == null) {
            // A zero or missing incoming velocity cannot be normalized to mirror, so a zero vector
            // is returned.
            if (incoming == null || incoming.lengthSquared() <= 0D) return new AbstractVector(0, 0, 0);
            direction = incoming.clone().multiply(-1).normalize();
        }

        // Speed always comes from the incoming length times the factor, even when the direction
        // points at the shooter; a null incoming gives magnitude 0.
        double magnitude = (incoming == null ? 0D : incoming.length()) * speedFactor;
        return direction.multiply(magnitude);
    }

    /**
     * Only arrows carry damage here: an arrow with 2.0 damage and factor 1.5 ends at 3.0, and
     * other projectile types ignore the power factor.
     */
    private void applyVanillaPower(Projectile projectile, double powerFactor) {
        if (powerFactor == 1D || powerFactor < 0D) return;
        if (projectile instanceof AbstractArrow arrow) {
            arrow.setDamage(Math.max(0D, arrow.getDamage() * powerFactor));
        }
    }

    /**
     * With the default offset 0.6 and a velocity of (0,0,3), the projectile is teleported 0.6
     * blocks along +z before its velocity is set, so it starts clear of the defender.
     */
    private void applyVanillaVelocity(Projectile projectile, AbstractVector velocity, double distanceOffset) {
        Vector bukkit = BukkitAdapter.adapt(velocity);
        if (distanceOffset > 0D && bukkit.lengthSquared() > 0D) {
            Vector offset = bukkit.clone().normalize().multiply(distanceOffset);
            Location newLoc = projectile.getLocation().add(offset);
            projectile.teleport(newLoc);
        }
        projectile.setVelocity(bukkit);

        // Re-apply the velocity one tick later.
        Schedulers.sync().runLater(() -> {
            // If the projectile was removed during the tick, the repeated velocity set is skipped.
            if (!projectile.isValid()) return;
            projectile.setVelocity(bukkit);
        }, 1L);
    }

    /**
     * Both the current and previous locations are moved in place by the same offset, so the
     * distance between them stays unchanged; a non-positive distance or zero velocity moves
     * nothing.
     */
    private void applyMythicReboundOffset(ProjectileTracker projectile, AbstractVector velocity, double distanceOffset) {
        if (distanceOffset <= 0D) return;
        if (velocity.lengthSquared() <= 0D) return;
        AbstractVector offset = velocity.clone().normalize().multiply(distanceOffset);
        projectile.getCurrentLocation().add(offset);
        if (projectile.getPreviousLocation() != null) projectile.getPreviousLocation().add(offset);
    }

    /**
     * Exactly one of projectile or vanillaProjectile is non-null per call; only the Mythic path
     * also sets the calling event.
     */
    private void emitReboundSkill(SkillMetadata meta, AbstractEntity shooter, AbstractLocation reboundOrigin, boolean mythicProjectile,
            AbstractVector beforeVelocity, AbstractVector afterVelocity, double speedFactor, double powerFactor, int reboundCount,
            ProjectileTracker projectile, AbstractEntity vanillaProjectile) {
        if (projectile != null) {
            meta.setCallingEvent(projectile);
            meta.setMetadata("rebound-projectile", projectile);
        } else if (vanillaProjectile != null) {
            meta.setMetadata("rebound-projectile", vanillaProjectile);
        }

        VariableRegistry vars = meta.getVariables();
        vars.putInt("rebound-count", reboundCount);
        vars.putInt("rebound-max", this.maxRebounds);
        // Stored as 1 or 0 because the variable is an integer.
        vars.putInt("rebound-is-mythic", mythicProjectile ? 1 : 0);
        vars.putDouble("rebound-speed-before", beforeVelocity.length());
        vars.putDouble("rebound-speed-after", afterVelocity.length());
        vars.putDouble("rebound-speed-factor", speedFactor);
        vars.putDouble("rebound-power-factor", powerFactor);
        vars.putLocation("rebound-origin", reboundOrigin.clone());
        vars.putVector("rebound-velocity-before", beforeVelocity.clone());
        vars.putVector("rebound-velocity-after", afterVelocity.clone());
        if (projectile != null) vars.putObject("rebound-projectile", projectile);
        else if (vanillaProjectile != null) vars.putObject("rebound-projectile", vanillaProjectile);
        if (shooter != null) vars.putObject("rebound-shooter", shooter);

        // With a known shooter the skill is aimed at it; otherwise it runs without a target
        // entity.
        if (shooter != null) {
            this.tracker.executeTargetedAuraSkill(this.onReboundSkill, meta, shooter);
        } else {
            this.tracker.executeAuraSkill(this.onReboundSkill, meta);
        }
    }

    /**
     * Non-entity sources, and a null source, resolve to null, which disables caster aiming and
     * leaves the trigger unset.
     */
    private AbstractEntity resolveShooter(ProjectileSource shooter) {
        if (shooter instanceof Entity entity) return BukkitAdapter.adapt(entity);
        return null;
    }

    /**
     * Missing metadata or a value that is not a Number counts as zero rebounds.
     */
    private int getVanillaReboundCount(Projectile projectile) {
        AbstractEntity entity = BukkitAdapter.adapt(projectile);
        Optional<Object> found = entity.getMetadata(REBOUND_COUNT_KEY);
        if (found.isPresent() && found.get() instanceof Number number) return number.intValue();
        return 0;
    }

    private void setVanillaReboundCount(Projectile projectile, int count) {
        AbstractEntity entity = BukkitAdapter.adapt(projectile);
        entity.setMetadata(REBOUND_COUNT_KEY, count);
    }

    /**
     * Example: marked at 1000 ms, a hit at 1030 ms has elapsed 30 and is on cooldown; at 1050 ms
     * it is not. A negative elapsed time is never on cooldown.
     */
    private boolean isVanillaReboundOnCooldown(Projectile projectile) {
        AbstractEntity entity = BukkitAdapter.adapt(projectile);
        Optional<Object> found = entity.getMetadata(REBOUND_LAST_AT_KEY);
        if (found.isEmpty() || !(found.get() instanceof Number number)) return false;

        long now = System.currentTimeMillis();
        long elapsed = now - number.longValue();
        return elapsed >= 0L && elapsed < 50L;
    }

    private void markVanillaRebound(Projectile projectile) {
        AbstractEntity entity = BukkitAdapter.adapt(projectile);
        entity.setMetadata(REBOUND_LAST_AT_KEY, System.currentTimeMillis());
    }

    /**
     * A missing metadata object or key reads as zero rebounds.
     */
    private int getMythicReboundCount(ProjectileTracker projectile) {
        SkillMetadata data = projectile.getData();
        if (data == null) return 0;
        return data.getMetadata(Integer.class, REBOUND_COUNT_KEY).orElse(0);
    }

    private void setMythicReboundCount(ProjectileTracker projectile, int count) {
        SkillMetadata data = projectile.getData();
        if (data != null) data.setMetadata(REBOUND_COUNT_KEY, count);
    }

    /**
     * A direct UUID match wins; otherwise, when ModelEngine support is present, a sub-hitbox bound
     * to the defender also counts.
     */
    private boolean matchesEntity(AbstractEntity defender, UUID candidateId) {
        if (candidateId.equals(defender.getUniqueId())) return true;
        Optional<AbstractModelEngineSupport> modelEngine = this.mechanic.getPlugin().getCompatibility().getModelEngine();
        if (modelEngine.isPresent()) {
            return modelEngine.get().isBoundToSubHitbox(candidateId, defender.getUniqueId());
        }
        return false;
    }

    /**
     * Parses the config line once per mechanic; the skill and condition fields are filled by a
     * queued second pass, so a component created before that pass runs gets an empty skill and
     * null conditions.
     */
    @MythicAuraComponent(name = "projectilerebound", aliases = { "projectilereflect", "reboundprojectiles", "reboundingprojectiles" }, description = "Rebounds incoming projectiles away from the aura holder")
    public static class Factory implements AuraComponentFactory {
        private final AuraMechanic mechanic;
        private final String onReboundSkillName;
        private Optional<Skill> onReboundSkill = Optional.empty();
        private final ReturnMode returnMode;
        private final boolean reparseFaction;
        private final boolean cancelIncoming;
        private final boolean reboundVanilla;
        private final boolean reboundMythic;
        private final PlaceholderDouble speedFactor;
        private final PlaceholderDouble powerFactor;
        private final PlaceholderDouble reboundDistance;
        private final int maxRebounds;
        private final String reboundConditionsString;
        private List<SkillCondition> reboundConditions;

        public Factory(AuraMechanic mechanic, MythicLineConfig mlc) {
            this.mechanic = mechanic;

            this.onReboundSkillName = mlc.getString(new String[] { "onreboundskill", "onrebound", "orb", "onreflect", "ondeflect" });
            // The mode is matched case-insensitively against the enum; an unknown value logs a
            // config error and falls back to ORIGINAL_CASTER.
            String mode = mlc.getString(new String[] { "returnmode", "mode" }, ReturnMode.ORIGINAL_CASTER.name());
            ReturnMode parsedMode;
            try {
                parsedMode = ReturnMode.valueOf(mode.toUpperCase());
            } catch (Exception ex) {
                parsedMode = ReturnMode.ORIGINAL_CASTER;
                MythicLogger.errorMechanicConfig(mechanic, mlc, "Invalid returnMode '" + mode + "' for projectilerebound");
            }
            this.returnMode = parsedMode;
            // Reparsing the shooter, cancelling the hit, and handling vanilla and Mythic
            // projectiles all default to true.
            this.reparseFaction = mlc.getBoolean(new String[] { "reparsefaction", "reparse", "rf", "changeshooter", "cs" }, true);
            this.cancelIncoming = mlc.getBoolean(new String[] { "cancelincoming", "cancelhit", "cancel", "cancelevent", "ce" }, true);
            this.reboundVanilla = mlc.getBoolean(new String[] { "vanillaprojectiles", "vanilla", "vp" }, true);
            this.reboundMythic = mlc.getBoolean(new String[] { "mythicprojectiles", "mythic", "mp" }, true);

            this.speedFactor = mlc.getPlaceholderDouble(new String[] { "speedfactor", "speed", "sf" }, 1D);
            this.powerFactor = mlc.getPlaceholderDouble(new String[] { "powerfactor", "power", "pf" }, 1D);
            // Defaults are speed factor 1, power factor 1, offset 0.6 and one rebound per
            // projectile.
            this.reboundDistance = mlc.getPlaceholderDouble(new String[] { "rebounddistance", "distance", "offset", "push" }, 0.6D);
            this.maxRebounds = mlc.getInteger(new String[] { "maxrebounds", "max", "mr" }, 1);

            // Left null when not configured, which makes passesReboundConditions accept every
            // rebound.
            this.reboundConditionsString = mlc.getString(new String[] { "reboundconditions", "conditions", "cond", "c" }, null);

            mechanic.getManager().queueSecondPass(() -> {
                if (this.onReboundSkillName != null) {
                    this.onReboundSkill = mechanic.getManager().getSkill(mechanic.getFile(), mechanic, this.onReboundSkillName);
                }
                if (this.reboundConditionsString != null) {
                    this.reboundConditions = mechanic.getManager().getConditions(this.reboundConditionsString);
                }
            });
        }

        // Each tracker gets its own component, but all of them share this factory's settings and
        // the same conditions list.
        @Override
        public AuraComponent create(AuraTracker tracker) {
            return new ProjectileReboundAuraComponent(this.mechanic, tracker, this.onReboundSkill, this.returnMode, this.reparseFaction,
                    this.cancelIncoming, this.reboundVanilla, this.reboundMythic, this.speedFactor, this.powerFactor, this.reboundDistance,
                    this.maxRebounds, this.reboundConditions);
        }
    }
}
