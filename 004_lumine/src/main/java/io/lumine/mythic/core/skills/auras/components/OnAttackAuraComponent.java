/*
 * Applies an on-attack aura: while the aura runs, melee hits dealt by its holder run a configured
 * skill at the victim and may then cancel or reshape that hit's damage. The nested Factory reads
 * the options from a skill line once and resolves the skill name in the manager's second pass. Its
 * create() hands those values to a new component for each aura tracker. auraStart subscribes to
 * damage events and registers the subscription with the tracker. Each handled hit whose skill runs
 * consumes one charge before any damage change is applied.
 */
package io.lumine.mythic.core.skills.auras.components;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.damage.DamageMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.skills.mechanics.AuraMechanic;
import io.lumine.mythic.core.utils.annotations.MythicAuraComponent;

import java.util.Optional;

import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

public class OnAttackAuraComponent implements AuraComponent {
    private final Aura.AuraTracker tracker;
    private final Optional<Skill> onAttackSkill;
    private final boolean cancelDamage;
    /**
     * True when either an add or a multiplier option was configured; when false, the damage fields
     * are never applied.
     */
    private final boolean modDamage;
    /**
     * May be null; when it is null or resolves to null, changes go to the whole-hit multiplier
     * instead of a named bonus-damage entry.
     */
    private final PlaceholderString modDamageType;
    private final PlaceholderDouble damageAdd;
    private final PlaceholderDouble damageMult;

    public OnAttackAuraComponent(Aura.AuraTracker tracker, Optional<Skill> onAttackSkill, boolean cancelDamage, boolean modDamage, PlaceholderString modDamageType, PlaceholderDouble damageAdd, PlaceholderDouble damageMult) {
        this.tracker = tracker;
        this.onAttackSkill = onAttackSkill;
        this.cancelDamage = cancelDamage;
        this.modDamage = modDamage;
        this.modDamageType = modDamageType;
        this.damageAdd = damageAdd;
        this.damageMult = damageMult;
    }

    @Override
    public void auraStart() {
        Optional<AbstractEntity> maybeEntity = tracker.getEntity();
        // Without a holder entity there is nothing to match damagers against, so no listener is
        // registered.
        if (maybeEntity.isEmpty()) return;

        // Subscribes at LOW priority and drops already-cancelled events, non-ENTITY_ATTACK causes
        // and hits whose damager is not the holder, compared by UUID.
        tracker.registerAuraComponent(
                Events.subscribe(EntityDamageByEntityEvent.class, EventPriority.LOW)
                        .filter(event -> !event.isCancelled())
                        .filter((event) -> event.getCause() == EntityDamageEvent.DamageCause.ENTITY_ATTACK)
                        .filter((event) -> event.getDamager().getUniqueId().equals(maybeEntity.get().getUniqueId()))
                        .handler((event) -> {
                            SkillMetadata meta;
                            AbstractEntity target;
                            AbstractEntity damaged = BukkitAdapter.adapt(event.getEntity());
                            DamageMetadata damageData;
                            // Damage routed through the skill system carries a DamageMetadata
                            // under "skill-damage". Such hits only count when they are marked as
                            // melee with cause ENTITY_ATTACK.
                            Optional<Object> maybeData = damaged.getMetadata("skill-damage");
                            if (maybeData.isPresent()) {
                                damageData = (DamageMetadata) maybeData.get();
                                if (damageData.getDamageCause() != EntityDamageEvent.DamageCause.ENTITY_ATTACK || !damageData.getBoolean("melee"))
                                    return;
                            } else {
                                // Null marks a plain hit with no skill metadata, which selects the
                                // direct event-damage path below.
                                damageData = null;
                            }

                            //Execute skill
                            meta = tracker.getSkillMetadata().deepClone();
                            // The victim becomes both the trigger and the target of the per-hit
                            // clone, so the tracker's own metadata is left unchanged.
                            target = BukkitAdapter.adapt(event.getEntity());
                            meta.setTrigger(target);

                            // If the skill does not run, no charge is used and the hit stays
                            // untouched.
                            if (!tracker.executeTargetedAuraSkill(onAttackSkill, meta, target)) return;
                            tracker.consumeCharge();

                            //Apply modifications
                            if (cancelDamage) {
                                // Cancelling takes precedence, and the damage modifiers are then
                                // skipped.
                                event.setCancelled(true);
                            } else if (modDamage) {
                                if (damageData == null) {
                                    // Plain hit: the damage becomes (damage + add) * mult, so 6
                                    // with add 2 and multiplier 1.5 gives 12.
                                    double damage = (event.getDamage() + damageAdd.get(meta, target)) * damageMult.get(meta, target);
                                    event.setDamage(damage);
                                } else {
                                    String modType = modDamageType == null ? null : modDamageType.get(meta, target);
                                    if (modType == null) {
                                        // Adds the multiplier to the metadata's multiplier as an
                                        // offset from 1, so auras stack additively: 1.0 with 1.5
                                        // becomes 1.5, and a second such aura makes it 2.0. The
                                        // add goes straight onto the event damage.
                                        damageData.setMultiplier(damageData.getMultiplier() + damageMult.get(meta, target) - 1);
                                        event.setDamage(event.getDamage() + damageAdd.get(meta, target));
                                    } else {
                                        // For a named type, that bonus-damage entry starts from 0
                                        // if absent and becomes (old + add) * mult. For example,
                                        // an absent entry with add 4 and multiplier 2 gives 8.
                                        damageData.getBonusDamage().compute(modType,
                                                (k, v) -> {
                                                    if (v == null) v = 0D;
                                                    v += damageAdd.get(meta, target);

                                                    v *= damageMult.get(meta, target);
                                                    return v;
                                                });
                                    }
                                }
                            }
                        })
        );
    }

