/*
 * Runs a configured skill whenever the aura holder takes damage, and can then cancel, scale or
 * deflect that damage. The nested Factory reads the mechanic's options once, resolves the skill
 * and deflect conditions in a queued second pass, and builds one component per tracker. auraStart
 * subscribes listeners for damage by an entity, by a block and by other causes, plus two
 * projectile listeners when deflection is on. Each damage handler works on a deep copy of the
 * tracker's metadata, runs the skill, consumes a charge on success and then cancels or rewrites
 * the damage. calculateDamage picks a skill-damage or a vanilla-damage path depending on metadata
 * stored on the damaged entity.
 */
package io.lumine.mythic.core.skills.auras.components;

import com.google.common.collect.Maps;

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
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.logging.MythicLogger.DebugLevel;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.skills.mechanics.AuraMechanic;
import io.lumine.mythic.core.skills.stats.StatModifierType;
import io.lumine.mythic.core.utils.annotations.MythicAuraComponent;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import lombok.Data;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByBlockEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

/**
 * One instance belongs to one aura tracker; all fields are fixed at construction and shared by
 * every listener the instance registers.
 */
public class OnDamagedAuraComponent implements AuraComponent {

    private final Aura.AuraTracker tracker;
    private final AuraMechanic mechanic;
    private final Optional<Skill> onDamagedSkill;
    private final boolean cancelDamage;
    /**
     * True when a subtract, multiplier or modifier list was configured; it is only consulted when
     * cancelDamage is false.
     */
    private final boolean modDamage;
    private final boolean deflect;
    /**
     * Optional cause filter; when it is null, matchesDamageType lets every damage cause through.
     */
    private final PlaceholderString modDamageType;
    private final PlaceholderDouble damageSub;
    private final PlaceholderDouble damageMult;
    private final PlaceholderString damageModifiers;
    /**
     * May be null, in which case every qualifying projectile hit is deflected without checks.
     */
    private final List<SkillCondition> deflectConditions;
    /**
     * Checked only by the block and non-entity handlers, before they run the skill.
     */
    private final List<SkillCondition> triggerConditions;

    public OnDamagedAuraComponent(AuraMechanic mechanic, Aura.AuraTracker tracker, Optional<Skill> onDamagedSkill, boolean cancelDamage, boolean modDamage, boolean deflect, PlaceholderString modDamageType, PlaceholderDouble damageSub,
                                  PlaceholderDouble damageMult, PlaceholderString damageModifiers, List<SkillCondition> deflectConditions, List<SkillCondition> triggerConditions) {
        super();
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
    }

