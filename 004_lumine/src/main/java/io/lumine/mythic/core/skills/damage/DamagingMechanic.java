/*
 * Abstract base for mechanics that deal damage. The constructor reads every damage option from the
 * mechanic line once: boolean flags, damage cause, an optional element, per-type bonus maps and
 * tag placeholders. buildParameters then keeps each key it does not recognise as an extra
 * placeholder parameter. On every hit, subclasses call doDamage, which resolves the element, the
 * bonus values, the tags and those parameters against the current caster and target. It packs them
 * into a new DamageMetadata and passes that to SkillAdapter.get().doDamage. The mechanic is marked
 * SYNC_ONLY, so this whole path is expected on the main thread.
 */
package io.lumine.mythic.core.skills.damage;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.SkillAdapter;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.damage.DamageMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.event.entity.EntityDamageEvent;

public abstract class DamagingMechanic extends SkillMechanic {
	protected boolean triggerSkills, ignoresArmor, preventImmunity, preventKnockback, ignoresEnchantments;
	protected PlaceholderString element;
	protected EntityDamageEvent.DamageCause cause;
	protected boolean ignoreInvulnerability, damagesHelmet, noAnger, ignoreEffects, ignoreShield, ignoreResistance;

    @MythicField(name = "powerAffectsDamage",
            aliases = {"pad"},
            description = "Whether the skill's power affects damage",
            defValue = "true")
	protected boolean powerAffectsDamage;
	
	/**
	 * Base tags that getTags copies on every call before it appends the placeholder tags, so each
	 * hit starts from this list without changing it.
	 */
	protected Collection<String> tags = Lists.newArrayList();
	/**
	 * Keys are damage types upper-cased with Locale.ROOT, and values stay unresolved placeholders
	 * until doDamage evaluates them per target; TreeMap keeps the keys sorted.
	 */
	protected Map<String, PlaceholderDouble> bonusDamage = Maps.newTreeMap();
	/**
	 * Same key format as bonusDamage, filled from the bonusdamagemodifiers option and resolved the
	 * same way in doDamage.
	 */
	protected Map<String, PlaceholderDouble> bonusDamageMods = Maps.newTreeMap();
	/**
	 * Holds every config key that buildParameters does not skip, under the key's original
	 * spelling, with its value wrapped as a placeholder string for later resolution.
	 */
	protected Map<String, PlaceholderString> parameters = new ConcurrentHashMap<>(); 

	/**
	 * Comma-separated tag list whose entries getTags upper-cases.
	 */
	private PlaceholderString placeholderTags;
	/**
	 * Comma-separated tag list that getTags adds unchanged, keeping its case.
	 */
	private PlaceholderString placeholderRawTags;

	
	/**
	 * Older entry point that builds the File from a path string and takes the line text from the
	 * config itself before delegating.
	 */
	@Deprecated
	public DamagingMechanic(SkillExecutor manager, String file, MythicLineConfig mlc) {
		this(manager, new File(file), mlc.getLine(), mlc);
	}

