/*
 * Carries the data of an entity damage event into a skill as variables. The constructor copies the
 * event's damage and cause, using the cause name as the initial element. The damage and element
 * fields can be changed later through Lombok setters. applyToSkillMetadata publishes the stored
 * damage, a post-damage value computed by the event, the event's cause and the element.
 * Cancellation is read live from the wrapped event.
 */
package io.lumine.mythic.core.skills.triggers.meta;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;

import java.util.Map;

import lombok.Data;

import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Lombok generates getters for all fields and setters for the non-final ones, so damage,
 * bonusDamage, damageCause and element can be changed after construction.
 */
@Data
public class DamagedMetadata extends SkillTriggerMetadata implements CancellableTriggerMetadata {

    private final EntityDamageEvent event;
    private final AbstractEntity damaged;

    private double damage;
    private Map<String, Double> bonusDamage;
    private String damageCause, element;

    public DamagedMetadata(EntityDamageEvent event, AbstractEntity damaged) {
        this.event = event;
        this.damaged = damaged;

        // A snapshot taken at construction; later changes to the event's damage are not reflected
        // here.
        this.damage = event.getDamage();
        this.bonusDamage = Maps.newHashMap();
        this.damageCause = event.getCause().toString();
        // The element starts as the cause name until a setter replaces it.
        this.element = damageCause;
    }

    /**
     * Returns the stored damage field, not the event's final-damage computation.
     */
    public double getFinalDamage() {
        return this.damage;
    }

    public String getDamageType() {
        return element;
    }

    @Override
    public boolean isCancelled() {
        return event.isCancelled();
    }

    @Override
    public void applyToSkillMetadata(SkillMetadata skillMetadata) {
        skillMetadata.getVariables().putDouble("damage-amount", this.damage);
        skillMetadata.getVariables().putDouble("damage-amount-post", this.resolvePostDamage(this.damage));
        // Reads the cause straight from the event, so changing the damageCause field does not
        // alter this variable.
        skillMetadata.getVariables().putString("damage-cause", this.event.getCause().toString());
        // damage-type comes from element, which may differ from damage-cause once it has been set.
        skillMetadata.getVariables().putString("damage-type", this.element);
    }

    // Temporarily applies the given damage to the event to read the final damage, then restores it
    private double resolvePostDamage(double preDamage) {
        // Zero or negative damage is returned unchanged, without touching the event.
        if (preDamage <= 0)
            return preDamage;

        double originalDamage = this.event.getDamage();
        try {
            this.event.setDamage(preDamage);
            return this.event.getFinalDamage();
        } catch (IllegalArgumentException ignored) {
            return preDamage;
        } finally {
            // Runs on success and on failure alike, so the event always ends up with the damage it
            // had before this call.
            this.event.setDamage(originalDamage);
        }
    }
}