    /**
     * Registers this component under "onattack" with alias "onhit". Each Factory parses one aura
     * line, and every component it creates shares those parsed values.
     */
    @MythicAuraComponent(
            name = "onattack",
            aliases = {"onhit"},
            description = "Triggers a skill when the aura holder attacks"
    )
    public static class Factory implements AuraComponentFactory {
        private final AuraMechanic mechanic;

        private final String onAttackSkillName;
        // Empty until the second pass resolves the name, and it stays empty when no skill option
        // was given.
        private Optional<Skill> onAttackSkill = Optional.empty();
        private final boolean cancelDamage;
        private final boolean modDamage;

        private final PlaceholderString modDamageType;
        private final PlaceholderDouble damageAdd;
        private final PlaceholderDouble damageMult;

        public Factory(AuraMechanic mechanic, MythicLineConfig mlc) {
            this.mechanic = mechanic;

            this.onAttackSkillName = mlc.getString(new String[]{"onattackskill", "onattack", "oa", "onmelee", "onhitskill", "onhit", "oh"});

            this.modDamageType = mlc.getPlaceholderString(new String[]{"modDamageType", "damagetype"}, null);
            this.cancelDamage = mlc.getBoolean(new String[]{"cancelevent", "ce", "canceldamage", "cd"}, false);
            String damageAddRaw = mlc.getString(new String[]{"damageadd", "add", "a"}, null);
            String damageMultRaw = mlc.getString(new String[]{"damagemultiplier", "multiplier", "m"}, null);
            // The defaults 0 and 1 leave the damage unchanged when only one of the two options is
            // set.
            this.modDamage = damageAddRaw != null || damageMultRaw != null;
            this.damageAdd = damageAddRaw == null ? PlaceholderDouble.of("0") : PlaceholderDouble.of(damageAddRaw);
            this.damageMult = damageMultRaw == null ? PlaceholderDouble.of("1") : PlaceholderDouble.of(damageMultRaw);

            // The lookup runs in the manager's second pass rather than now. Because create()
            // passes the Optional held at call time, a component made before that pass gets an
            // empty skill.
            mechanic.getManager().queueSecondPass(() -> {
                if (this.onAttackSkillName != null) this.onAttackSkill = mechanic.getManager().getSkill(mechanic.getFile(), mechanic, this.onAttackSkillName);
            });
        }

        @Override
        public AuraComponent create(Aura.AuraTracker tracker) {
            return new OnAttackAuraComponent(tracker, this.onAttackSkill, this.cancelDamage, this.modDamage, this.modDamageType, this.damageAdd, this.damageMult);
        }
    }
}
