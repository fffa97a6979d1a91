/*
 * Hooks three damage events at HIGHEST priority and turns each uncancelled hit on a living entity
 * into skill triggers, stat processing and a rewritten damage value. onCombatTrigger handles
 * entity-on-entity hits: it resolves the attacking entity (the shooter for projectiles) and looks
 * up casters for both sides. It then applies mob rules such as factions, attack range, immunity
 * tables, threat and damage modifiers, and runs stats before and after the trigger mechanics.
 * Finally it writes the metadata's final damage back to the event, or heals the victim when that
 * damage is negative. The two onDamagedTrigger overloads do the same for the victim alone when
 * damage comes from a block or from any other cause, and bee stinger resets are batched in a
 * shared map and flushed one tick later on the main thread.
 */
package io.lumine.mythic.bukkit.listeners.triggers;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillTrigger;
import io.lumine.mythic.api.skills.damage.DamageMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.entities.BukkitBee;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.plugin.PluginModule;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.logging.MythicLogger.DebugLevel;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.EventExecutor;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythic.core.skills.TriggeredSkill;
import io.lumine.mythic.core.skills.stats.StatRegistry;
import io.lumine.mythic.core.skills.triggers.meta.DamagedMetadata;
import io.lumine.mythic.core.skills.triggers.meta.EntityAttackMetadata;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Bee;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Trident;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByBlockEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.projectiles.ProjectileSource;

/**
 * Module whose lifecycle drives listener registration in load and clears the bee reset batch in
 * unload; the map and flag below are the only state kept between events.
 */
public class DamageTriggerListeners extends PluginModule<MythicBukkit> {
    /**
     * Bees waiting to have their stung state cleared, keyed by UUID so the same bee hit several
     * times in one tick is stored once.
     */
    private final Map<UUID, Bee> pendingBeeResets = new HashMap<>();
    /**
     * True while a flush task is scheduled, so a burst of stings within one tick schedules a
     * single task instead of one per bee.
     */
    private boolean beeResetQueued;

    public DamageTriggerListeners(MythicBukkit plugin) {
        super(plugin);
    }

    /**
     * Each subscription drops events already cancelled by lower priorities and is bound to this
     * module so it ends with the module; handleSubclasses lets subclasses of the entity-on-entity
     * event reach onCombatTrigger, which filters the zero-damage ones itself.
     */
    @Override
    public void load(MythicBukkit plugin) {
        // Attack trigger
        Events.subscribe(EntityDamageByEntityEvent.class,EventPriority.HIGHEST).handleSubclasses()
                .filter(e -> !e.isCancelled())
                .handler(this::onCombatTrigger)
                .bindWith(this);

        // Damaged Trigger
        Events.subscribe(EntityDamageByBlockEvent.class,EventPriority.HIGHEST)
                .filter(e -> !e.isCancelled())
                .handler(this::onDamagedTrigger)
                .bindWith(this);

        Events.subscribe(EntityDamageEvent.class,EventPriority.HIGHEST)
                .filter(e -> !e.isCancelled())
                .handler(this::onDamagedTrigger)
                .bindWith(this);
    }

    @Override
    public void unload() {
        // A flush task that was already scheduled still runs after this, finds the map empty and
        // only resets the flag.
        pendingBeeResets.clear();
        beeResetQueued = false;
    }

    /**
     * Adds the bee to the batch and schedules flushBeeResets one tick later only if none is
     * pending; for example three stings in the same tick from two bees give two map entries and
     * one scheduled task.
     */
    private void queueBeeReset(Bee bee) {
        pendingBeeResets.put(bee.getUniqueId(), bee);
        if (!beeResetQueued) {
            beeResetQueued = true;
            Schedulers.sync().runLater(this::flushBeeResets, 1L);
        }
    }

    /**
     * Runs on the synchronous scheduler one tick after the sting and clears the stung state of
     * every valid, living bee collected since the last flush.
     */
    private void flushBeeResets() {
        if (pendingBeeResets.isEmpty()) {
            beeResetQueued = false;
            return;
        }
        // The batch is copied and cleared, and the flag reset, before iterating, so a sting queued
        // during the loop starts a fresh batch and task instead of being lost or changing the map
        // mid-iteration.
        Map<UUID, Bee> resets = new HashMap<>(pendingBeeResets);
        pendingBeeResets.clear();
        beeResetQueued = false;
        for (Bee bee : resets.values()) {
            // A bee may have died or unloaded during the tick delay; such entries are skipped
            // rather than touched.
            if (bee == null || !bee.isValid() || bee.isDead()) continue;
            bee.setHasStung(false);
        }
    }

