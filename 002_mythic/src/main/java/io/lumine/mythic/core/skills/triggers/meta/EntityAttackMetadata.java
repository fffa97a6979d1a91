/*
 * Describes one entity hitting another for attack triggers, taking its base amount either from the
 * raw damage event or, when given, from a skill's damage metadata. getFinalDamage combines base
 * damage, per-type bonuses and their multipliers, the overall modifier and an optional finalizer.
 * applyToSkillMetadata writes that amount, and the amount after the event's own reductions, into
 * skill variables. The setters for per-type multipliers create the modifier map lazily, which
 * changes which formula getFinalDamage takes.
 */
package io.lumine.mythic.core.skills.triggers.meta;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.damage.DamageMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;

import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import lombok.Data;

import org.bukkit.event.entity.EntityDamageByEntityEvent;

@Data
public class EntityAttackMetadata extends SkillTriggerMetadata {
    private final org.bukkit.event.entity.EntityDamageByEntityEvent event;
    private final AbstractEntity damager, damaged;
    /**
     * The overall modifier starts at 1 and is replaced only when skill damage metadata is
     * supplied.
     */
    private double damage, damageModifier = 1;
    private Map<String, Double> bonusDamage, bonusDamageModifiers;
    private String damageCause, element;
    private Function<Double, Double> finalizer;

    public EntityAttackMetadata(org.bukkit.event.entity.EntityDamageByEntityEvent event, io.lumine.mythic.api.skills.damage.DamageMetadata damageMetadata, AbstractEntity damager, AbstractEntity damaged) {
        super(damageMetadata);
        this.event = event;
        this.damager = damager;
        this.damaged = damaged;
        // Without skill metadata the cause is the event's cause, the element is PHYSICAL, and the
        // modifier map stays null until a multiplier setter runs.
        if (damageMetadata == null) {
            this.damage = event.getDamage();
            this.bonusDamage = Maps.newHashMap();
            this.damageCause = event.getCause().toString();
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

    /**
     * With no bonuses and no modifiers the base amount is used; with bonuses only they are summed
     * onto it; with modifiers each part is scaled by its type's multiplier. The overall modifier
     * is applied after that, and the finalizer, if set, gets the last say.
     */
    public double getFinalDamage() {
        double finalDamage;
        if (this.bonusDamage.isEmpty() && (this.bonusDamageModifiers == null || this.bonusDamageModifiers.isEmpty())) {
            finalDamage = this.damage;
        } else {
            if (this.bonusDamageModifiers == null || this.bonusDamageModifiers.isEmpty()) {
                double sumBonusDamage = 0;
                for (double bonus : this.bonusDamage.values()) {
                    sumBonusDamage+=bonus;
                }
                finalDamage = this.damage + sumBonusDamage;
            } else {
                // Base damage is treated as PHYSICAL: with damage 10, modifiers PHYSICAL 1.5 and
                // FIRE 2, and a FIRE bonus of 3, the result is 15 + 6 = 21 before the overall
                // modifier.
                finalDamage = this.damage * this.bonusDamageModifiers.getOrDefault("PHYSICAL", 1D);
                for (Map.Entry<String, Double> bonusEntry : this.bonusDamage.entrySet()) {
                    String bonusType = bonusEntry.getKey();
                    finalDamage += bonusEntry.getValue() * this.bonusDamageModifiers.getOrDefault(bonusType, 1D);
                }
            }
        }
        final double finalDamageMultiplied = finalDamage * damageModifier;
        // With overall modifier 2 the example above becomes 42, which is then handed to the
        // finalizer if one is set.
        return finalizer == null ? finalDamageMultiplied : finalizer.apply(finalDamageMultiplied);
    }

    public String getDamageType() {
        return this.element;
    }

    @Override
    public void applyToSkillMetadata(SkillMetadata skillMetadata) {
        // The entity is adapted again from the event instead of using the damaged field, and its
        // skill-damage metadata decides whether the hit counts as skill damage.
        var damaged = BukkitAdapter.adapt(this.event.getEntity());
        Optional<Object> maybeData = damaged.getMetadata("skill-damage");
        var preDamage = this.getFinalDamage();
        skillMetadata.getVariables().putDouble("damage-amount", preDamage);
        skillMetadata.getVariables().putDouble("damage-amount-post", this.resolvePostDamage(preDamage));

        // For skill hits damage-cause is forced to SKILL, the event's own cause goes into
        // real-damage-cause, and damage-type falls back to SKILL when the element is null; other
        // hits get only damage-cause.
        if (maybeData.isPresent()) {
            var data = (DamageMetadata) maybeData.get();
            skillMetadata.getVariables().putObject("damage-metadata", data);

            // Actual / cause types
            skillMetadata.getVariables().putString("damage-cause", "SKILL");
            skillMetadata.getVariables().putString("real-damage-cause", this.event.getCause().toString());
            skillMetadata.getVariables().putString("damage-type", data.getElement() == null ? "SKILL" : data.getElement()); // Include damage type
        } else {
            skillMetadata.getVariables().putString("damage-cause", this.event.getCause().toString());
        }
    }

    /**
     * Non-positive amounts return unchanged. Otherwise the event's damage is set to the computed
     * amount so the event can report its final damage after its modifiers; the finally block puts
     * the original damage back so the event is left as it was found. If the event rejects the
     * amount, the unreduced amount is returned.
     */
    private double resolvePostDamage(double preDamage) {
        if (preDamage <= 0D) {
            return preDamage;
        }
        double originalDamage = this.event.getDamage();
        try {
            this.event.setDamage(preDamage);
            return this.event.getFinalDamage();
        } catch (IllegalArgumentException ignored) {
            return preDamage;
        } finally {
            this.event.setDamage(originalDamage);
        }
    }
    /**
     * Creates the modifier map on first use, so a later getFinalDamage call takes the per-type
     * branch once it holds a modifier.
     */
    public double getDamageMultiplier(String type, double def) {
        if (this.bonusDamageModifiers == null) { this.bonusDamageModifiers = Maps.newTreeMap(); }
        return this.bonusDamageModifiers.getOrDefault(type, def);
    }
    /**
     * Once any multiplier is stored, getFinalDamage scales the base by the PHYSICAL entry, which
     * defaults to 1 if only other types were set.
     */
    public void setDamageMultiplier(String type, double amount) {
        if (this.bonusDamageModifiers == null) { this.bonusDamageModifiers = Maps.newTreeMap(); }
        this.bonusDamageModifiers.put(type, amount);
    }
}