    @Override
    public void auraStart() {
        Optional<AbstractEntity> maybeEntity = tracker.getEntity();
        // With no entity behind the tracker, nothing is subscribed, so this aura never reacts to
        // damage.
        if (maybeEntity.isEmpty()) return;

        AbstractEntity entity = maybeEntity.get();

        // Deflection adds two listeners: one for vanilla projectiles and one for this plugin's own
        // projectiles.
        if (deflect) {
            tracker.registerAuraComponent(Events.subscribe(ProjectileHitEvent.class)
                    .filter(e -> !e.isCancelled())
                    .filter(e -> e.getHitEntity() != null)
                    .filter(e -> matchesEntity(entity, e.getHitEntity().getUniqueId()))
                    .handler(e -> {
                        // A deep copy per event keeps condition checks from touching the tracker's
                        // shared metadata.
                        SkillMetadata meta = tracker.getSkillMetadata().deepClone();

                        MythicLogger.debug(DebugLevel.MECHANIC, "OnDamaged aura (projectileHit) listener called for {0}", entity.getUniqueId());

                        // The first failing condition returns before the cancel, so the projectile
                        // strikes the holder normally.
                        if (deflectConditions != null) {
                            for (SkillCondition condition : deflectConditions) {
                                if (!condition.evaluateCaster(meta)) {
                                    MythicLogger.debug(DebugLevel.MECHANIC, "Condition {0} failed", condition);
                                    return;
                                }
                            }
                        }

                        // Cancelling the hit is what stops the projectile from landing on the
                        // holder; the velocity steps below only send it back.
                        e.setCancelled(true);

                        // Cancel velocity & Reflect The Projectile
                        org.bukkit.entity.Projectile proj = e.getEntity();
                        Vector projectileVelocity = proj.getVelocity();
                        // Negating all three axes reverses the direction at the same speed, e.g.
                        // (1, -0.2, 0.5) becomes (-1, 0.2, -0.5).
                        projectileVelocity.setX(projectileVelocity.getX() * -1);
                        projectileVelocity.setZ(projectileVelocity.getZ() * -1);
                        projectileVelocity.setY(projectileVelocity.getY() * -1);
                        Location location = proj.getLocation();
                        // The projectile is moved one reversed step back along its path before its
                        // velocity is set.
                        location.add(projectileVelocity.getX(), projectileVelocity.getY(), projectileVelocity.getZ());
                        proj.teleport(location);
                        proj.setVelocity(projectileVelocity);

                        // Re-apply the reflected velocity one tick later
                        Schedulers.sync().runLater(() -> proj.setVelocity(projectileVelocity), 1L);
                    }));

            // Plugin projectiles report hits through their own event, with the struck entity in
            // getEntity() and the projectile tracker in getProjectile().
            tracker.registerAuraComponent(Events.subscribe(MythicProjectileHitEvent.class)
                    .filter(e -> e.getEntity() != null)
                    .filter(e -> matchesEntity(entity, e.getEntity().getUniqueId()))
                    .handler(e -> {
                        SkillMetadata meta = tracker.getSkillMetadata().deepClone();

                        MythicLogger.debug(DebugLevel.MECHANIC, "OnDamaged aura (mythicProjectileHit) listener called for {0}", entity.getUniqueId());

                        if (deflectConditions != null) {
                            for (SkillCondition condition : deflectConditions) {
                                if (!condition.evaluateCaster(meta)) {
                                    MythicLogger.debug(DebugLevel.MECHANIC, "Condition {0} failed", condition);
                                    return;
                                }
                            }
                        }

                        e.setCancelled(true);
                        // Cancel velocity & Reflect The Projectile
                        io.lumine.mythic.core.skills.projectiles.Projectile.ProjectileTracker proj = e.getProjectile();
                        AbstractVector projectileVelocity = proj.getCurrentVelocity();
                        // Scaling by -1.25 reverses the projectile and makes it a quarter faster,
                        // e.g. (2, 0, -1) becomes (-2.5, 0, 1.25).
                        projectileVelocity.setX(projectileVelocity.getX() * -1.25);
                        projectileVelocity.setZ(projectileVelocity.getZ() * -1.25);
                        projectileVelocity.setY(projectileVelocity.getY() * -1.25);

                        // The reversed vector is written back to the projectile tracker; unlike
                        // the vanilla path, there is no teleport and no delayed re-apply.
                        proj.setCurrentVelocity(projectileVelocity);

                    }));
        }

        // When Hit By Entity
        tracker.registerAuraComponent(Events.subscribe(EntityDamageByEntityEvent.class, EventPriority.HIGH)
                .filter(e -> !e.isCancelled())
                .filter(e -> e.getFinalDamage() != 0)
                .filter(this::matchesDamageType)
                .filter(e -> matchesEntity(entity, e.getEntity().getUniqueId()))
                .handler(e -> {
                    SkillMetadata meta = tracker.getSkillMetadata().deepClone();
                    // Trigger data from the event is applied first, so the damager check below can
                    // override the trigger.
                    BukkitTriggerMetadata.apply(meta, e);
                    // Set trigger to the entity that hit the aura tracker (or the shooter of the projectile)
                    AbstractEntity damager = e.getDamager() instanceof LivingEntity ?
                            BukkitAdapter.adapt(e.getDamager()) :
                            e.getDamager() instanceof Projectile p && p.getShooter() instanceof LivingEntity l ?
                                    BukkitAdapter.adapt(l) : null;
                    // An arrow shot by a skeleton makes the skeleton the trigger; a dispenser
                    // arrow has a block shooter, so the trigger stays as BukkitTriggerMetadata set
                    // it.
                    if (damager != null) meta.setTrigger(damager);

                    MythicLogger.debug(DebugLevel.MECHANIC, "OnDamaged aura (byEntity) listener called for {0}", entity.getUniqueId());
                    // Runs the skill targeted at the damaged entity. A charge is spent only when
                    // the call reports success, and cancelling takes precedence over modifying
                    // when both are configured.
                    if (tracker.executeTargetedAuraSkill(onDamagedSkill, meta, BukkitAdapter.adapt(e.getEntity()))) {
                        tracker.consumeCharge();
                        if (cancelDamage) {
                            MythicLogger.debug(DebugLevel.MECHANIC, "OnDamaged aura cancelling damage");
                            e.setCancelled(true);
                        } else if (modDamage) {
                            MythicLogger.debug(DebugLevel.MECHANIC, "OnDamaged aura modifying damage");
                            calculateDamage(meta, entity, e);
                        } else {
                            MythicLogger.debug(DebugLevel.MECHANIC, "OnDamaged aura executed");
                        }
                    }
                }));

        // When Hit By Non-Entity
        tracker.registerAuraComponent(Events.subscribe(EntityDamageEvent.class)
                .filter(e -> !e.isCancelled())
                .filter(e -> e.getDamage() != 0)
                .filter(this::matchesDamageType)
                .filter(e -> matchesEntity(entity, e.getEntity().getUniqueId()))
                .handler(e -> {
                    SkillMetadata meta = tracker.getSkillMetadata().deepClone();
                    // The damaged entity becomes the target because this event carries no
                    // attacking entity.
                    meta.setEntityTarget(BukkitAdapter.adapt(e.getEntity()));

                    BukkitTriggerMetadata.apply(meta, e);

                    MythicLogger.debug(DebugLevel.MECHANIC, "OnDamaged aura (nonEntity) listener called for {0}", entity.getUniqueId());
                    // Trigger conditions see the damaged entity as target; the first failure ends
                    // the handler before the skill runs or a charge is spent.
                    if (triggerConditions != null) {
                        for (SkillCondition condition : triggerConditions) {
                            if (!condition.evaluateCaster(meta)) {
                                MythicLogger.debug(DebugLevel.MECHANIC, "Condition {0} failed", condition);
                                return;
                            }
                        }
                    }

                    // The untargeted skill call relies on the entity target set above.
                    if (tracker.executeAuraSkill(onDamagedSkill, meta)) {
                        tracker.consumeCharge();
                        if (cancelDamage) {
                            MythicLogger.debug(DebugLevel.MECHANIC, "OnDamaged aura cancelling damage");
                            e.setCancelled(true);
                        } else if (modDamage) {
                            MythicLogger.debug(DebugLevel.MECHANIC, "OnDamaged aura modifying damage");
                            calculateDamage(meta, entity, e);
                        } else {
                            MythicLogger.debug(DebugLevel.MECHANIC, "OnDamaged aura executed");
                        }
                    }
                }));

        // When Hit By Block
        tracker.registerAuraComponent(Events.subscribe(EntityDamageByBlockEvent.class, EventPriority.HIGH)
                .filter(e -> !e.isCancelled())
                .filter(e -> e.getDamage() != 0)
                .filter(this::matchesDamageType)
                .filter(e -> matchesEntity(entity, e.getEntity().getUniqueId()))
                .handler(e -> {
                    SkillMetadata meta = tracker.getSkillMetadata().deepClone();

                    // As in the non-entity handler, the damaged entity is the target because a
                    // block has no entity form.
                    meta.setEntityTarget(BukkitAdapter.adapt(e.getEntity()));
                    BukkitTriggerMetadata.apply(meta, e);

                    MythicLogger.debug(DebugLevel.MECHANIC, "OnDamaged aura (nonEntity) listener called for {0}", entity.getUniqueId());
                    // The same early return applies: a failed condition leaves the damage as is
                    // and keeps the charge.
                    if (triggerConditions != null) {
                        for (SkillCondition condition : triggerConditions) {
                            if (!condition.evaluateCaster(meta)) {
                                MythicLogger.debug(DebugLevel.MECHANIC, "Condition {0} failed", condition);
                                return;
                            }
                        }
                    }

                    // Charge consumption and the cancel-before-modify order match the other two
                    // damage handlers.
                    if (tracker.executeAuraSkill(onDamagedSkill, meta)) {
                        tracker.consumeCharge();
                        if (cancelDamage) {
                            MythicLogger.debug(DebugLevel.MECHANIC, "OnDamaged aura cancelling damage");
                            e.setCancelled(true);
                        } else if (modDamage) {
                            MythicLogger.debug(DebugLevel.MECHANIC, "OnDamaged aura modifying damage");
                            calculateDamage(meta, entity, e);
                        } else {
                            MythicLogger.debug(DebugLevel.MECHANIC, "OnDamaged aura executed");
                        }
                    }
                }));


    }

