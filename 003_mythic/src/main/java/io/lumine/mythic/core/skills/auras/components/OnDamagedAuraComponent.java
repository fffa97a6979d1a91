/*
 * Watches for damage to an aura's holder while the aura runs, fires a configured skill in
 * response, and can then cancel or rescale that damage or turn back projectiles that hit the
 * holder. The nested Factory reads the mechanic's line config once, resolves the skill and
 * condition names in the manager's queued second pass, and its create method builds one component
 * per aura tracker from those stored values. auraStart hands each event subscription to the
 * tracker through registerAuraComponent, and every handler works on a deep clone of the tracker's
 * skill metadata. Once a skill runs and a charge is consumed, cancelling takes priority over
 * modifying damage, and modifying damage goes through calculateDamage.
 */
package io.lumine.mythic.core.skills.auras.components;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.damage.DamageMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.adapters.BukkitTriggerMetadata;
import io.lumine.mythic.bukkit.compatibility.AbstractModelEngineSupport;
import io.lumine.mythic.bukkit.events.MythicProjectileHitEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.SkillMetadataImpl;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.skills.mechanics.AuraMechanic;
import io.lumine.mythic.core.skills.stats.StatModifierType;
import io.lumine.mythic.core.skills.triggers.meta.DamagedMetadata;
import io.lumine.mythic.core.skills.triggers.meta.EntityAttackMetadata;
import io.lumine.mythic.core.utils.annotations.MythicAuraComponent;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.Data;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByBlockEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.util.Vector;

public class OnDamagedAuraComponent implements AuraComponent {
    private final Aura.AuraTracker tracker;
    private final AuraMechanic mechanic;
    /**
     * Empty when no skill name was configured, or when the factory built this component before its
     * second pass resolved the name.
     */
    private final Optional<Skill> onDamagedSkill;
    private final boolean cancelDamage;
    /**
     * Set by the factory when a subtract, multiplier or damage-modifier option was given, even one
     * with a neutral value such as a multiplier of 1.
     */
    private final boolean modDamage;
    private final boolean deflect;
    /**
     * Despite its name, this filters which damage causes reach all three damage listeners, not
     * only the modify step; null means every cause matches.
     */
    private final PlaceholderString modDamageType;
    private final PlaceholderDouble damageSub;
    private final PlaceholderDouble damageMult;
    private final PlaceholderString damageModifiers;
    /**
     * Gate only projectile deflection; a null list counts as passing.
     */
    private final List<SkillCondition> deflectConditions;
    /**
     * The mechanic's own conditions; they are checked only by the non-entity and block damage
     * listeners, and a failure skips the skill entirely.
     */
    private final List<SkillCondition> triggerConditions;
    /**
     * Decide only whether damage is cancelled; they never stop the skill from running.
     */
    private final List<SkillCondition> conditions;

    public OnDamagedAuraComponent(AuraMechanic mechanic, Aura.AuraTracker tracker, Optional<Skill> onDamagedSkill, boolean cancelDamage, boolean modDamage, boolean deflect,
                                  PlaceholderString modDamageType, PlaceholderDouble damageSub, PlaceholderDouble damageMult,
                                  PlaceholderString damageModifiers, List<SkillCondition> deflectConditions, List<SkillCondition> triggerConditions, List<SkillCondition> conditions) {
        this.mechanic = mechanic;
        this.tracker = tracker;
        this.onDamagedSkill = onDamagedSkill;
        this.cancelDamage = cancelDamage;
        this.modDamage = modDamage;
        this.deflect = deflect;
        this.modDamageType = modDamageType;
        this.damageSub = damageSub;
        this.damageMult = damageMult;
        this.damageModifiers = damageModifiers;
        this.deflectConditions = deflectConditions;
        this.triggerConditions = triggerConditions;
        this.conditions = conditions;
    }