	@SuppressWarnings("deprecation")
	public DamagingMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);

		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

		this.triggerSkills = mlc.getBoolean(new String[] { "triggerskills", "ts" }, false);
		this.ignoresArmor = mlc.getBoolean(new String[] { "ignorearmor", "ia", "i" }, false);
		this.preventImmunity = mlc.getBoolean(new String[] { "preventimmunity", "pi" }, false);
		this.preventKnockback = mlc.getBoolean(new String[] { "preventknockback", "pkb", "pk" }, false);
		this.ignoresEnchantments = mlc.getBoolean(new String[] { "ignoreenchantments", "ignoreenchants", "ie" }, false);
		this.element = mlc.getPlaceholderString( new String[]{"element", "e", "damagetype"}, null );
		
		this.noAnger = mlc.getBoolean(new String[] { "noanger", "na" }, false);
		this.ignoreInvulnerability = mlc.getBoolean(new String[] { "ignoreinvulnerability", "ignoreinvulnerable", "ii" }, false);
		this.ignoreShield = mlc.getBoolean(new String[] { "ignoreshield", "is" }, false);
		this.damagesHelmet = mlc.getBoolean(new String[] { "damageshelmet", "dh" }, false);
		this.ignoreEffects = mlc.getBoolean(new String[] { "ignoreeffects", "ieff" }, false);
		this.ignoreResistance = mlc.getBoolean(new String[] { "ignoreresistance", "ir" }, false);

		// valueOf throws IllegalArgumentException for any name that is not a DamageCause constant,
		// so a bad value fails construction. The default-locale toUpperCase means "entity_attack"
		// becomes ENTITY_ATTACK.
		this.cause = EntityDamageEvent.DamageCause.valueOf(mlc.getString(new String[] { "damagecause", "dc", "cause" }, "ENTITY_ATTACK").toUpperCase());

		this.powerAffectsDamage = mlc.getBoolean( new String[] {"poweraffectsdamage","pad"}, true );

		// When MythicBukkit.isVolatile() is false, the element is logged as a config error and
		// cleared, so doDamage sees null and adds no element tag.
		if (element != null && !MythicBukkit.isVolatile()) {
			MythicLogger.errorMechanicConfig(this, mlc, "Custom damage types require MythicMobs Premium to use.");
			this.element = null;
		}
		
		this.placeholderTags = mlc.getPlaceholderString( new String[] {"tags","tag"}, null );
		this.placeholderRawTags = mlc.getPlaceholderString( new String[] {"rawtags","rtag"}, null );
		
		// Each entry is a type and a value separated by any run of colons or whitespace. For
		// example, "fire: 2.5" splits into ["fire", "2.5"] and is stored under FIRE. "a:b:c" gives
		// three parts and is rejected as a bad format. When isVolatile() is false, the whole list
		// is skipped with a single error.
		List<String> bonusDamage = mlc.getStringList(new String[]{"bonusdamage"}, null);

		if (bonusDamage != null) {
			if (!MythicBukkit.isVolatile()) {
				MythicLogger.errorMechanicConfig(this, mlc, "Custom damage types require MythicMobs Premium to use.");
			} else {
				for (String entry : bonusDamage) {
					String[] parts = entry.split("[:\\s]+");
					if (parts.length == 2) {
						try {
							String type = parts[0].toUpperCase(Locale.ROOT);
							PlaceholderDouble value = PlaceholderDouble.of(parts[1]);
							this.bonusDamage.put(type, value);
						} catch (NumberFormatException e) {
							MythicLogger.errorMechanicConfig(this, mlc, "Invalid bonus damage value in: " + entry);
						}
					} else {
						MythicLogger.errorMechanicConfig(this, mlc, "Invalid bonus damage format: " + entry);
					}
				}
			}
		}

		// Parsed exactly like bonusdamage, but the results go into bonusDamageMods.
		List<String> bonusDamageModifiers = mlc.getStringList(new String[]{"bonusdamagemodifiers", "bonusdamagemods"}, null);

		if (bonusDamageModifiers != null) {
			if (!MythicBukkit.isVolatile()) {
				MythicLogger.errorMechanicConfig(this, mlc, "Custom damage types require MythicMobs Premium to use.");
			} else {
				for (String entry : bonusDamageModifiers) {
					String[] parts = entry.split("[:\\s]+");
					if (parts.length == 2) {
						try {
							String type = parts[0].toUpperCase(Locale.ROOT);
							PlaceholderDouble value = PlaceholderDouble.of(parts[1]);
							this.bonusDamageMods.put(type, value);
						} catch (NumberFormatException e) {
							MythicLogger.errorMechanicConfig(this, mlc, "Invalid bonus damage modifier value in: " + entry);
						}
					} else {
						MythicLogger.errorMechanicConfig(this, mlc, "Invalid bonus damage modifier format: " + entry);
					}
				}
			}
		}

		// Runs after all named options are read and walks every raw config entry to collect the
		// keys not handled above.
		this.buildParameters(mlc);
	}

	protected void doDamage(SkillMetadata data, AbstractEntity target, double amount) {
		// A multiplier of 1.0 leaves the amount unscaled.
		doDamage(data, target, amount, 1.0D);
	}

	protected void doDamage(SkillMetadata data, AbstractEntity target, double amount, double multiplier) {

		SkillCaster caster = data.getCaster();

		// The element placeholder is resolved with only the caster, so it cannot depend on the
		// target.
		String element = this.element == null ? null : this.element.get(caster);

		// Fresh maps on each call hold the values resolved for this caster and target, so the
		// stored placeholders are never overwritten.
		Map<String, Double> bonusDamage = new TreeMap<>();
		for (Map.Entry<String, PlaceholderDouble> entry : this.bonusDamage.entrySet()) {
			bonusDamage.put(entry.getKey(), entry.getValue().get(data, target));
		}

		Map<String, Double> bonusDamageModifiers = new TreeMap<>();
		for (Map.Entry<String, PlaceholderDouble> entry : this.bonusDamageMods.entrySet()) {
			bonusDamageModifiers.put(entry.getKey(), entry.getValue().get(data, target));
		}

		// Amount, resolved bonuses, element, multiplier, four of the flags and the damage cause go
		// in as constructor arguments; the remaining flags follow as named booleans.
		DamageMetadata meta = new DamageMetadata(caster, data, data.getCasterItem(),amount, bonusDamage, bonusDamageModifiers, element, multiplier, ignoresArmor, preventImmunity, preventKnockback, ignoresEnchantments, cause);
		meta.putBoolean("trigger_skills",			this.triggerSkills);
		meta.putBoolean("ignore_invulnerability",	this.ignoreInvulnerability);
		meta.putBoolean("damages_helmet",			this.damagesHelmet);
		meta.putBoolean("no_anger",					this.noAnger);
		meta.putBoolean("ignore_shield",			this.ignoreShield);
		// no_impact repeats preventKnockback, which is also passed as a constructor argument
		// above.
		meta.putBoolean("no_impact",				this.preventKnockback);
		meta.putBoolean("ignore_effects",			this.ignoreEffects);
		meta.putBoolean("ignore_resistance",		this.ignoreResistance);

		// A resolved element is also added as a tag, ahead of the configured tags.
		if (element != null) {
			meta.putTag(element);
		}

		getTags(data, target).forEach( tag -> meta.putTag(tag) );

		// Each extra parameter is resolved with the skill data only and stored under its original
		// config key.
		this.parameters.forEach( (k,v) -> meta.putObject(k, v.get(data)) );


		SkillAdapter.get().doDamage(meta, target);
		
	}

	/**
	 * Starts from a copy of tags, then appends the split placeholder results; a null placeholder
	 * or a null resolved string adds nothing. Entries are not trimmed. With tags resolving to
	 * "fire, ice", the result is "FIRE" and " ICE". Raw tags resolving to "a,B" add "a" and "B".
	 */
	protected Collection<String> getTags(SkillMetadata data, AbstractEntity target){
		Collection<String> tags = Lists.newArrayList(this.tags);
		if(this.placeholderTags!=null) {
			String tagsString = this.placeholderTags.get(data,target);
			if(tagsString!=null)
				for(String tag : tagsString.split(","))
					tags.add(tag.toUpperCase());
		}
		if(this.placeholderRawTags!=null) {
			String tagsString = this.placeholderRawTags.get(data, target);
			if(tagsString!=null)
				Collections.addAll(tags,tagsString.split(","));
		}
		return tags;
	}
	
	/**
	 * Keys are lower-cased only for matching. Listed keys (the damage options above plus general
	 * mechanic options such as cooldown, delay, repeat, power and origin) are skipped. Any other
	 * key, including ones read elsewhere such as tags or bonusdamage, becomes a parameter.
	 */
	protected void buildParameters(MythicLineConfig config) {
		for( Map.Entry<String, String> entry : config.entrySet() ) {
			switch (entry.getKey().toLowerCase()) {
				case "triggerskills":
				case "ts":
				case "ignorearmor":
				case "ia":
				case "i":
				case "preventimmunity":
				case "pi":
				case "preventknockback":
				case "pkb":
				case "pk":
				case "ignoreenchantments":
				case "ignoreenchants":
				case "ie":
				case "element":
				case "e":
				case "damagetype":
				case "type":
				case "damagecause":
				case "dc":
				case "cause":
				case "cooldown":
				case "cd":
				case "delay":
				case "repeat":
				case "targetinterval":
				case "targeti":
				case "repeatinterval":
				case "repeati":
				case "power":
				case "powersplitbetweentargets":
				case "powersplit":
				case "splitpower":
				case "forcesync":
				case "sync":
				case "targetisorigin":
				case "sourceisorigin":
				case "castfromorigin":
				case "fromorigin":
				case "fo":
				case "origin":
				case "targetcreative":
				case "noanger":
				case "na":
				case "ignoreinvulnerability":
				case "ignoreinvulnerable":
				case "ii":
				case "damageshelmet":
				case "dh":
				case "ignoreeffects":
				case "ieff":
				case "ignoreresistance":
				case "ir":
					// Skips the put for this key and moves on to the next entry.
					continue;
				default:
					this.parameters.put(entry.getKey(), PlaceholderString.of(entry.getValue()));
			}
		}
	}
}
