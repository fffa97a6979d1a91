/*
 * Base class for skill mechanics that damage entities. The constructor reads damage flags,
 * bonus-damage maps, tag options and an optional follow-up skill from the mechanic line. For each
 * hit, doDamage evaluates the placeholders against the current caster and target and puts flags,
 * tags and leftover options on a DamageMetadata. It then passes that metadata to
 * SkillAdapter.get().doDamage, and when that reports damage it runs the follow-up skill on the hit
 * entity. The follow-up skill is looked up in a queued second pass, so it stays empty until the
 * manager runs its second-pass tasks.
 */
package io.lumine.mythic.core.skills.damage;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.SkillAdapter;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.Skill;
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
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.event.entity.EntityDamageEvent;

public abstract class DamagingMechanic extends SkillMechanic {

    protected boolean triggerSkills;
    protected boolean triggerSkillDamage;
    protected boolean ignoresArmor;
    protected boolean preventImmunity;
    protected boolean preventKnockback;
    protected boolean ignoresEnchantments;
    protected PlaceholderString element;
    protected EntityDamageEvent.DamageCause cause;
    protected boolean ignoreInvulnerability;
    protected boolean damagesHelmet;
    protected boolean noAnger;
    protected boolean ignoreEffects;
    protected boolean ignoreShield;
    protected boolean ignoreResistance;
    @MythicField(name = "powerAffectsDamage", aliases = "pad", description = "Whether the skill's power affects damage", defValue = "true")
    protected boolean powerAffectsDamage;
    /**
     * Holds Optional.empty() until the queued second-pass lookup runs, and keeps it when none of
     * ondamageskill, ondamage or then is set.
     */
    @MythicField(name = "onDamage", aliases = "then", version = "5.13", description = "Skill to execute on each target that was actually damaged")
    protected Optional<Skill> onDamageSkill = Optional.empty();

    /**
     * Comma-separated tag lists: entries from tags/tag are upper-cased at use, and entries from
     * rawtags/rtag are kept as written. Each field is null when its option is absent.
     */
    private PlaceholderString placeholderTags;
    private PlaceholderString placeholderRawTags;

    /**
     * Fixed tags that getTags copies before adding the placeholder tags. The constructor never
     * adds to this list, so it starts empty.
     */
    protected Collection<String> tags = Lists.newArrayList();
    /**
     * Keyed by upper-cased damage type and kept in sorted key order by the TreeMap. A type
     * repeated in the config overwrites its earlier value.
     */
    protected Map<String, PlaceholderDouble> bonusDamage = Maps.newTreeMap();
    protected Map<String, PlaceholderDouble> bonusDamageMods = Maps.newTreeMap();
    /**
     * Leftover options from buildParameters, keyed by the option name as written. Each hit
     * evaluates them and stores them on the damage metadata as objects.
     */
    protected Map<String, PlaceholderString> parameters = new ConcurrentHashMap<>();

	/**
	 * Delegates to the File-based constructor and takes the line text from the config itself.
	 */
	@Deprecated
    public DamagingMechanic(SkillExecutor manager, String file, MythicLineConfig mlc) {
        this(manager, new File(file), mlc.getLine(), mlc);
    }
	
    public DamagingMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        // Marks the mechanic with ThreadSafetyLevel.SYNC_ONLY, overriding whatever the superclass
        // constructor set.
        threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