    /**
     * Shared accessor used by both onDamagedTrigger overloads to reach the skill event executor.
     */
    protected EventExecutor eventBus() {
        return this.getPlugin().getSkillManager().getEventBus();
    }

    /**
     * Entity-on-entity damage pipeline; returning early without cancelling leaves the event's
     * damage as vanilla computed it, while every path that rejects the hit calls setCancelled
     * first.
     */
    public void onCombatTrigger(EntityDamageByEntityEvent event) {
        MythicBukkit mythic = this.getPlugin();
        SkillExecutor skillManager = mythic.getSkillManager();
        EventExecutor eventBus = skillManager.getEventBus();

        // Entities
        Entity bukkitDamager = event.getDamager();
        Entity bukkitDamaged = event.getEntity();

        AbstractEntity damager = null;

        // The victim must be a LivingEntity, and subclasses of the event that carry no damage
        // (getDamage of 0 or below while the class is not exactly EntityDamageByEntityEvent) are
        // ignored; the plain event class passes even with zero damage.
        MythicLogger.debug(DebugLevel.EVENT, "EntityDamageByEntityEvent[eventName={0}] fired for {1}", event.getEventName(), event.getFinalDamage());

        // Require LivingEntity
        if (!(bukkitDamaged instanceof LivingEntity)) return;

        // Ensure the EDBE event is not a subclass (no damage)
        if (event.getDamage() <= 0 && event.getClass() != EntityDamageByEntityEvent.class) {
            MythicLogger.debug(DebugLevel.EVENT, "Is ZeroDamage subclass, skipping");
            return;
        }

        // Determine the attack trigger
        SkillTrigger attackTrigger = SkillTriggers.ATTACK;
        // The trigger defaults to ATTACK for direct hits; projectiles switch it to TRIDENT_HIT for
        // tridents and BOW_HIT for every other projectile type, and credit the shooter as damager
        // only if it is a LivingEntity.
        if (bukkitDamager instanceof LivingEntity) {
            damager = BukkitAdapter.adapt(bukkitDamager);

        } else if (bukkitDamager instanceof Projectile projectile) {
            ProjectileSource projectileSource = projectile.getShooter();

            attackTrigger = projectile instanceof Trident ? SkillTriggers.TRIDENT_HIT : SkillTriggers.BOW_HIT;

            // A projectile with a non-living shooter, such as a block source, leaves damager null,
            // so only the victim's side can trigger.
            if (projectileSource instanceof LivingEntity)
                damager = BukkitAdapter.adapt((Entity) projectileSource);
        }

        AbstractEntity damaged = BukkitAdapter.adapt(bukkitDamaged);

        // Get Casters
        SkillCaster damagedCaster = skillManager.getCasterNullable(damaged);
        // getCasterNullable returns null for entities with no caster, so either side may be
        // absent; the method continues as long as one side has a caster.
        SkillCaster damagerCaster = (damager == null ? null : skillManager.getCasterNullable(damager));

        // Neither side has a caster
        if (damagedCaster == null && damagerCaster == null) return;

        // Stats
        StatRegistry damagedStatRegistry = (damagedCaster == null ? null : damagedCaster.getStatRegistry());
        // Stat registries exist only for sides with a caster and decide below whether pre and post
        // stat processing run for that side.
        StatRegistry damagerStatRegistry = (damagerCaster == null ? null : damagerCaster.getStatRegistry());

        TriggeredSkill damagerTriggered, damagedTriggered;
        // Metadata stored under this key on the victim marks damage dealt by skills, projectiles
        // or other custom sources rather than a plain hit.
        Optional<Object> maybeData = damaged.getMetadata("skill-damage");

        EntityAttackMetadata triggerMetadata;

        if (maybeData.isPresent()) {
            DamageMetadata damageData = (DamageMetadata) maybeData.get();

            // Melee = Regular (The damage metadata version is for skills, projectiles, other custom things)
            boolean isMelee = damageData.getDamageCause() == DamageCause.ENTITY_ATTACK && damageData.getBoolean("melee");
            // Custom damage counts as a regular attack only when its cause is ENTITY_ATTACK and
            // its melee flag is set; otherwise the trigger becomes SKILL_HIT, overriding ATTACK,
            // BOW_HIT or TRIDENT_HIT chosen above.
            if (!isMelee) attackTrigger = SkillTriggers.SKILL_HIT;

            triggerMetadata = new EntityAttackMetadata(event, damageData, damager, damaged);

        } else {
            triggerMetadata = new EntityAttackMetadata(event, null, damager, damaged);
        }

        // Build Metadata (Origin = Location of Damaged)
        AbstractLocation damagedLocation = damaged.getLocation();
        // Both sides' skill metadata use the victim's position as origin, whoever casts.
        AbstractLocation origin = damagedLocation;

        MythicLogger.debug(DebugLevel.EVENT, "[+] Damage Trigger {0} received for {1} by {2}", attackTrigger.name(), triggerMetadata.getFinalDamage(), damaged.getName());

        // When set, the event is cancelled but skills still trigger; the stat and modifier blocks
        // are skipped and the method exits before writing damage.
        boolean preventVanillaDamage = false;

        if (damager != null) {
            if (damagerCaster instanceof ActiveMob) {
                ActiveMob damagerMob = (ActiveMob) damagerCaster;
                // Prevent Vanilla Damage trigger
                if (damagerMob.getType().getPreventVanillaDamage() && maybeData.isEmpty()) {
                    // Only plain hits are blocked for mobs with this option, because skill damage
                    // carries the skill-damage metadata and is let through.
                    preventVanillaDamage = true;
                    event.setCancelled(true);
                    MythicLogger.debug(DebugLevel.SKILL_CHECK, "[Cancel Damage] - PreventVanillaDamage");
                }

                // A mob striking its own owner is cancelled and returns before any skill triggers
                // on either side.
                if (damagerMob.getOwner().isPresent() && damagerMob.getOwner().get().equals(damaged.getUniqueId())) {
                    event.setCancelled(true);
                    MythicLogger.debug(DebugLevel.SKILL_CHECK, "[Cancel Damage] - Hit Owner");
                    return;
                }

                // When the damager is a creeper mob exploding and its configured damage is not -1,
                // that value replaces the metadata damage and the metadata is flagged as an
                // explosion.
                if (event.getDamager() instanceof Creeper && event.getCause() == DamageCause.ENTITY_EXPLOSION) {
                    MythicLogger.debug(DebugLevel.MECHANIC, "Setting Creeper Custom Damage");
                    if (damagerMob.getDamage() != -1) {
                        triggerMetadata.setDamage(damagerMob.getDamage());
                        triggerMetadata.putBoolean("explosion", true);
                    }
                }
                // Mobs configured to keep their stinger get the stung state cleared one tick after
                // the hit through queueBeeReset, since the check needs a Bukkit Bee as the direct
                // damager.
                if (damagerMob.getType().getMythicEntity() instanceof BukkitBee) {
                    BukkitBee bee = (BukkitBee) damagerMob.getType().getMythicEntity();
                    if (bee.isPreventStingerLoss() && bukkitDamager instanceof Bee) {
                        queueBeeReset((Bee) bukkitDamager);
                    }
                }
            }
        }
        // Build Skill Metadata
        SkillMetadata damagerSkillData = (damagerCaster == null ? null : eventBus.buildSkillMetadata(attackTrigger, triggerMetadata, damagerCaster, damaged, origin, true));
        // The damager's metadata uses the chosen attack trigger with the victim as target, while
        // the victim's uses DAMAGED with the damager as target, which is null for non-living
        // shooters.
        SkillMetadata damagedSkillData = (damagedCaster == null ? null : eventBus.buildSkillMetadata(SkillTriggers.DAMAGED, triggerMetadata, damagedCaster, damager, origin, true));


        // Mob defence rules, modifiers and pre-stat processing run only for hits not already
        // blocked by PreventVanillaDamage.
        if (!preventVanillaDamage) {
            // ActiveMob Damaged
            if (damagedCaster instanceof ActiveMob) {
                ActiveMob damagedMob = (ActiveMob) damagedCaster;

                // Don't damage if its using a damage skill & attacker == victim
                if (damager != null && damagerCaster instanceof ActiveMob) {
                    // A mob hitting itself while running a damage skill returns without
                    // cancelling, so vanilla damage stands but no skills trigger; two different
                    // mobs sharing a non-null faction have the hit cancelled.
                    ActiveMob damagerMob = (ActiveMob) damagerCaster;
                    if (damagedMob.getUniqueId().equals(damagerMob.getUniqueId())) {
                        if (damagedMob.isUsingDamageSkill()) {
                            MythicLogger.debug(DebugLevel.SKILL_CHECK, "[Cancel Damage] - Mob Hit Self");
                            return;
                        }
                    } else if (damagedMob.getFaction() != null && damagerMob.getFaction() != null && damagedMob.getFaction().equals(damagerMob.getFaction())) {
                        event.setCancelled(true);
                        MythicLogger.debug(DebugLevel.SKILL_CHECK, "[Cancel Damage] - Same Faction");
                        return;
                    }
                }

                // Cancel if the damager is out of attackable range
                int maxAttackableRange = damagedMob.getType().getMaxAttackableRange();
                // A positive MaxAttackableRange limits how far the damager may be, 0 makes the mob
                // unattackable, and a negative value applies no limit; with no damager only the 0
                // case applies.
                if (maxAttackableRange > 0 && damager != null) {
                    // A damager in another world is always out of range, since distances across
                    // worlds cannot be compared.
                    if (!damaged.getWorld().equals(damager.getWorld())) {
                        MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "Damager is out of MaxCombatRange: different world, cancelling damage.");
                        event.setCancelled(true);
                        return;

                    } else {
                        AbstractLocation damagerLocation = damager.getLocation();
                        // Squared distances avoid a square root, and multiplying in double avoids
                        // int overflow; for a range of 10 the limit is 100, so a damager 12 blocks
                        // away (144) is cancelled.
                        double maxAttackableRangeSquared = (double) maxAttackableRange * maxAttackableRange;
                        if (damagedLocation.distanceSquared(damagerLocation) > maxAttackableRangeSquared) {
                            MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK,
                                    "Damager is out of MaxCombatRange, cancelling damage.");
                            event.setCancelled(true);
                            return;
                        }
                    }
                } else if (maxAttackableRange == 0) {
                    MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "MythicMob is not attackable, cancelling damage.");
                    event.setCancelled(true);
                    return;
                }

