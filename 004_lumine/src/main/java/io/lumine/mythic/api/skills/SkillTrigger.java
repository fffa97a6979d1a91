package io.lumine.mythic.api.skills;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * What starts a skill (~onAttack, ~onDamaged, ~onTimer...). Triggers are registered once by
 * name and aliases and looked up by any of them, case-insensitively, with or without "on".
 */
public class SkillTrigger {

    /**
     * Primary names only; values() reads this map, so aliases never show up as extra triggers.
     */
    private static final Map<String, SkillTrigger> TRIGGERS = new LinkedHashMap<>();
    /**
     * The name and every alias, upper-cased, point to the trigger; the first trigger to claim an
     * alias keeps it.
     */
    private static final Map<String, SkillTrigger> LOOKUP = new LinkedHashMap<>();

    private final String name;
    private final String[] aliases;

    static {
        // The built-in triggers are created by SkillTriggers; loading it here makes them known to
        // get() even when SkillTriggers has not been used yet.
        try {
            Class.forName("io.lumine.mythic.core.skills.SkillTriggers", true, SkillTrigger.class.getClassLoader());
        } catch (ClassNotFoundException ignored) {
        }
    }

    protected SkillTrigger(String name, String... aliases) {
        // The name is stored upper-cased, so create and get match it in any case; aliases are kept
        // as given.
        this.name = name.toUpperCase(Locale.ROOT);
        this.aliases = aliases;
    }

    public static synchronized SkillTrigger create(String name, String... aliases) {
        // Creating a name twice returns the first trigger, and the aliases of the second call are
        // dropped.
        SkillTrigger existing = TRIGGERS.get(name.toUpperCase(Locale.ROOT));
        if (existing != null) {
            return existing;
        }
        SkillTrigger trigger = new SkillTrigger(name, aliases);
        TRIGGERS.put(trigger.name, trigger);
        LOOKUP.put(trigger.name, trigger);
        for (String alias : aliases) {
            LOOKUP.putIfAbsent(alias.toUpperCase(Locale.ROOT), trigger);
        }
        return trigger;
    }

    /**
     * Returns the trigger of that name or alias ("onAttack", "ATTACK", "~onAttack"), or null.
     */
    public static synchronized SkillTrigger get(String name) {
        if (name == null) {
            return null;
        }
        String key = name.trim().toUpperCase(Locale.ROOT);
        if (key.startsWith("~")) {
            key = key.substring(1);
        }
        SkillTrigger trigger = LOOKUP.get(key);
        // "ON" is stripped only after the full key fails, so "onAttack" finds ATTACK while a name
        // that itself starts with ON is still found first.
        if (trigger == null && key.startsWith("ON")) {
            trigger = LOOKUP.get(key.substring(2));
        }
        return trigger;
    }

    public static synchronized Collection<SkillTrigger> values() {
        // A read-only view of the live map, not a copy; triggers created later appear in it.
        return Collections.unmodifiableCollection(TRIGGERS.values());
    }

    public String getName() {
        return this.name;
    }

    /**
     * The trigger's name, as constants of an enum would give it.
     */
    public String name() {
        return this.name;
    }

    public String[] getAliases() {
        // The aliases as passed to create, in their original case.
        return this.aliases;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
