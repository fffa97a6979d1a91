/*
 * Captures a Bukkit damage event for a skill trigger, copying its base damage and cause name at
 * construction. applyToSkillMetadata then writes three variables: the stored damage, a
 * post-reduction figure from resolvePostDamage, and the event's current cause. The event is
 * changed only inside resolvePostDamage, which puts the original damage back before it returns.
 */
package io.lumine.mythic.core.skills.triggers.meta;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;

import java.util.Map;

import lombok.Data;

import org.bukkit.event.entity.EntityDamageEvent;

@Data
public class DamagedMetadata extends SkillTriggerMetadata {
    private final EntityDamageEvent event;
    private final AbstractEntity damaged;

    // Base Damage
    private double damage;

    // Bonus Damage
    private Map<String, Double> bonusDamage;

    private String damageCause;
    private String element;

    public DamagedMetadata(EntityDamageEvent event, AbstractEntity damaged) {
        this.event = event;
        this.damaged = damaged;
        this.damage = event.getDamage();
        this.bonusDamage = Maps.newHashMap();
        this.damageCause = event.getCause().toString();
        // element starts as the same cause string, and getDamageType returns it.
        this.element = damageCause;
    }

    public double getFinalDamage() {
        return damage;
    }

    public String getDamageType() {
        return element;
    }

    @Override
    public void applyToSkillMetadata(SkillMetadata skillMetadata) {
        skillMetadata.getVariables().putDouble("damage-amount", this.damage);
        skillMetadata.getVariables().putDouble("damage-amount-post", resolvePostDamage(this.damage));
        skillMetadata.getVariables().putString("damage-cause", event.getCause().toString());
    }

    private double resolvePostDamage(double preDamage) {
        // Zero or negative damage is returned as is, without touching the event.
        if (preDamage <= 0) return preDamage;
        double originalDamage = event.getDamage();
        try {
            // The event is briefly set to the stored damage so that its own final-damage
            // calculation can be read for that amount.
            event.setDamage(preDamage);
            return event.getFinalDamage();
        } catch (IllegalArgumentException ignored) {
            return preDamage;
        } finally {
            // Putting back the original damage keeps the probe from changing what the event deals,
            // whether the read succeeded or threw.
            event.setDamage(originalDamage);
        }
    }
}
