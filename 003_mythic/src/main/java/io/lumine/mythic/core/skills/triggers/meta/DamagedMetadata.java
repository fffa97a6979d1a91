/*
 * Wraps an entity damage event for skill triggers and copies its values into a skill's variables.
 * One constructor serves plain damage events, and the other serves skill damage that carries a
 * DamageMetadata. The damageMetadata field is null only for plain events, and applyToSkillMetadata
 * branches on that. resolvePostDamage briefly writes a damage value into the shared event to read
 * the event's final damage, then puts the old value back. isCancelled reports the event's
 * cancelled state.
 */
package io.lumine.mythic.core.skills.triggers.meta;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.damage.DamageMetadata;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;

import java.util.Map;

import lombok.Data;

import org.bukkit.event.entity.EntityDamageEvent;

@Data
public class DamagedMetadata extends SkillTriggerMetadata implements CancellableTriggerMetadata {
	private final EntityDamageEvent event;
	private final AbstractEntity damaged;

	private final DamageMetadata damageMetadata;
	private double damage;
	private Map<String, Double> bonusDamage;
	private String damageCause;
	private String element;

	public DamagedMetadata(EntityDamageEvent event, AbstractEntity damaged) {
		this.event = event;
		this.damaged = damaged;
		this.damageMetadata = null;
		this.damage = event.getDamage();
		this.bonusDamage = Maps.newHashMap();
		this.damageCause = event.getCause().toString();
		// For plain damage the element is the cause name, so the damage type matches the cause.
		this.element = this.damageCause;
	}

	public DamagedMetadata(EntityDamageEvent event, DamageMetadata damageMetadata, AbstractEntity damaged) {
		super(damageMetadata);
		this.event = event;
		this.damaged = damaged;
		this.damageMetadata = damageMetadata;
		this.damage = damageMetadata.getAmount();
		this.bonusDamage = damageMetadata.getBonusDamage();
		// Skill damage reports SKILL as its cause, and applyToSkillMetadata exposes the event's
		// own cause separately as real-damage-cause.
		this.damageCause = "SKILL";
		this.element = damageMetadata.getElement();
	}

	/**
	 * Get the outgoing damage value.
	 * @return The outgoing damage value.
	 */
	public double getFinalDamage() {
		// Returns the stored damage field, which comes from event.getDamage() or the metadata
		// amount, not from event.getFinalDamage().
		return damage;
	}

	/**
	 * Get the final type of damage
	 * @return the type of damage
	 */
	public String getDamageType() {
		return element;
	}

	@Override
	public boolean isCancelled() {
		return this.event.isCancelled();
	}

    @Override
    public void applyToSkillMetadata(SkillMetadata skillMetadata) {
        skillMetadata.getVariables().putDouble("damage-amount", damage);
        skillMetadata.getVariables().putDouble("damage-amount-post", this.resolvePostDamage(damage));

		if (damageMetadata == null) {
			skillMetadata.getVariables().putString("damage-cause", event.getCause().toString());
			skillMetadata.getVariables().putString("damage-type", element);
			return;
		}

		String damageTags = String.join(",", damageMetadata.getTags());
		skillMetadata.getVariables().putObject("damage-metadata", damageMetadata);
        skillMetadata.getVariables().putString("damage-cause", "SKILL");
        skillMetadata.getVariables().putString("real-damage-cause", event.getCause().toString());
		// The damage type falls back from element, to the comma-joined tags, to SKILL; for
		// example, a null element with tags A and B gives "A,B".
		skillMetadata.getVariables().putString("damage-type", damageMetadata.getElement() != null ? damageMetadata.getElement() : (
				damageTags.isEmpty() ? "SKILL" : damageTags
        ));
        skillMetadata.getVariables().putString("damage-tags", damageTags);
    }

	// Temporarily applies the given damage to the event to read the resulting final damage, then restores it.
	private double resolvePostDamage(double preDamage) {
		// Zero or negative damage is returned as is, and the event is not touched.
		if (preDamage <= 0.0) return preDamage;

		double originalDamage = event.getDamage();
		try {
			event.setDamage(preDamage);
			return event.getFinalDamage();
		} catch (IllegalArgumentException ignored) {
			return preDamage;
		} finally {
			// Runs on every path, so the event's damage is always the same after the call as
			// before it.
			event.setDamage(originalDamage);
		}
	}

}
