/*
 * Wraps an entity-on-entity damage event as skill trigger data. Base damage, per-type bonus
 * damage, cause and element come from the Bukkit event, or from a supplied DamageMetadata when one
 * is given. Per-type multipliers and compound multipliers can be changed after construction, and
 * getFinalDamage combines everything only when it is called. applyToSkillMetadata writes that
 * damage, the damage after the event's own modifiers, and cause and type details into the skill's
 * variables.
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

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.bukkit.event.entity.EntityDamageByEntityEvent;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class EntityAttackMetadata extends SkillTriggerMetadata implements CancellableTriggerMetadata {
	private final EntityDamageByEntityEvent event;
	private final AbstractEntity damager;
	private final AbstractEntity damaged;

	/**
	 * Both multipliers start at 1 so they leave the damage unchanged until they are set;
	 * damageCompound only grows through repeated multiplication.
	 */
	private double damage, damageModifier = 1, damageCompound = 1;

	private Map<String, Double> bonusDamage;
	private Map<String, Double> bonusDamageModifiers;

	private String damageCause;
	private String element;
	private Function<Double, Double> finalizer;
	
	public EntityAttackMetadata(EntityDamageByEntityEvent event, DamageMetadata damageMetadata, AbstractEntity damager, AbstractEntity damaged) {
		super(damageMetadata);
		this.event = event;
		this.damager = damager;
		this.damaged = damaged;
		
		// Without damage metadata the per-type multiplier map stays null until getDamageMultiplier
		// or setDamageMultiplier creates it.
		if (damageMetadata == null) {
			this.damage = event.getDamage();
			bonusDamage = Maps.newHashMap();
			damageCause = event.getCause().toString();
			element = "PHYSICAL";
		} else {
			this.damage = damageMetadata.getAmount();
			this.bonusDamage = damageMetadata.getBonusDamage();
			this.bonusDamageModifiers = damageMetadata.getBonusDamageModifiers();
			damageCause = "SKILL";
			element = damageMetadata.getElement();
			damageModifier = damageMetadata.getMultiplier();
		}		
	}

	/**
	 * bonusDamage is read with no null check. Example for the third branch: damage 10 with
	 * PHYSICAL multiplier 2 and FIRE bonus 4 with multiplier 0.5 gives 20 + 2 = 22; a
	 * damageModifier of 1 and a compound of 1.5 then give 33.
	 */
	public double getFinalDamage() {
		double intermediateDamage;
		if (bonusDamage.isEmpty() && (bonusDamageModifiers == null || bonusDamageModifiers.isEmpty())) {
			intermediateDamage = damage;

		} else if (bonusDamageModifiers == null || bonusDamageModifiers.isEmpty()) {
			double totalBonusDamage = 0;
			for (double damage : bonusDamage.values()) {
				totalBonusDamage += damage;
			}

			intermediateDamage = damage + totalBonusDamage;
		} else {
			// Base damage is scaled by the PHYSICAL entry, and any type missing from the map
			// counts as 1.
			double totalDamage = damage * bonusDamageModifiers.getOrDefault("PHYSICAL", 1D);
			for (Entry<String, Double> bonusEntry : bonusDamage.entrySet()) {
				String type = bonusEntry.getKey();
				double modification = bonusDamageModifiers.getOrDefault(type, 1D);
				totalDamage += bonusEntry.getValue() * modification;
			}

			intermediateDamage = totalDamage;
		}
		double finalDamage = (intermediateDamage * damageModifier * damageCompound);
		// The finalizer sees the fully multiplied value and its result is returned unchanged.
		return finalizer == null ? finalDamage : finalizer.apply(finalDamage);
	}
	
	public String getDamageType() {
		return element;
	}
	
	@Override
	public boolean isCancelled() {
		return event.isCancelled();
	}

	@Override
	public void applyToSkillMetadata(SkillMetadata data) {
		final AbstractEntity real = BukkitAdapter.adapt(this.event.getEntity());
		// The damaged entity's skill-damage metadata, if present, is assumed to hold a
		// DamageMetadata and decides which variables are written below.
		Optional<Object> tg = real.getMetadata("skill-damage");


		double preDamage = getFinalDamage();
		data.getVariables().putDouble("damage-amount", preDamage);
		data.getVariables().putDouble("damage-amount-post", resolvePostDamage(preDamage));
		
		if (tg.isPresent()) {
			DamageMetadata dm = (DamageMetadata) tg.get();
			String tag = String.join(",", dm.getTags());

			data.getVariables().putObject("damage-metadata", dm);
			
			data.getVariables().putString("damage-cause", "SKILL");
			data.getVariables().putString("real-damage-cause", event.getCause().toString());
			data.getVariables().putString("damage-type", 
					(dm.getElement() != null ? dm.getElement() : tag.isEmpty() ? "SKILL" : tag));
			data.getVariables().putString("damage-tags", tag);
		} else {
			data.getVariables().putString("damage-cause", event.getCause().toString());
		}
	}

	/**
	 * Sets the event damage to the computed value, reads the event's final damage after its own
	 * modifiers, and restores the original damage in finally so the event is left as it was.
	 * Non-positive values and rejected amounts return the input.
	 */
	private double resolvePostDamage(double preDamage) {
		if (preDamage <= 0) {
			return preDamage;
		}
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
	
	/**
	 * Creating the map here means later setDamageMultiplier calls and getFinalDamage share one
	 * map; an empty map is treated like null there.
	 */
	public double getDamageMultiplier(String type, double def) {
		if (bonusDamageModifiers == null) {
			bonusDamageModifiers = Maps.newTreeMap();
		}

		return bonusDamageModifiers.getOrDefault(type, def);
	}

	public void setDamageMultiplier(String type, double amount) {
		if (bonusDamageModifiers == null) {
			bonusDamageModifiers = Maps.newTreeMap();
		}
		
		bonusDamageModifiers.put(type, amount);
	}

	/**
	 * Calls multiply together, so 2 and then 1.5 leave a compound of 3.
	 */
	public void addCompoundMultiplier(double multiplier) {
		this.damageCompound *= multiplier;
	}
}
