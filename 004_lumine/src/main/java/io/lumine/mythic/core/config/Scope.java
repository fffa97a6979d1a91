/*
 * Lists the property scopes, each tied to a path string such as "config/config-mobs" that get and
 * toString both return. getConfig hands that path to the running MythicBukkit instance to obtain
 * its property configuration and wraps the result in a MythicConfigImpl.
 */
package io.lumine.mythic.core.config;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.config.properties.PropertyScope;

public enum Scope implements PropertyScope {

    CONFIG("config"),
    CONFIG_GENERAL("config/config-general"),
    CONFIG_ITEMS("config/config-items"),
    CONFIG_MOBS("config/config-mobs"),
    CONFIG_SKILLS("config/config-skills"),
    CONFIG_SPAWNING("config/config-spawning"),

    PACK("packs"),

    STATS("stats"),

    GENERATION("config/config-generation"),

    ENCHANTS("config/config-enchants"),
    ENCHANTS_RARITIES("config/config-enchant-rarities"),

    ARCHETYPES("config/config-archetypes"),

    SPELLS("config/config-spells"),

    ATTRIBUTES("config/config-attributes")
            ;

    /**
     * Path passed to the property config lookup and returned as the PropertyScope value.
     */
    private final String scope;

    Scope(String scope) {
        this.scope = scope;
    }

    @Override
    public String get() {
        return this.scope;
    }

    /**
     * The configuration of this scope's file, shared with the properties of the same scope.
     */
    public MythicConfig getConfig() {
        // A new wrapper is built on every call, so callers get a fresh object each time; it
        // depends on MythicBukkit.inst() being available.
        return new MythicConfigImpl(MythicBukkit.inst().getPropertyConfig(this.scope, false));
    }

    @Override
    public String toString() {
        return this.get();
    }
}