                // Check Immunity Table
                if (damagedMob.hasImmunityTable()) {
                    // Immunity cooldowns are tracked per damager; the cooldown is only started by
                    // hits whose final damage is above zero, and no-damage ticks are queued to 0
                    // so the table instead of vanilla invulnerability decides later hits.
                    if (damagedMob.getImmunityTable().onCooldown(damager)) {
                        MythicLogger.debug(DebugLevel.SKILL_CHECK, "[Cancel Damage] - Immunity Table on Cooldown");
                        event.setCancelled(true);
                        return;
                    } else {
                        if (event.getFinalDamage() > 0) damagedMob.getImmunityTable().setCooldown(damager);
                        damagedMob.queueNoDamageTicks(0);
                    }
                }

                // Show Name when Damaged
                if (damagedMob.getType().getShowNameOnDamaged()) bukkitDamaged.setCustomNameVisible(true);

                // Threat Table!
                if (damagedMob.getType().usesThreatTable() && damager != null && !damagedMob.getEntity().getUniqueId().equals(damager.getUniqueId())) {
                    // Threat is added from the event's raw damage before any modifiers below, and
                    // never when the mob is its own damager.
                    if (damagedMob.getType().getThreatTableUseDamageTaken()) {
                        damagedMob.getThreatTable().threatGain(damager, event.getDamage());
                    }
                }

