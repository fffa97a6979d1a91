/*
 * Holds the numbers and switches of one hit and works out its total from them. The constructors
 * fix the damager, skill metadata, caster item and the two bonus maps, while amount, element,
 * multiplier, cause and the armor, immunity, knockback and enchantment switches stay settable.
 * getTotalDamage reads the current values each time it is called, so it reflects any changes made
 * before the call. Tags, flags and objects live in collections the instance creates itself and
 * fills through its put methods.
 */
package io.lumine.mythic.api.skills.damage;

import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.event.entity.EntityDamageEvent.DamageCause;

/**
 * One hit of skill damage: who deals it, how much (with bonus damage per element and its
 * modifiers, and a multiplier), its element and tags, how it treats armor, immunity and
 * knockback, and free flags and values (trigger_skills, ignore_shield...) that the damage
 * listeners read.
 */
public class DamageMetadata {

	@Getter
	private final SkillCaster damager;
	@Getter
	private final SkillMetadata skillMetadata;
	@Getter
	private final AbstractItemStack casterItem;
	@Getter @Setter
	private double amount;
	/**
	 * Bonus damage per key, added on top of amount in getTotalDamage; a map passed to the
	 * constructor is kept as given, so later changes to it show up here.
	 */
	@Getter
	private final Map<String, Double> bonusDamage;
	/**
	 * Scale for the bonus entry with the same key; a bonus with no modifier counts at 1, and a
	 * modifier whose key has no bonus adds nothing.
	 */
	@Getter
	private final Map<String, Double> bonusDamageModifiers;
	@Getter @Setter
	private String element;
	/**
	 * Applied last, to the sum of amount and bonuses, so it scales both; the short constructor
	 * sets it to 1.
	 */
	@Getter @Setter
	private double multiplier;
	@Getter @Setter
	private boolean ignoresArmor;
	@Getter @Setter
	private boolean preventImmunity;
	@Getter @Setter
	private boolean preventKnockback;
	@Getter @Setter
	private boolean ignoresEnchantments;
	@Getter @Setter
	private DamageCause damageCause;

	/**
	 * A LinkedHashSet keeps tags in insertion order and drops duplicates.
	 */
	private final Collection<String> tags = new LinkedHashSet<>();
	private final Map<String, Boolean> booleans = new ConcurrentHashMap<>();
	/**
	 * ConcurrentHashMap takes no null values, which is why putObject removes a key instead of
	 * storing null.
	 */
	private final Map<String, Object> objects = new ConcurrentHashMap<>();

	public DamageMetadata(SkillCaster damager, double amount, String element, boolean ignoresArmor, boolean preventImmunity,
			boolean preventKnockback, boolean ignoresEnchantments, DamageCause cause) {
		// Delegates with no skill metadata, no caster item, no bonus maps and a multiplier of 1,
		// so the total is just the amount.
		this(damager, null, null, amount, null, null, element, 1D, ignoresArmor, preventImmunity, preventKnockback, ignoresEnchantments, cause);
	}

	public DamageMetadata(SkillCaster damager, SkillMetadata skillMetadata, AbstractItemStack casterItem, double amount,
			Map<String, Double> bonusDamage, Map<String, Double> bonusDamageModifiers, String element, double multiplier,
			boolean ignoresArmor, boolean preventImmunity, boolean preventKnockback, boolean ignoresEnchantments, DamageCause cause) {
		this.damager = damager;
		this.skillMetadata = skillMetadata;
		this.casterItem = casterItem;
		this.amount = amount;
		// Missing maps become empty TreeMaps, so the bonus maps are never null and getTotalDamage
		// can iterate them directly.
		this.bonusDamage = bonusDamage == null ? new TreeMap<>() : bonusDamage;
		this.bonusDamageModifiers = bonusDamageModifiers == null ? new TreeMap<>() : bonusDamageModifiers;
		this.element = element;
		this.multiplier = multiplier;
		this.ignoresArmor = ignoresArmor;
		this.preventImmunity = preventImmunity;
		this.preventKnockback = preventKnockback;
		this.ignoresEnchantments = ignoresEnchantments;
		// A null cause falls back to ENTITY_ATTACK, so the constructors never leave the cause
		// unset.
		this.damageCause = cause == null ? DamageCause.ENTITY_ATTACK : cause;
	}

	/**
	 * The caster dealing the damage.
	 */
	public SkillCaster getCaster() {
		return this.damager;
	}

	public Optional<SkillMetadata> getSkillMetadataOptional() {
		return Optional.ofNullable(this.skillMetadata);
	}

	/**
	 * The amount with the bonus damage added, times the multiplier.
	 */
	public double getTotalDamage() {
		double total = this.amount;
		for (Map.Entry<String, Double> entry : this.bonusDamage.entrySet()) {
			// Example: amount 10, bonus FIRE 4 and ICE 2, modifier FIRE 0.5 and multiplier 2 give
			// (10 + 4 × 0.5 + 2 × 1) × 2 = 28.
			final double modifier = this.bonusDamageModifiers.getOrDefault(entry.getKey(), 1D);
			total += entry.getValue() * modifier;
		}
		return total * this.multiplier;
	}

	public Collection<String> getTags() {
		// Returns the set itself, so tags added through it also count for hasTag.
		return this.tags;
	}

	public void putTag(String tag) {
		// A null tag is ignored, so hasTag never matches on null.
		if (tag != null) this.tags.add(tag);
	}

	public boolean hasTag(String tag) {
		return this.tags.contains(tag);
	}

	public void putBoolean(String key, boolean value) {
		this.booleans.put(key, value);
	}

	/**
	 * A flag; false when it was never set.
	 */
	public boolean getBoolean(String key) {
		return this.booleans.getOrDefault(key, false);
	}

	public void putObject(String key, Object value) {
		if (value == null) {
			this.objects.remove(key);
		} else {
			this.objects.put(key, value);
		}
	}

	public Optional<Object> getObject(String key) {
		return Optional.ofNullable(this.objects.get(key));
	}

	public Map<String, Object> getObjects() {
		return this.objects;
	}
}