    /**
     * Damage tagged with skill-damage metadata on the damaged entity gets its DamageMetadata
     * rewritten as well as the event; any other damage only has the event amount changed.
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

    private void modVanillaDamage(SkillMetadata meta, AbstractEntity entity, EntityDamageEvent event) {
        // modify the event directly
        double damage = event.getDamage();
        String damageType = event.getCause().toString();
        double mod;
        if (damageModifiers.isPresent()) {
            // Parse the configured damage modifiers
            Map<String, Double> modifiers = Maps.newHashMap();
            // Each comma-separated entry is 'TYPE value', e.g. 'FIRE 0.5, FALL 2' gives FIRE→0.5
            // and FALL→2. An entry with no value hits the array-index catch and is skipped after
            // logging; a non-number value is logged with a stack trace.
            for (String dm : this.damageModifiers.get(meta, entity).split(",")) {
                try {
                    String[] split = dm.trim().split("\\s+");
                    String type = split[0];
                    modifiers.put(type, Double.valueOf(split[1]));
                } catch (ArrayIndexOutOfBoundsException ex) {
                    MythicLogger.errorMechanicConfig(mechanic, mechanic.getConfig(),
                            "Invalid syntax for DamageModifier");
                } catch (Exception ex) {
                    MythicLogger.errorMechanicConfig(mechanic, mechanic.getConfig(),
                            "Invalid syntax for DamageModifier");
                    ex.printStackTrace();
                }
            }
            // See if we need to change how much damage is done
            mod = modifiers.getOrDefault(damageType.toUpperCase(), 1.0);
        } else {
            mod = 1;
        }
        MythicLogger.debug(DebugLevel.MECHANIC, "OnDamaged aura: damageMod {0} has multiplier {1}", damageType, mod);
        // The result is (base damage - sub) * multiplier * per-cause mod. Example: 10 base
        // damage, sub 2, multiplier 1.5 and "FALL 0.5" on a fall give (10 - 2) * 1.5 * 0.5 = 6.
        event.setDamage((damage - this.damageSub.get(meta, entity)) * damageMult.get(meta, entity) * mod);
    }

    /**
     * Splits the result into a pre-multiplier amount stored on the skill damage and a fully
     * multiplied amount written to the event, and merges every parsed modifier into the skill
     * damage's bonus maps.
     */
    private void modSkillDamage(SkillMetadata meta, AbstractEntity entity, EntityDamageEvent event, DamageMetadata data) {
        // modify the Skill Damage
        double baseDamage = event.getDamage();
        String baseDamageType = event.getCause().toString();
        double mod;
        if (damageModifiers.isPresent()) {
            // Apply Damage Mods to Skill Damage
            Map<String, Double> modifiers = Maps.newHashMap();
            for (String dm : damageModifiers.get(meta, entity).split(",")) {
                try {
                    // DamageMod also accepts an optional third word for the modifier type. Its
                    // parse errors are IllegalArgumentExceptions, which land in the general catch.
                    DamageMod modifier = new DamageMod(dm);
                    modifiers.put(modifier.getType(), modifier.getValue());

                    // Besides feeding the per-cause lookup, every entry is merged into the skill
                    // damage's bonus maps under the entry's type.
                    modifier.applySkill(data);
                } catch (ArrayIndexOutOfBoundsException ex) {
                    MythicLogger.errorMechanicConfig(mechanic, mechanic.getConfig(),
                            "Invalid syntax for DamageModifier");
                } catch (Exception ex) {
                    MythicLogger.errorMechanicConfig(mechanic, mechanic.getConfig(),
                            "Invalid syntax for DamageModifier");
                    ex.printStackTrace();
                }
            }
            // See if we need to change how much damage is done
            mod = modifiers.getOrDefault(baseDamageType.toUpperCase(), 1.0);
        } else {
            mod = 1;
        }
        double damageSubtract = this.damageSub.get(meta, entity);
        double damageMultiplier = damageMult.get(meta, entity);

        // Example: base 10, sub 2, cause mod 0.5 and multiplier 1.5 give a base amount of (10 - 2)
        // * 0.5 = 4 and event damage of 4 * 1.5 = 6.
        double damageBaseAmount = (baseDamage - damageSubtract) * mod;
        double damageMultiplied = damageBaseAmount * damageMultiplier;

        // set base damage and multiplier to raw amount
        data.setAmount(damageBaseAmount);
        // The multiplier is folded into the existing one rather than replacing it, so a stored 2.0
        // with multiplier 1.5 becomes 3.0, while the amount keeps the pre-multiplier value.
        data.setMultiplier(data.getMultiplier() * damageMultiplier);
        // set the damage on the event
        event.setDamage(damageMultiplied);

        MythicLogger.debug(DebugLevel.MECHANIC, "OnDamaged aura: damageMod modified damage to {0} with base {1} multiplier {2} mod {3} sub {4}", damageMultiplied, damageBaseAmount, damageMultiplier, mod, damageSubtract);
    }