                // Damage modifier
                if (damagedMob.getType().getDamageModifiers() != null) {
                    // Damage modifiers are looked up by key with 1.0 as default; the cause's
                    // modifier multiplies the metadata's existing damage modifier, and each tag
                    // multiplies it again.
                    Map<String, Double> damageModifiers = damagedMob.getType().getDamageModifiers();

                    // Primary
                    String damageType = triggerMetadata.getDamageCause().toUpperCase();
                    double mod = damageModifiers.getOrDefault(damageType, 1.0);
                    // For example an existing modifier of 1.0, a cause modifier of 0.5 and a tag
                    // modifier of 2.0 give 1.0 × 0.5 × 2.0 = 1.0.
                    double damageModifier = triggerMetadata.getDamageModifier() * mod;

                    MythicLogger.debug(DebugLevel.SKILL_CHECK, "DamageModifierStat for type {0} is {1}, setting damage modifier to {2}", damageType, mod, damageModifier);

                    // Bonus
                    if (triggerMetadata.getBonusDamage() != null) {
                        // Bonus damage entries are scaled in place by the modifier matching their
                        // own key rather than the shared damage modifier.
                        for (Map.Entry<String, Double> entry : triggerMetadata.getBonusDamage().entrySet()) {
                            double modb = damageModifiers.getOrDefault(entry.getKey(), 1.0);
                            entry.setValue(entry.getValue() * modb);
                        }
                    }

                    // Tags
                    if (triggerMetadata.getTags() != null) {
                        for (String string : triggerMetadata.getTags()) {
                            double modb = damageModifiers.getOrDefault(string, 1.0);
                            damageModifier *= modb;
                            MythicLogger.debug(DebugLevel.SKILL_CHECK, "DamageModifier for tag {0} is {1}, setting damage modifier to {2}", string, modb, damageModifier);
                        }
                    }

                    triggerMetadata.setDamageModifier(damageModifier);
                }
                // Entity modifiers are keyed by the direct damager's entity type, so a projectile
                // hit is looked up under the projectile's type, not the shooter's; for example a
                // modifier of 0.5 turns 8 damage into 4.
                if(damagedMob.getType().getEntityDamageModifiers() != null){
                    double damage,mod;
                    String damagerEntityType;
                    Map<String,Double> entityDamageModifiers = damagedMob.getType().getEntityDamageModifiers();
                    damagerEntityType = bukkitDamager.getType().toString();
                    damage = triggerMetadata.getDamage();
                    mod = entityDamageModifiers.getOrDefault(damagerEntityType,1.0);
                    if(mod != 1.0)
                        damage = damage*mod;
                    triggerMetadata.setDamage(damage);
                }
            }

            // Pre-stat processing runs for the damager before the victim, and only after the mob
            // modifiers above have adjusted the metadata.
            if (damagerStatRegistry != null)
                eventBus.processStatsPre(damagerSkillData, triggerMetadata, damagerStatRegistry);
            if (damagedStatRegistry != null)
                eventBus.processStatsPre(damagedSkillData, triggerMetadata, damagedStatRegistry);
            // Ignore ArmorStands
            if (damaged.getBukkitEntity() instanceof ArmorStand) {
                // Armor stands stop here, after stats were applied but before any skill triggers
                // or final damage are written.
                MythicLogger.debug(DebugLevel.SKILL_CHECK, "Damaged ArmorStand - Returning");
                return;
            }
        }

        // Trigger skills on Damager
        if (damager != null && damagerCaster != null && (!damagerCaster.isUsingDamageSkill() || triggerMetadata.getBoolean("trigger_skills"))) {
            // Damager skills are skipped while the damager is already running a damage skill
            // unless the metadata sets trigger_skills; a cancellation here cancels the event but
            // still lets the victim's skills run.
            damagerTriggered = eventBus.processTriggerMechanics(damagerSkillData, triggerMetadata);
            if (damagerTriggered.getCancelled()) {
                MythicLogger.debug(DebugLevel.SKILL_CHECK, "[Cancel Damage] - Cancelled by mechanics");
                event.setCancelled(true);
            }
        }

        // Trigger skills on Damaged
        if (damagedCaster != null) {
            // A cancellation by the victim's skills returns at once, so post-stat processing and
            // the final damage write are skipped.
            damagedTriggered = eventBus.processTriggerMechanics(damagedSkillData, triggerMetadata);
            if (damagedTriggered.getCancelled()) {
                MythicLogger.debug(DebugLevel.SKILL_CHECK, "[Cancel Damage] - Cancelled by Damaged's Skills");
                event.setCancelled(true);
                return;
            }
        }

        // Post-stat processing runs after both sides' mechanics so it sees any damage changes
        // those mechanics made.
        if (!preventVanillaDamage) {
            // Apply Final Modifiers after stats applied:
            if (damagerStatRegistry != null)
                eventBus.processStatsPost(damagerSkillData, triggerMetadata, damagerStatRegistry);
            if (damagedStatRegistry != null)
                eventBus.processStatsPost(damagedSkillData, triggerMetadata, damagedStatRegistry);
        }

        // If Prevent Vanilla Damage, Exit
        if (preventVanillaDamage) {
            MythicLogger.debug(DebugLevel.SKILL_CHECK, "[Cancel Damage] - Vanilla Damage Prevented");
            return;
        }

        // The metadata's final damage, after stats, mechanics and modifiers, decides the outcome:
        // positive replaces the event damage, zero depends on configuration, negative heals.
        double damage = triggerMetadata.getFinalDamage();

        // Set Final Damage
        if (damage > 0) {
            event.setDamage(damage);
            MythicLogger.debug(DebugLevel.SKILL_CHECK, "[Final Damage] is {0}", damage);
            // Only hits that actually deal damage queue the damaged signal on a mob victim.
            if (damagedCaster instanceof ActiveMob) {
                ((ActiveMob) damagedCaster).queueDamagedSignal();
            }
        } else if (damage == 0) {
            // Zero damage is cancelled only if the configuration asks for it; either way the event
            // damage is set to 0.
            if (this.getPlugin().getConfiguration().isCancelDamageIfZero()) {
                MythicLogger.debug(DebugLevel.SKILL_CHECK, "[Cancel Damage] - Zero Damage and configured to cancel");
                event.setCancelled(true);
                event.setDamage(0);
            } else {
                MythicLogger.debug(DebugLevel.SKILL_CHECK, "[Final Damage] is Zero");
                event.setDamage(0);
            }
        } else if (damage < 0) {
            // Remove default-damage & heal
            MythicLogger.debug(DebugLevel.SKILL_CHECK, "[Cancel Damage] - Less Than Zero, Healing");
            // Negative damage cancels the hit and heals by its magnitude, capped at max health;
            // with health 15 and max 20, damage -8 gives 23 and is clamped to 20, while -3 gives
            // 18.
            event.setDamage(0.0);
            event.setCancelled(true);

            if (damaged.getHealth() - damage > damaged.getMaxHealth()) {
                damaged.setHealth(damaged.getMaxHealth());
            } else {
                damaged.setHealth(damaged.getHealth() - damage);
            }
        }

        // Done
        MythicLogger.debug(DebugLevel.SKILL_CHECK, "---------- [END] ----------");
    }

    /**
     * Victim-only pipeline for block damage; there is no damager, so skill metadata targets null
     * and the immunity table uses a null key shared by all non-entity sources.
     */
    public void onDamagedTrigger(EntityDamageByBlockEvent event) {
        MythicBukkit mythic = this.getPlugin();
        EventExecutor eventBus = this.eventBus();
        MythicLogger.debug(DebugLevel.EVENT, "EntityDamageByBlockEvent fired for {0}", event.getFinalDamage());

        if (!(event.getEntity() instanceof LivingEntity)) return;
        // Entities the mob manager marks as ignored, and victims without a caster, are left
        // untouched.
        if (mythic.getMobManager().isIgnoredEntity(event.getEntity().getUniqueId())) return;

        AbstractEntity damaged = BukkitAdapter.adapt(event.getEntity());
        SkillCaster damagedCaster = mythic.getSkillManager().getCasterNullable(damaged);
        if (damagedCaster == null) return;

        StatRegistry damagedStatRegistry = damagedCaster.getStatRegistry();

        DamagedMetadata triggerMetadata = new DamagedMetadata(event, damaged);

        AbstractLocation origin = damaged.getLocation();
        SkillMetadata damagedSkillData = eventBus.buildSkillMetadata(SkillTriggers.DAMAGED, triggerMetadata, damagedCaster, null, origin, true);
        if (damagedCaster instanceof ActiveMob) {
            ActiveMob damagedMob = (ActiveMob) damagedCaster;
            MythicLogger.debug(DebugLevel.EVENT, "MythicMob " + damagedMob.getType().getInternalName() + " took damage!");

            // Invincible mobs cancel block damage before any immunity, stats or skills are
            // processed.
            if (damagedMob.getType().getIsInvincible()) {
                MythicLogger.debug(DebugLevel.MECHANIC, "MythicMob is Invincible, canceling damage.");
                event.setCancelled(true);
                return;
            }

            // Check Immunity Table
            if (damagedMob.hasImmunityTable()) {
                // A running null-key cooldown blocks the hit; otherwise this hit starts it, even
                // when the damage later resolves to zero.
                if (damagedMob.getImmunityTable().onCooldown(null)) {
                    event.setCancelled(true);
                    MythicLogger.debug(DebugLevel.MECHANIC, "MythicMob is currently immune to damage from non-player sources!");
                    return;
                } else {
                    damagedMob.getImmunityTable().setCooldown(null);
                    MythicLogger.debug(DebugLevel.MECHANIC, "Setting MythicMob immune to damage from non-player sources!");
                }
            }

            if (damagedMob.getType().getDamageModifiers() != null) {
                // Modifiers are looked up by the cause's enum name; a modifier of 1.0, or no
                // entry, leaves the metadata damage unchanged.
                String damageType = event.getCause().name();
                double mod = damagedMob.getType().getDamageModifiers().getOrDefault(damageType, 1.0);
                if (mod != 1.0) {
                    double newdamage = triggerMetadata.getDamage() * mod;
                    MythicLogger.debug(DebugLevel.SKILL_CHECK, "DamageModifierStat for type {0} is {1}, setting damage to {2}", damagedMob.getMobType(), mod, newdamage);
                    triggerMetadata.setDamage(newdamage);
                }
            }

            // Default to 0 ticks
            if (damagedMob.hasImmunityTable()) {
                // With an immunity table no-damage ticks are queued to 0 so the table controls hit
                // spacing; otherwise the mob's current value is re-queued whenever it differs from
                // 20.
                damagedMob.queueNoDamageTicks(0);
            } else if (damagedMob.getNoDamageTicks() != 20) {
                damagedMob.queueNoDamageTicks(damagedMob.getNoDamageTicks());
            }
        }
        if (damagedStatRegistry != null)
            eventBus.processStatsPre(damagedSkillData, triggerMetadata, damagedStatRegistry);

        // Trigger skills on Damaged
        TriggeredSkill damagedTriggered = eventBus.processTriggerMechanics(damagedSkillData, triggerMetadata);
        // Skills on the victim run after pre-stats; a cancellation returns before post-stats and
        // the final damage write.
        if (damagedTriggered.getCancelled()) {
            MythicLogger.debug(DebugLevel.SKILL_CHECK, "[Cancel Damage] - Cancelled by Damaged's Skills");
            event.setCancelled(true);
            return;
        }

        if (damagedStatRegistry != null)
            eventBus.processStatsPost(damagedSkillData, triggerMetadata, damagedStatRegistry);

        // Set Final Damage
        double damage = triggerMetadata.getFinalDamage();
        // Positive damage replaces the event damage and signals a mob victim; zero cancels only
        // when configured to; negative cancels and heals by its magnitude, capped at max health.
        if (damage > 0) {
            event.setDamage(damage);
            if (damagedCaster instanceof ActiveMob) {
                ((ActiveMob) damagedCaster).queueDamagedSignal();
            }
        } else if (damage == 0) {
            if (mythic.getConfiguration().isCancelDamageIfZero()) {
                event.setDamage(0);
                event.setCancelled(true);
            }
        } else if (damage < 0) {
            // Remove default-damage & heal
            event.setDamage(0.0);
            event.setCancelled(true);

            if (damaged.getHealth() - damage > damaged.getMaxHealth()) {
                damaged.setHealth(damaged.getMaxHealth());

            } else {
                damaged.setHealth(damaged.getHealth() - damage);
            }
        }
    }

    /**
     * Victim-only pipeline for any other damage cause, following the same steps as the block
     * handler plus the dig-out-of-ground rule below.
     */
    public void onDamagedTrigger(EntityDamageEvent event) {
        MythicBukkit mythic = this.getPlugin();
        EventExecutor eventBus = this.eventBus();
        MythicLogger.debug(DebugLevel.EVENT, "EntityDamageEvent fired for {0}", event.getFinalDamage());

        if (!(event.getEntity() instanceof LivingEntity)) return;
        // Ignored entities and victims without a caster are skipped before any metadata is built.
        if (mythic.getMobManager().isIgnoredEntity(event.getEntity().getUniqueId())) return;

        AbstractEntity damaged = BukkitAdapter.adapt(event.getEntity());
        SkillCaster damagedCaster = mythic.getSkillManager().getCasterNullable(damaged);
        if (damagedCaster == null) return;

        StatRegistry damagedStatRegistry = damagedCaster.getStatRegistry();

        DamagedMetadata triggerMetadata = new DamagedMetadata(event, damaged);

        AbstractLocation origin = damaged.getLocation();
        SkillMetadata damagedSkillData = eventBus.buildSkillMetadata(SkillTriggers.DAMAGED, triggerMetadata, damagedCaster, null, origin, true);
        if (damagedCaster instanceof ActiveMob) {
            ActiveMob damagedMob = (ActiveMob) damagedCaster;
            MythicLogger.debug(DebugLevel.EVENT, "MythicMob " + damagedMob.getType().getInternalName() + " took damage!");

            // Invincible mobs cancel the damage here, before immunity, stats or skills run.
            if (damagedMob.getType().getIsInvincible()) {
                MythicLogger.debug(DebugLevel.MECHANIC, "MythicMob is Invincible, canceling damage.");
                event.setCancelled(true);
                return;
            }

            // Check Immunity Table
            if (damagedMob.hasImmunityTable()) {
                // Non-entity damage shares one immunity cooldown under the null key, so a mob hit
                // by fire and then by a fall within the cooldown ignores the second.
                if (damagedMob.getImmunityTable().onCooldown(null)) {
                    event.setCancelled(true);
                    MythicLogger.debug(DebugLevel.MECHANIC, "MythicMob is currently immune to damage from non-player sources!");
                    return;
                } else {
                    damagedMob.getImmunityTable().setCooldown(null);
                    MythicLogger.debug(DebugLevel.MECHANIC, "Setting MythicMob immune to damage from non-player sources!");
                }
            }

            if (damagedMob.getType().getDamageModifiers() != null) {
                // The cause's enum name selects the modifier; only a value other than 1.0 rewrites
                // the metadata damage.
                String damageType = event.getCause().name();
                double mod = damagedMob.getType().getDamageModifiers().getOrDefault(damageType, 1.0);
                if (mod != 1.0) {
                    double newdamage = triggerMetadata.getDamage() * mod;
                    MythicLogger.debug(DebugLevel.SKILL_CHECK, "DamageModifierStat for type {0} is {1}, setting damage to {2}", damagedMob.getMobType(), mod, newdamage);
                    triggerMetadata.setDamage(newdamage);
                }
            }

            // Default to 0 ticks
            if (damagedMob.hasImmunityTable()) {
                // Immunity-table mobs get 0 no-damage ticks; others re-queue their own value when
                // it is not 20.
                damagedMob.queueNoDamageTicks(0);
            } else if (damagedMob.getNoDamageTicks() != 20) {
                damagedMob.queueNoDamageTicks(damagedMob.getNoDamageTicks());
            }

            // If the mob is suffocating, teleport it up 2 blocks
            if (damagedMob.getType().getDigOutOfGround() && event.getCause() == DamageCause.SUFFOCATION) {
                // Suffocating mobs with this option are lifted two blocks and the damage is
                // cancelled before stats and skills, so no DAMAGED skills fire for it.
                damaged.teleport(damaged.getLocation().add(0, 2, 0));
                event.setCancelled(true);
                return;
            }
        }

        if (damagedStatRegistry != null)
            eventBus.processStatsPre(damagedSkillData, triggerMetadata, damagedStatRegistry);

        // Trigger skills on Damaged
        TriggeredSkill damagedTriggered = eventBus.processTriggerMechanics(damagedSkillData, triggerMetadata);
        // A cancellation by the victim's skills returns before post-stats and before the final
        // damage is written.
        if (damagedTriggered.getCancelled()) {
            MythicLogger.debug(DebugLevel.SKILL_CHECK, "[Cancel Damage] - Cancelled by Damaged's Skills");
            event.setCancelled(true);
            return;
        }

        if (damagedStatRegistry != null)
            eventBus.processStatsPost(damagedSkillData, triggerMetadata, damagedStatRegistry);

        // Set Final Damage
        double damage = triggerMetadata.getFinalDamage();
        // Same final damage rules as the block handler: positive is written and signalled, zero
        // cancels only when configured, negative heals up to max health.
        if (damage > 0) {
            event.setDamage(damage);
            if (damagedCaster instanceof ActiveMob) {
                ((ActiveMob) damagedCaster).queueDamagedSignal();
            }
        } else if (damage == 0) {
            if (mythic.getConfiguration().isCancelDamageIfZero()) {
                event.setDamage(0);
                event.setCancelled(true);
            }
        } else if (damage < 0) {
            // Remove default-damage & heal
            event.setDamage(0.0);
            event.setCancelled(true);

            if (damaged.getHealth() - damage > damaged.getMaxHealth()) {
                damaged.setHealth(damaged.getMaxHealth());

            } else {
                damaged.setHealth(damaged.getHealth() - damage);
            }
        }
    }
}