        triggerSkills = mlc.getBoolean(new String[]{"triggerskills", "ts"}, false);
        triggerSkillDamage = mlc.getBoolean(new String[]{"triggerskilldamage", "tsd"}, false);
        ignoresArmor = mlc.getBoolean(new String[]{"ignorearmor", "ia", "i"}, false);
        preventImmunity = mlc.getBoolean(new String[]{"preventimmunity", "pi"}, false);
        preventKnockback = mlc.getBoolean(new String[]{"preventknockback", "pkb", "pk"}, false);
        ignoresEnchantments = mlc.getBoolean(new String[]{"ignoreenchantments", "ignoreenchants", "ie"}, false);
        element = mlc.getPlaceholderString(new String[]{"element", "e", "damagetype"}, null);
        noAnger = mlc.getBoolean(new String[]{"noanger", "na"}, false);
        ignoreInvulnerability = mlc.getBoolean(new String[]{"ignoreinvulnerability", "ignoreinvulnerable", "ii"}, false);
        ignoreShield = mlc.getBoolean(new String[]{"ignoreshield", "is"}, false);
        damagesHelmet = mlc.getBoolean(new String[]{"damageshelmet", "dh"}, false);
        ignoreEffects = mlc.getBoolean(new String[]{"ignoreeffects", "ieff"}, false);
        ignoreResistance = mlc.getBoolean(new String[]{"ignoreresistance", "ir"}, false);
        // The cause name is upper-cased and passed to Enum.valueOf with ENTITY_ATTACK as the
        // default. A name that is not a DamageCause constant makes valueOf throw
        // IllegalArgumentException out of the constructor.
        cause = EntityDamageEvent.DamageCause.valueOf(mlc.getString(new String[]{"damagecause", "dc", "cause"}, "ENTITY_ATTACK").toUpperCase());
        powerAffectsDamage = mlc.getBoolean(new String[]{"poweraffectsdamage", "pad"}, true);

        // When MythicBukkit.isVolatile() is false, a configured element is logged as a config
        // error and dropped. Damage then runs with no element and no element tag.
        if (this.element != null && !MythicBukkit.isVolatile()) {
            MythicLogger.errorMechanicConfig(this, mlc, "Custom damage types require MythicMobs Premium to use.");
            this.element = null;
        }

        placeholderTags = mlc.getPlaceholderString(new String[] { "tags", "tag" }, null);
        placeholderRawTags = mlc.getPlaceholderString(new String[] { "rawtags", "rtag" }, null);