    /**
     * Accepts every cause when no filter is set, the holder is gone or the placeholder resolves to
     * null or empty.
     */
    private boolean matchesDamageType(EntityDamageEvent event){
        if (modDamageType == null) return true;

        AbstractEntity target = tracker.getEntity().orElse(null);
        if (target == null) return true;

        // The placeholder resolves against the tracker's live metadata, because this runs as an
        // event filter before the handler makes its copy.
        String required = modDamageType.get(tracker.getSkillMetadata(), target);
        if (required == null || required.isEmpty()) return true;

        // Comparison is case-insensitive after trimming, so 'fall ' matches the FALL cause.
        return event.getCause().name().equalsIgnoreCase(required.trim());
    }

    /**
     * Accepts the holder's own UUID or, when ModelEngine support is available, the UUID of a
     * sub-hitbox bound to the holder; without that support, any other UUID fails.
     */
    private boolean matchesEntity(AbstractEntity entity, UUID candidateId){
        // Check for normal attacks
        if (candidateId.equals(entity.getUniqueId())) return true;

        // Check for ModelEngine
        Optional<AbstractModelEngineSupport> maybeSupport = mechanic.getPlugin().getCompatibility().getModelEngine();
        if (maybeSupport.isPresent()) {
            AbstractModelEngineSupport megSupport = maybeSupport.get();
            // check if the "aura-tracker's subhitbox is this UUID"
            return megSupport.isBoundToSubHitbox(candidateId, entity.getUniqueId());
        }

        return false;
    }