    @Override
    public void auraStart() {
        Optional<AbstractEntity> maybeEntity = tracker.getEntity();
        // With no holder at start, no listener is registered, so this component does nothing for
        // the rest of the aura.
        if (maybeEntity.isEmpty()) return;
        AbstractEntity entity = maybeEntity.get();

        // Deflect projectiles
        if (deflect) {
            // Bukkit projectile hits count only if not already cancelled and the hit entity is the
            // holder itself or a sub-hitbox bound to it.
            tracker.registerAuraComponent(Events.subscribe(ProjectileHitEvent.class).filter(event -> !event.isCancelled()).filter(event -> event.getHitEntity() != null).filter(event -> matchesEntity(entity, event.getHitEntity().getUniqueId())).handler(event -> {
                // Cloned so that condition checks never write into the metadata the tracker shares
                // with every other listener.
                SkillMetadata meta = this.tracker.getSkillMetadata().deepClone();

                MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "OnDamaged aura (projectileHit) listener called for {0}", entity.getUniqueId());

                if (this.deflectConditions != null) {
                    for (SkillCondition condition : this.deflectConditions) {
                        if (!condition.evaluateCaster(meta)) {
                            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Condition {0} failed", condition);
                            return;
                        }
                    }
                }

                // The hit is cancelled only after all deflect conditions pass; if any fails, the
                // return above leaves the hit as it was.
                event.setCancelled(true);
                Projectile proj = event.getEntity();

                // Calculate a new velocity, reversed from the original and multiply each component by -1
                Vector velocity = proj.getVelocity();
                // Each axis is negated, so a velocity of (0.5, -0.2, 1.0) becomes (-0.5, 0.2,
                // -1.0) and the projectile keeps its speed.
                velocity.setX(velocity.getX() * -1);
                velocity.setZ(velocity.getZ() * -1);
                velocity.setY(velocity.getY() * -1);

                // Move the projectile along the reversed velocity
                Location location = proj.getLocation();
                // Moves the projectile one velocity step back along its path; at (10, 64, 10) with
                // the reversed velocity above it lands at (9.5, 64.2, 9).
                location.add(velocity.getX(), velocity.getY(), velocity.getZ());
                // Folia needs the asynchronous teleport; other servers use the synchronous call.
                if (ServerVersion.isFolia()) {
                    proj.teleportAsync(location);
                } else {
                    proj.teleport(location);
                }

                // Change velocity
                proj.setVelocity(velocity);

                // Change it again just in case it doesn't apply first time
                Schedulers.sync().runLater(() -> proj.setVelocity(velocity), 1);
            }));
            // Mythic projectile hits have no already-cancelled filter, and here event.getEntity()
            // is the entity that was hit, compared against the holder.
            tracker.registerAuraComponent(Events.subscribe(MythicProjectileHitEvent.class).filter(event -> event.getEntity() != null).filter(event -> matchesEntity(entity, event.getEntity().getUniqueId())).handler(event -> {
                SkillMetadata meta = this.tracker.getSkillMetadata().deepClone();

                MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "OnDamaged aura (mythicProjectileHit) listener called for {0}", entity.getUniqueId());

                if (this.deflectConditions != null) {
                    for (SkillCondition condition : this.deflectConditions) {
                        if (!condition.evaluateCaster(meta)) {
                            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Condition {0} failed", condition);
                            return;
                        }
                    }
                }

                event.setCancelled(true);
                // Fully qualified because the Bukkit Projectile type already has that simple name
                // in this file.
                io.lumine.mythic.core.skills.projectiles.Projectile.ProjectileTracker projectile = event.getProjectile();

                // Calculate a new velocity, reversed from the original and multiply each component by -1.25
                AbstractVector velocity = projectile.getCurrentVelocity();
                // Scaling by -1.25 reverses the projectile and speeds it up by a quarter, so (0.4,
                // 0, 0.8) becomes (-0.5, 0, -1.0); unlike the Bukkit path, it is not teleported.
                velocity.setX(velocity.getX() * -1.25);
                velocity.setZ(velocity.getZ() * -1.25);
                velocity.setY(velocity.getY() * -1.25);

                // Change velocity
                projectile.setCurrentVelocity(velocity);
            }));
        }

        // Damage caused by entities
        tracker.registerAuraComponent(Events.subscribe(EntityDamageByEntityEvent.class, EventPriority.HIGH).filter(event -> !event.isCancelled()).filter(event -> event.getFinalDamage() != 0).filter(this::matchesDamageType).filter(event -> matchesEntity(entity, event.getEntity().getUniqueId())).handler(event -> {
            // Unlike the two listeners below, this one sets no entity target; the damaged entity
            // goes straight to executeTargetedAuraSkill instead.
            SkillMetadata meta = this.tracker.getSkillMetadata().deepClone();
            AbstractEntity damaged = BukkitAdapter.adapt(event.getEntity());
            BukkitTriggerMetadata.apply(meta, event);

            // Use the attacking living entity, or a projectile's living shooter, as the trigger
            AbstractEntity damager;
            // The trigger is the attacker when it is alive, or a projectile's living shooter; for
            // any other damager it stays null and the trigger already in the metadata is kept.
            if (event.getDamager() instanceof LivingEntity) {
                damager = BukkitAdapter.adapt(event.getDamager());
            } else if (event.getDamager() instanceof Projectile projectile) {
                if (projectile.getShooter() instanceof LivingEntity livingEntity) {
                    damager = BukkitAdapter.adapt(livingEntity);
                } else {
                    damager = null;
                }
            } else {
                damager = null;
            }
            if (damager != null) {
                meta.setTrigger(damager);
            }

            // Only SkillMetadataImpl can take trigger metadata; any other implementation runs the
            // skill without it. The damage data is null when the damaged entity has no
            // skill-damage entry.
            if (meta instanceof SkillMetadataImpl impl) {
                DamageMetadata damageData = (DamageMetadata) damaged.getMetadata("skill-damage").orElse(null);
                impl.setTriggerMetadata(new EntityAttackMetadata(event, damageData, damager, damaged));
            }

            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "OnDamaged aura (byEntity) listener called for {0}", entity.getUniqueId());

            // Cancel conditions are read before the skill runs, and only when cancelling is
            // enabled. This listener checks no trigger conditions, so the skill can fire whatever
            // the mechanic's conditions say.
            boolean cancel = this.cancelDamage && passesConditions(meta);
            // A charge is consumed and damage is changed only when the tracker reports that the
            // skill executed.
            if (this.tracker.executeTargetedAuraSkill(onDamagedSkill, meta, damaged)) {
                this.tracker.consumeCharge();

                // Cancelling and modifying exclude each other: when cancel is true, the damage is
                // never rescaled.
                if (cancel) {
                    MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "OnDamaged aura cancelling damage");
                    event.setCancelled(true);
                } else if (this.modDamage) {
                    MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "OnDamaged aura modifying damage");
                    this.calculateDamage(meta, entity, event);
                } else {
                    MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "OnDamaged aura executed");
                }
            }
        }));

        // For damage not caused by an entity or a block
        tracker.registerAuraComponent(Events.subscribe(EntityDamageEvent.class).filter(event -> !(event instanceof EntityDamageByEntityEvent) && !(event instanceof EntityDamageByBlockEvent)).filter(event -> !event.isCancelled()).filter(event -> event.getDamage() != 0).filter(this::matchesDamageType).filter(event -> matchesEntity(entity, event.getEntity().getUniqueId())).handler(event -> {
            SkillMetadata meta = this.tracker.getSkillMetadata().deepClone();
            AbstractEntity damaged = BukkitAdapter.adapt(event.getEntity());
            // Sets the damaged entity as the target because executeAuraSkill, unlike the targeted
            // call, takes no target argument.
            meta.setEntityTarget(damaged);
            BukkitTriggerMetadata.apply(meta, event);

            if (meta instanceof SkillMetadataImpl impl) {
                DamageMetadata damageData = (DamageMetadata) damaged.getMetadata("skill-damage").orElse(null);
                // Skill-sourced damage carries its DamageMetadata into the trigger data; plain
                // damage uses the shorter constructor.
                impl.setTriggerMetadata((damageData == null) ? new DamagedMetadata(event, damaged) : new DamagedMetadata(event, damageData, damaged));
            }

            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "OnDamaged aura (nonEntity) listener called for {0}", entity.getUniqueId());

            // Any failing trigger condition returns before the cancel check and the skill, so no
            // charge is consumed.
            if (this.triggerConditions != null) {
                for (SkillCondition condition : this.triggerConditions) {
                    if (!condition.evaluateCaster(meta)) {
                        MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Condition {0} failed", condition);
                        return;
                    }
                }
            }

            boolean cancel = this.cancelDamage && passesConditions(meta);
            if (this.tracker.executeAuraSkill(onDamagedSkill, meta)) {
                this.tracker.consumeCharge();

                if (cancel) {
                    MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "OnDamaged aura cancelling damage");
                    event.setCancelled(true);
                } else if (this.modDamage) {
                    MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "OnDamaged aura modifying damage");
                    this.calculateDamage(meta, entity, event);
                } else {
                    MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "OnDamaged aura executed");
                }
            }
        }));

        // Block damage follows the same flow as the non-entity listener but at HIGH priority; it
        // logs the same nonEntity debug text.
        tracker.registerAuraComponent(Events.subscribe(EntityDamageByBlockEvent.class, EventPriority.HIGH).filter(event -> !event.isCancelled()).filter(event -> event.getDamage() != 0).filter(this::matchesDamageType).filter(event -> matchesEntity(entity, event.getEntity().getUniqueId())).handler(event -> {
            SkillMetadata meta = this.tracker.getSkillMetadata().deepClone();
            AbstractEntity damaged = BukkitAdapter.adapt(event.getEntity());
            meta.setEntityTarget(damaged);
            BukkitTriggerMetadata.apply(meta, event);

            if (meta instanceof SkillMetadataImpl impl) {
                DamageMetadata damageData = (DamageMetadata) damaged.getMetadata("skill-damage").orElse(null);
                impl.setTriggerMetadata((damageData == null) ? new DamagedMetadata(event, damaged) : new DamagedMetadata(event, damageData, damaged));
            }

            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "OnDamaged aura (nonEntity) listener called for {0}", entity.getUniqueId());

            if (this.triggerConditions != null) {
                for (SkillCondition condition : this.triggerConditions) {
                    if (!condition.evaluateCaster(meta)) {
                        MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Condition {0} failed", condition);
                        return;
                    }
                }
            }

            boolean cancel = this.cancelDamage && passesConditions(meta);
            if (this.tracker.executeAuraSkill(onDamagedSkill, meta)) {
                this.tracker.consumeCharge();

                if (cancel) {
                    MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "OnDamaged aura cancelling damage");
                    event.setCancelled(true);
                } else if (this.modDamage) {
                    MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "OnDamaged aura modifying damage");
                    this.calculateDamage(meta, entity, event);
                } else {
                    MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "OnDamaged aura executed");
                }
            }
        }));
    }

    /**
     * Reads skill-damage from the aura holder, not from the event's entity, which may be a bound
     * sub-hitbox. Its presence selects the path that also updates that DamageMetadata.
     */
    protected void calculateDamage(SkillMetadata meta, AbstractEntity entity, EntityDamageEvent event) {
        Optional<Object> maybeData = entity.getMetadata("skill-damage");
        if (maybeData.isPresent()) {
            DamageMetadata damageData = (DamageMetadata) maybeData.get();
            modSkillDamage(meta, entity, event, damageData);
        } else {
            modVanillaDamage(meta, entity, event);
        }
    }

    /**
     * The new damage is (final damage - sub) × multiplier × mod. For example, final damage 10, sub
     * 2, multiplier 1.5 and the entry "FALL 0.5" on a FALL hit give (10 - 2) × 1.5 × 0.5 = 6,
     * written as the event's base damage.
     */
    private void modVanillaDamage(SkillMetadata meta, AbstractEntity entity, EntityDamageEvent event) {
        double damage = event.getFinalDamage();
        String damageType = event.getCause().toString();

        double mod = 1;
        if (this.damageModifiers.isPresent()) {
            // The cause is upper-cased but compared with equals, so an entry matches only if its
            // type is written in upper case.
            String targetType = damageType.toUpperCase();
            // Entries are comma-separated "TYPE value" pairs; when several name the cause, the
            // last one wins. An entry without a value logs a config error, a bad number also
            // prints the stack trace, and the loop goes on either way.
            for (String dm : this.damageModifiers.get(meta, entity).split(",")) {
                try {
                    String[] split = dm.trim().split("\\s+");
                    String type = split[0];
                    double value = Double.parseDouble(split[1]);
                    if (type.equals(targetType)) {
                        mod = value;
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                    MythicLogger.errorMechanicConfig(this.mechanic, this.mechanic.getConfig(), "Invalid syntax for DamageModifier");
                } catch (Exception ex) {
                    MythicLogger.errorMechanicConfig(this.mechanic, this.mechanic.getConfig(), "Invalid syntax for DamageModifier");
                    ex.printStackTrace();
                }
            }
        }

        MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "OnDamaged aura: damageMod {0} has multiplier {1}", damageType, mod);
        event.setDamage((damage - this.damageSub.get(meta, entity)) * this.damageMult.get(meta, entity) * mod);
    }

    /**
     * The base damage (raw damage - sub) × mod is stored as the metadata amount, and the
     * multiplier is folded into the metadata's existing multiplier. For example, damage 10, sub 2,
     * mod 0.5 and multiplier 2 store an amount of 4, double the stored multiplier and set the
     * event's damage to 8.
     */
    private void modSkillDamage(SkillMetadata meta, AbstractEntity entity, EntityDamageEvent event, DamageMetadata data) {
        double baseDamage = event.getDamage();
        String baseDamageType = event.getCause().toString();

        double mod = 1;
        if (this.damageModifiers.isPresent()) {
            String targetType = baseDamageType.toUpperCase();
            for (String dm : this.damageModifiers.get(meta, entity).split(",")) {
                try {
                    // Every parsed entry, whether or not it names this cause, is also applied to
                    // the skill damage data. Parse failures from DamageMod are
                    // IllegalArgumentExceptions, caught by the general handler, which logs them
                    // with a stack trace.
                    DamageMod modifier = new DamageMod(dm);
                    if (modifier.getType().equals(targetType)) {
                        mod = modifier.getValue();
                    }
                    modifier.applySkill(data);
                } catch (ArrayIndexOutOfBoundsException ex) {
                    MythicLogger.errorMechanicConfig(this.mechanic, this.mechanic.getConfig(), "Invalid syntax for DamageModifier");
                } catch (Exception ex) {
                    MythicLogger.errorMechanicConfig(this.mechanic, this.mechanic.getConfig(), "Invalid syntax for DamageModifier");
                    ex.printStackTrace();
                }
            }
        }

        // Sub and multiplier are resolved once here, so the stored values and the event's damage
        // always use the same numbers.
        double damageSubtract = damageSub.get(meta, entity);
        double damageMultiplier = damageMult.get(meta, entity);
        double damageBaseAmount = (baseDamage - damageSubtract) * mod;
        double damageMultiplied = damageBaseAmount * damageMultiplier;

        data.setAmount(damageBaseAmount);
        data.setMultiplier(data.getMultiplier() * damageMultiplier);
        event.setDamage(damageMultiplied);

        MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "OnDamaged aura: damageMod modified damage to {0} with base {1} multiplier {2} mod {3} sub {4}", damageMultiplied, damageBaseAmount, damageMultiplier, mod, damageSubtract);
    }

    /**
     * A null list passes; otherwise every condition must pass against the caster, and the first
     * failure ends the check.
     */
    private boolean passesConditions(SkillMetadata meta) {
        if (this.conditions == null) return true;

        for (SkillCondition condition : this.conditions) {
            if (!condition.evaluateCaster(meta)) {
                MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Condition {0} failed", condition);
                return false;
            }
        }
        return true;
    }

    /**
     * Passes when no type is configured, the tracker has no holder, or the placeholder resolves to
     * null or empty. Otherwise the cause's enum name must equal the trimmed value, ignoring case.
     * It resolves against the tracker's shared metadata, not a clone.
     */
    private boolean matchesDamageType(EntityDamageEvent event) {
        if (this.modDamageType == null) return true;
        AbstractEntity target = tracker.getEntity().orElse(null);
        if (target == null) return true;
        String required = this.modDamageType.get(tracker.getSkillMetadata(), target);
        if (required == null || required.isEmpty()) return true;
        return event.getCause().name().equalsIgnoreCase(required.trim());
    }

    /**
     * The holder matches first by UUID; failing that, a ModelEngine sub-hitbox bound to the holder
     * also counts. Without ModelEngine support, no other entity matches.
     */
    private boolean matchesEntity(AbstractEntity entity, UUID candidateId) {
        if (candidateId.equals(entity.getUniqueId())) return true;
        Optional<AbstractModelEngineSupport> maybeSupport = mechanic.getPlugin()
                .getCompatibility()
                .getModelEngine();
        if (maybeSupport.isPresent()) {
            AbstractModelEngineSupport megSupport = maybeSupport.get();
            return megSupport.isBoundToSubHitbox(candidateId, entity.getUniqueId());
        }
        return false;
    }

    @Data
    private static class DamageMod {
        private String type;
        private double value;
        private StatModifierType modifierType = StatModifierType.ADDITIVE_MULTIPLIER;

        public DamageMod(String mod) {
            String[] parts = mod.trim().split("\\s+");

            // A short entry throws IllegalArgumentException here, not the index exception the
            // callers catch separately.
            if (parts.length < 2) {
                throw new IllegalArgumentException("Invalid format for mod string. Expected format: 'type value [modifierType]'");
            }

            this.type = parts[0];

            try {
                this.value = Double.parseDouble(parts[1]);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Value is not a valid number: " + parts[1]);
            }

            if (parts.length > 2) {
                try {
                    this.modifierType = StatModifierType.valueOf(parts[2].toUpperCase());
                } catch (IllegalArgumentException e) {
                    throw new IllegalArgumentException("Invalid modifierType: " + parts[2]);
                }
            }
        }

        /**
         * Updates the bonus map entry keyed by this type. ADDITIVE acts on bonus damage: an absent
         * key takes the value, while an existing one is reduced by it and floored at 0, so 5 with
         * value 2 gives 3 and with value 7 gives 0. ADDITIVE_MULTIPLIER adds to the existing
         * modifier (0.2 + 0.3 = 0.5), COMPOUND_MULTIPLIER multiplies it (1.5 × 2 = 3), and SETTER
         * replaces it.
         */
        public void applySkill(DamageMetadata damageMetadata) {
            switch (this.modifierType) {
                case ADDITIVE:
                    damageMetadata.getBonusDamage().compute(this.type, (k, v) -> {
                        if (v == null) return this.value;
                        v -= value;
                        if (v < 0) return 0D;
                        return v;
                    });
                    break;
                case ADDITIVE_MULTIPLIER:
                    damageMetadata.getBonusDamageModifiers().compute(this.type, (k, v) -> {
                        if (v == null) {
                            return this.value;
                        }
                        return v + this.value;
                    });
                    break;
                case COMPOUND_MULTIPLIER:
                    damageMetadata.getBonusDamageModifiers().compute(this.type, (k, v) -> {
                        if (v == null) {
                            return this.value;
                        }
                        return v * this.value;
                    });
                    break;
                case SETTER:
                    damageMetadata.getBonusDamageModifiers().compute(this.type, (k, v) -> this.value);
                    break;
            }
        }
    }

    @MythicAuraComponent(
            name = "ondamaged",
            aliases = "ondamage",
            description = "Triggers a skill when the aura holder takes damage"
    )
    public static class Factory implements AuraComponentFactory {
        private final AuraMechanic mechanic;
        private final String onDamagedSkillName;
        /**
         * Stays empty until the second pass resolves the skill name.
         */
        private Optional<Skill> onDamagedSkill = Optional.empty();
        private final boolean cancelDamage;
        private final boolean modDamage;
        private final boolean deflect;
        private final PlaceholderString modDamageType;
        private final PlaceholderDouble damageSub;
        private final PlaceholderDouble damageMult;
        private final PlaceholderString damageModifiers;
        private final String deflectConditionsString;
        /**
         * Null until the second pass, and null for good if no deflect conditions were configured.
         */
        private List<SkillCondition> deflectConditions;
        private final List<SkillCondition> triggerConditions;
        private final String conditionsString;
        /**
         * Null until the second pass, and null for good if no cancel conditions were configured.
         */
        private List<SkillCondition> conditions;

        public Factory(AuraMechanic mechanic, MythicLineConfig mlc) {
            this.mechanic = mechanic;
            // Any of these keys names the skill to run when the holder is damaged.
            this.onDamagedSkillName = mlc.getString(new String[]{"ondamagedskill", "ondamaged", "od", "onhitskill", "onhit", "oh"});

            this.modDamageType = mlc.getPlaceholderString(new String[]{"modDamageType", "damagetype"}, null);
            this.cancelDamage = mlc.getBoolean(new String[]{"cancelevent", "ce", "canceldamage"}, false);
            String damageSubRaw = mlc.getString(new String[]{"damagesub", "sub", "s"}, null);
            String damageMultRaw = mlc.getString(new String[]{"damagemultiplier", "multiplier", "m"}, null);

            this.deflect = mlc.getBoolean(new String[]{"deflectProjectiles", "deflect", "reflect"}, false);
            // Default sub 0 and multiplier 1 leave damage unchanged: (d - 0) × 1 = d.
            this.damageSub = (damageSubRaw == null) ? PlaceholderDouble.of("0") : PlaceholderDouble.of(damageSubRaw);
            this.damageMult = (damageMultRaw == null) ? PlaceholderDouble.of("1") : PlaceholderDouble.of(damageMultRaw);
            this.damageModifiers = mlc.getPlaceholderString(new String[]{"damagemodifiers", "damagemods", "damagemod"}, "");
            // Decided from whether options were written, not from their values.
            this.modDamage = damageSubRaw != null || damageMultRaw != null || damageModifiers.isPresent();

            this.deflectConditionsString = mlc.getString(new String[]{"deflectconditions", "dconditions"}, null);
            // Taken from the mechanic right away, unlike the other condition lists, which wait for
            // the second pass.
            this.triggerConditions = this.mechanic.getConditions();
            this.conditionsString = mlc.getString(new String[]{"conditions", "cond", "c"}, null);

            // Looking up the skill and conditions by name waits for the manager's queued second
            // pass; until it runs, the fields keep their empty or null values.
            this.mechanic.getManager().queueSecondPass(() -> {
                if (this.onDamagedSkillName != null) {
                    this.onDamagedSkill = this.mechanic.getManager().getSkill(this.mechanic.getFile(), this.mechanic, onDamagedSkillName);
                }
                if (this.deflectConditionsString != null) {
                    this.deflectConditions = this.mechanic.getManager().getConditions(this.deflectConditionsString);
                }
                if (this.conditionsString != null) {
                    this.conditions = this.mechanic.getManager().getConditions(this.conditionsString);
                }
            });
        }

        @Override
        public AuraComponent create(Aura.AuraTracker tracker) {
            // Passes the fields' current values, so a component created before the second pass
            // keeps an empty skill and null condition lists.
            return new OnDamagedAuraComponent(this.mechanic, tracker, this.onDamagedSkill, this.cancelDamage, this.modDamage, this.deflect, this.modDamageType, this.damageSub, this.damageMult, this.damageModifiers, this.deflectConditions, this.triggerConditions, this.conditions);
        }
    }
}
