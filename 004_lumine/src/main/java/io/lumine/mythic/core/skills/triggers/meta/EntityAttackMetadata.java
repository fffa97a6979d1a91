/*
 * Captures an entity-on-entity damage event for a skill trigger. It reads either the raw event or,
 * when a DamageMetadata is given, the skill's amount, bonus maps, element and multiplier.
 * getFinalDamage combines base damage, per-type bonuses and per-type modifiers, then applies the
 * overall multiplier and an optional finalizer. applyToSkillMetadata publishes that figure and a
 * post-reduction figure probed from the event. It also writes cause and type strings, which depend
 * on whether the damaged entity carries "skill-damage" metadata.
 */
package io.lumine.mythic.core.skills.triggers.meta;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.damage.DamageMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.function.Function;

import lombok.Data;

import org.bukkit.event.entity.EntityDamageByEntityEvent;

@Data
public class EntityAttackMetadata extends SkillTriggerMetadata {
    private final EntityDamageByEntityEvent event;
    private final AbstractEntity damager;
    private final AbstractEntity damaged;

    // Base Damage (PHYSICAL)
    private double damage;

    // Damage Multiplier
    private double damageModifier = 1;

    // Bonus damage per type and per-type multipliers
    private Map<String, Double> bonusDamage;
    /**
     * On the event-only path this stays null until getDamageMultiplier or setDamageMultiplier
     * creates it, so every reader checks for null first.
     */
    private Map<String, Double> bonusDamageModifiers;

    private String damageCause;
    private String element;

    private Function<Double, Double> finalizer;

    public EntityAttackMetadata(EntityDamageByEntityEvent event, DamageMetadata damageMetadata, AbstractEntity sender,
            AbstractEntity damaged) {
        super(damageMetadata);
        this.event = event;
        this.damager = sender;
        this.damaged = damaged;

        if (damageMetadata == null) {
            this.damage = event.getDamage();
            this.bonusDamage = Maps.newHashMap();
            this.damageCause = event.getCause().toString();
            // Without skill data, the base damage counts as the "PHYSICAL" element and the
            // multiplier stays at 1.
            this.element = "PHYSICAL";
        } else {
            this.damage = damageMetadata.getAmount();
            this.bonusDamage = damageMetadata.getBonusDamage();
            this.bonusDamageModifiers = damageMetadata.getBonusDamageModifiers();

            this.damageCause = "SKILL";
            this.element = damageMetadata.getElement();
            this.damageModifier = damageMetadata.getMultiplier();
        }
    }

    public double getFinalDamage() {
        double d;

        // With base 10 and bonus {FIRE: 4}, having no modifiers gives 14 on the linear branch.
        // Modifiers {PHYSICAL: 0.5, FIRE: 2} give 10*0.5 + 4*2 = 13. A type missing from the
        // modifiers uses 1.0.
        if (bonusDamage.isEmpty() && (bonusDamageModifiers == null || bonusDamageModifiers.isEmpty())) {
            // Base Damage
            d = damage;
        } else if (bonusDamageModifiers == null || bonusDamageModifiers.isEmpty()) {
            // Linear Damage
            d = this.damage + bonusDamage.values().stream().mapToDouble(Double::doubleValue).sum();
        } else {
            // Multiplied Damage
            d = this.damage * bonusDamageModifiers.getOrDefault("PHYSICAL", 1.0);

            for (Entry<String, Double> bonusEntry : bonusDamage.entrySet()) {
                String bonusType = bonusEntry.getKey();

                d += bonusEntry.getValue() * bonusDamageModifiers.getOrDefault(bonusType, 1.0);
            }
        }

        // The overall multiplier scales the whole sum, so 13 with a multiplier of 1.5 gives 19.5
        // before the finalizer.
        double finalDamage = d * damageModifier;
        return finalizer == null ? finalDamage : finalizer.apply(finalDamage);
    }

    public String getDamageType() {
        return element;
    }

    @Override
    public void applyToSkillMetadata(SkillMetadata skillMetadata) {
        // The damaged entity is adapted again from the event rather than taken from the field. The
        // cast below expects "skill-damage" metadata to hold a DamageMetadata.
        final AbstractEntity damaged = BukkitAdapter.adapt(event.getEntity());
        Optional<Object> maybeData = damaged.getMetadata("skill-damage");

        // The pre-reduction damage is computed once, so both damage variables start from the same
        // value.
        double preDamage = getFinalDamage();
        skillMetadata.getVariables().putDouble("damage-amount", preDamage);
        skillMetadata.getVariables().putDouble("damage-amount-post", resolvePostDamage(preDamage));

        if (maybeData.isPresent()) {
            DamageMetadata data = (DamageMetadata) maybeData.get();
            skillMetadata.getVariables().putObject("damage-metadata", data);

            skillMetadata.getVariables().putString("damage-cause", "SKILL");
            skillMetadata.getVariables().putString("real-damage-cause", event.getCause().toString());
            // Without an element, the type falls back to "SKILL". On the path without metadata, no
            // damage-type variable is written.
            skillMetadata.getVariables().putString("damage-type", data.getElement() == null ? "SKILL" : data.getElement());
            return;
        }

        skillMetadata.getVariables().putString("damage-cause", event.getCause().toString());
    }

    private double resolvePostDamage(double preDamage) {
        // Non-positive damage skips the probe. Otherwise the event's damage is set for the moment
        // and its final damage is read. The original is put back in finally, and preDamage is
        // returned if the event rejects the value.
        if (preDamage <= 0) return preDamage;
        double originalDamage = event.getDamage();
        try {
            event.setDamage(preDamage);
            return event.getFinalDamage();
        } catch (IllegalArgumentException ignored) {
            return preDamage;
        } finally {
            event.setDamage(originalDamage);
        }
    }

    public double getDamageMultiplier(String type, double def) {
        // Even a read creates an empty TreeMap here. An empty map still sends getFinalDamage down
        // the no-modifier branches until an entry is added.
        if (bonusDamageModifiers == null)
            bonusDamageModifiers = Maps.newTreeMap();

        return bonusDamageModifiers.getOrDefault(type, def);
    }

    public void setDamageMultiplier(String type, double amount) {
        if (bonusDamageModifiers == null)
            bonusDamageModifiers = Maps.newTreeMap();

        bonusDamageModifiers.put(type, amount);
    }
}