    // for internal use
    @Data
    private static class DamageMod {
        private String type;
        private double value;

        /**
         * Used when the entry has only two words.
         */
        private StatModifierType modifierType = StatModifierType.ADDITIVE_MULTIPLIER;

        /**
         * Example: 'FIRE 0.5 compound_multiplier' gives type FIRE, value 0.5 and
         * COMPOUND_MULTIPLIER, while 'FIRE' alone throws for having fewer than two words.
         */
        public DamageMod(String mod) {
            String[] parts = mod.trim().split("\\s+");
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
         * ADDITIVE changes the flat bonus damage; the other three types change the bonus damage
         * modifier under the same type key.
         */
        public void applySkill(DamageMetadata damageMetadata) {
            switch (this.modifierType) {
                case ADDITIVE:
                    // ADDITIVE on an existing bonus adds and floors at zero: 5 with value 2
                    // becomes 7, and 1 with value -2 becomes 0. An absent bonus is set to the value
                    // itself.
                    damageMetadata.getBonusDamage().compute(type, (k, v) -> {
                        if (v == null) return value;
                        v += value;
                        return v < 0 ? 0 : v;
                    });
                    break;
                case ADDITIVE_MULTIPLIER:
                    // Additive multipliers sum, e.g. an existing 0.2 plus 0.3 gives 0.5; an absent
                    // entry starts at the value.
                    damageMetadata.getBonusDamageModifiers().compute(type,
                            (k, v) -> v == null ? value : v + value
                    );
                    break;
                case COMPOUND_MULTIPLIER:
                    // Compound multipliers multiply, e.g. an existing 1.5 with 2 gives 3.0.
                    damageMetadata.getBonusDamageModifiers().compute(type, (k, v) -> v == null ? value : v * value);
                    break;
                case SETTER:
                    // SETTER discards any earlier value for the key.
                    damageMetadata.getBonusDamageModifiers().compute(type, (k, v) -> value);
                    break;
            }
        }
    }

