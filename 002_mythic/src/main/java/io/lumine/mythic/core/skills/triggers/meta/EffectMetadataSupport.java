/*
 * Shared helpers for both effect trigger metadata classes: they turn a possibly null potion effect
 * into level, duration and an upper-case effect id, and pass typed values to the variable
 * registry.
 */
package io.lumine.mythic.core.skills.triggers.meta;

import io.lumine.mythic.core.skills.variables.VariableRegistry;

import java.util.Locale;

import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

final class EffectMetadataSupport {
    private EffectMetadataSupport() {}

    static int resolveLevel(PotionEffect effect) {
        // A null effect gives 0; otherwise the zero-based amplifier is shifted up by one.
        return effect == null ? 0 : effect.getAmplifier() + 1;
    }

    static int resolveDuration(PotionEffect effect) {
        return effect == null ? 0 : effect.getDuration();
    }

    /**
     * Prefers the type's name in upper case; if that is null or blank it falls back to the path of
     * its namespaced key, so a key minecraft:speed yields SPEED.
     */
    static String resolveEffectId(PotionEffectType type) {
        if (type == null) {
            return "";
        }
        String legacy = type.getName();
        if (legacy != null && !legacy.isBlank()) {
            return legacy.toUpperCase(Locale.ROOT);
        }
        return type.getKey().getKey().toUpperCase(Locale.ROOT);
    }

    static void putString(VariableRegistry vars, String key, String value) {
        vars.putString(key, value);
    }

    static void putInt(VariableRegistry vars, String key, int value) {
        vars.putInt(key, value);
    }
}