        List<String> bonusDamage = mlc.getStringList(new String[] { "bonusdamage" }, null);
        // The same isVolatile() gate applies here. When it fails, the error is logged once for the
        // whole list and no entry is stored.
        if (bonusDamage != null) {
            if (!MythicBukkit.isVolatile()) {
                MythicLogger.errorMechanicConfig(this, mlc, "Custom damage types require MythicMobs Premium to use.");
            } else {
                for (String entry : bonusDamage) {
                    // Entries split on runs of colons or whitespace. For example, 'fire:5' or
                    // 'fire 5' gives type FIRE and value 5, while 'fire:5:2' splits into three
                    // parts and is reported as a bad format.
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

        // Uses the same format, gate and error handling as bonusdamage, but fills bonusDamageMods.
        List<String> bonusDamageModifiers = mlc.getStringList(new String[] { "bonusdamagemodifiers", "bonusdamagemods" }, null);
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

        String onDamageSkillName = mlc.getString(new String[] { "ondamageskill", "ondamage", "then" });
        // The skill lookup is queued as a second-pass task rather than done now, so onDamageSkill
        // is set only after the constructor returns and the manager runs its queue.
        getManager().queueSecondPass(() -> {
            if (onDamageSkillName != null) {
                onDamageSkill = getManager().getSkill(file, this, onDamageSkillName);
            }
        });

        // Runs last. It scans the whole config and keeps only the keys missing from its skip list.
        this.buildParameters(mlc);
    }

    /**
     * Do damage to the specified entity based on skill data.
     *
     * @param data   The metadata
     * @param target The target entity
     * @param amount The base damage amount
     *
     * @return true if the target was damaged
     */
    protected boolean doDamage(SkillMetadata data, AbstractEntity target, double amount) {
        // A multiplier of 1 leaves the base amount unscaled.
        return this.doDamage(data, target, amount, 1);
    }

    /**
     * Do damage to the specified entity based on skill data.
     *
     * @param data    The metadata
     * @param target  The target entity
     * @param amount  The base damage amount
     * @param pmodify The damage multiplier
     *
     * @return true if the target was damaged
     */
    protected boolean doDamage(SkillMetadata data, AbstractEntity target, double amount, double pmodify) {
        SkillCaster caster = data.getCaster();
        // The element placeholder is resolved from the caster alone, while the bonus values below
        // also see the data and the target.
        String element = this.element == null ? null : this.element.get(caster);

        // Bonus values are re-evaluated on every call into fresh maps, so placeholders can give
        // different numbers per hit. For example, an entry FIRE with value 5 yields FIRE -> 5.0.
        Map<String, Double> bonusDamage = new TreeMap<>();
        for (Map.Entry<String, PlaceholderDouble> entry : this.bonusDamage.entrySet()) {
            bonusDamage.put(entry.getKey(), entry.getValue().get(data, target));
        }

        Map<String, Double> bonusDamageModifiers = new TreeMap<>();
        for (Map.Entry<String, PlaceholderDouble> entry : this.bonusDamageMods.entrySet()) {
            bonusDamageModifiers.put(entry.getKey(), entry.getValue().get(data, target));
        }

        DamageMetadata meta = new DamageMetadata(caster, data, data.getCasterItem(), amount, bonusDamage, bonusDamageModifiers, element, pmodify, ignoresArmor, preventImmunity, preventKnockback, ignoresEnchantments, cause);

        meta.putBoolean("trigger_skills", triggerSkills);
        meta.putBoolean("trigger_skill_damage", triggerSkillDamage);
        meta.putBoolean("ignore_invulnerability", ignoreInvulnerability);
        meta.putBoolean("damages_helmet", damagesHelmet);
        meta.putBoolean("no_anger", noAnger);
        meta.putBoolean("ignore_shield", ignoreShield);
        // no_impact takes its value from preventKnockback rather than from an option of its own.
        meta.putBoolean("no_impact", preventKnockback);
        meta.putBoolean("ignore_effects", ignoreEffects);
        meta.putBoolean("ignore_resistance", ignoreResistance);
        // The resolved element name is added as a tag ahead of the tags from getTags.
        if (element != null) meta.putTag(element);
        this.getTags(data, target).forEach(tag -> meta.putTag(tag));
        // Each leftover option is evaluated with the skill data only, without the target, and
        // stored under its original key.
        parameters.forEach((k, v) -> meta.putObject(k, v.get(data)));

        // Only a true result from the adapter triggers the follow-up skill, and the same value is
        // returned to the caller.
        boolean damaged = SkillAdapter.get().doDamage(meta, target);

        if (damaged && onDamageSkill.isPresent()) {
            // The follow-up runs on a clone built without targets and set to this one entity, so
            // it acts only on the damaged target rather than on every target in data.
            SkillMetadata thenData = data.deepCloneNoTargets();
            thenData.setEntityTarget(target);
            onDamageSkill.get().execute(thenData);
        }

        return damaged;
    }

    /**
     * Builds a new list on each call, starting from the fixed tags and appending the comma-split
     * placeholder results. For example, tags 'fire,ice' and rawtags 'Wet' give FIRE, ICE, Wet.
     * Parts are not trimmed, so 'a, b' yields 'A' and ' B', and duplicates are kept.
     */
    protected Collection<String> getTags(SkillMetadata data, AbstractEntity target) {
        Collection<String> tags = Lists.newArrayList(this.tags);
        if (placeholderTags != null) {
            String parsedTags = placeholderTags.get(data, target);
            // A placeholder that resolves to null adds no tags, and the other list is still read.
            if (parsedTags != null) {
                for (String tag : parsedTags.split(",")) {
                    tags.add(tag.toUpperCase());
                }
            }
        }
        if (placeholderRawTags != null) {
            String parsedTags = placeholderRawTags.get(data, target);
            if (parsedTags != null) {
                Collections.addAll(tags, parsedTags.split(","));
            }
        }

        return tags;
    }

    /**
     * Each key is lower-cased and compared against the option names in the switch; a matching key
     * is skipped. Every other key is stored with its original casing, and its value is wrapped
     * with PlaceholderString.of.
     */
    protected void buildParameters(MythicLineConfig config) {
        for (Map.Entry<String, String> entry : config.entrySet()) {
            switch (entry.getKey().toLowerCase()) {
                case "triggerskills":
                case "ts":
                case "triggerskilldamage":
                case "tsd":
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
                case "ondamageskill":
                case "ondamage":
                case "then":
                    break;
                default:
                    parameters.put(entry.getKey(), PlaceholderString.of(entry.getValue()));
            }
        }
    }
}