    /**
     * Registered under 'ondamaged' with the alias 'ondamage'. It holds the parsed options and
     * hands the same shared values to every component it creates.
     */
    @MythicAuraComponent(name = "ondamaged", aliases = {"ondamage"}, description = "Triggers a skill when the aura holder takes damage")
    public static class Factory implements AuraComponentFactory {

        private final AuraMechanic mechanic;
        private final String onDamagedSkillName;
        // Empty until the second pass resolves the named skill, and stays empty when no skill name
        // is configured.
        private Optional<Skill> onDamagedSkill = Optional.empty();
        private final boolean cancelDamage;
        private final boolean modDamage;
        private final boolean deflect;
        private final PlaceholderString modDamageType;
        private final PlaceholderDouble damageSub;
        private final PlaceholderDouble damageMult;
        private final PlaceholderString damageModifiers;
        private final String deflectConditionsString;
        // Null until the second pass, and stays null when no deflect conditions are configured.
        private List<SkillCondition> deflectConditions;
        private final List<SkillCondition> triggerConditions;

        public Factory(AuraMechanic mechanic, MythicLineConfig mlc) {
            this.mechanic = mechanic;

            this.onDamagedSkillName = mlc.getString(new String[]{"ondamagedskill", "ondamaged", "od", "onhitskill", "onhit", "oh"});
            // A null default leaves matchesDamageType accepting every cause.
            this.modDamageType = mlc.getPlaceholderString(new String[]{"modDamageType", "damagetype"}, null);
            this.cancelDamage = mlc.getBoolean(new String[]{"cancelevent", "ce", "canceldamage"}, false);
            String damageSubRaw = mlc.getString(new String[]{"damagesub", "sub", "s"}, null);
            String damageMultRaw = mlc.getString(new String[]{"damagemultiplier", "multiplier", "m"}, null);
            this.deflect = mlc.getBoolean(new String[]{"deflectProjectiles", "deflect", "reflect"}, false);

            // An unset subtract and multiplier default to 0 and 1, which leave the damage
            // unchanged.
            this.damageSub = damageSubRaw == null ? PlaceholderDouble.of("0") : PlaceholderDouble.of(damageSubRaw);
            this.damageMult = damageMultRaw == null ? PlaceholderDouble.of("1") : PlaceholderDouble.of(damageMultRaw);
            this.damageModifiers = mlc.getPlaceholderString(new String[]{"damagemodifiers", "damagemods", "damagemod"}, "");

            // Damage is rewritten only when at least one of the three options was set explicitly;
            // the defaults alone don't enable it.
            this.modDamage = damageSubRaw != null || damageMultRaw != null || this.damageModifiers.isPresent();

            this.deflectConditionsString = mlc.getString(new String[]{"deflectconditions", "dconditions"}, null);

            // The mechanic's own conditions double as trigger conditions for the block and
            // non-entity handlers.
            this.triggerConditions = mechanic.getConditions();

            // Skill and condition lookups are deferred to the manager's queued second pass rather
            // than done in the constructor.
            mechanic.getManager().queueSecondPass(() -> {
               if (this.onDamagedSkillName != null) {
                   this.onDamagedSkill = mechanic.getManager().getSkill(mechanic.getFile(), mechanic, this.onDamagedSkillName);
               }
                if (this.deflectConditionsString != null) {
                    this.deflectConditions = mechanic.getManager().getConditions(this.deflectConditionsString);
                }
            });

        }
        @Override
        public AuraComponent create(Aura.AuraTracker tracker) {
            // Passes the fields as they are at call time, so a component created before the second
            // pass ran would carry an empty skill and null deflect conditions.
            return new OnDamagedAuraComponent(mechanic, tracker, onDamagedSkill, cancelDamage, modDamage, deflect, modDamageType, damageSub, damageMult, damageModifiers, deflectConditions, triggerConditions);
        }
    }

}
