/*
 * Snapshots a potion-effect change event into final fields at construction and copies them into a
 * skill's variable registry. The effect details come from the new effect, and the previous-level
 * and previous-duration fields come from the old one. Where an effect is null, its level and
 * duration become 0 and its flags become false. Each variable is written by putString or putInt
 * under three spellings of its key.
 */
package io.lumine.mythic.core.skills.triggers.meta;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;
import io.lumine.mythic.core.skills.variables.VariableRegistry;

import java.util.Locale;

import lombok.Getter;

import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

@Getter
public class EffectApplyMetadata extends SkillTriggerMetadata {
    private final EntityPotionEffectEvent event;
    private final AbstractEntity entity;

    private final String effectId;
    private final int level;
    private final int duration;
    private final boolean ambient;
    private final boolean particles;
    private final boolean icon;

    private final String cause;
    private final String action;

    private final int previousLevel;
    private final int previousDuration;
    private final String sourceType;
    private final boolean isNew;
    private final boolean overwrite;

    public EffectApplyMetadata(EntityPotionEffectEvent event, AbstractEntity entity) {
        this.event = event;
        this.entity = entity;

        PotionEffect newEffect = event.getNewEffect();
        PotionEffect oldEffect = event.getOldEffect();
        // The type falls back to the old effect when the new one is null. It is null only when
        // both are null, and resolveEffectId then yields an empty id.
        PotionEffectType effectType = newEffect != null
                ? newEffect.getType()
                : (oldEffect != null ? oldEffect.getType() : null);

        this.effectId = resolveEffectId(effectType);
        this.level = resolveLevel(newEffect);
        this.duration = resolveDuration(newEffect);
        this.ambient = newEffect != null && newEffect.isAmbient();
        this.particles = newEffect != null && newEffect.hasParticles();
        this.icon = newEffect != null && newEffect.hasIcon();

        this.cause = event.getCause().name();
        this.action = event.getAction().name();

        this.previousLevel = resolveLevel(oldEffect);
        this.previousDuration = resolveDuration(oldEffect);
        // sourceType holds the same value as cause, and the two are published under separate keys.
        this.sourceType = cause;
        // isNew depends only on the old effect being absent, whatever the action is.
        this.isNew = oldEffect == null;
        this.overwrite = event.isOverride();
    }

    @Override
    public void applyToSkillMetadata(SkillMetadata skillMetadata) {
        VariableRegistry vars = skillMetadata.getVariables();

        putString(vars, "effect.id", effectId);
        putInt(vars, "effect.level", level);
        putInt(vars, "effect.duration", duration);
        // Flags are stored as the strings "true" or "false", not as numbers.
        putString(vars, "effect.ambient", String.valueOf(ambient));
        putString(vars, "effect.particles", String.valueOf(particles));
        putString(vars, "effect.icon", String.valueOf(icon));
        putString(vars, "effect.cause", cause);
        putString(vars, "effect.action", action);
        putInt(vars, "effect.previous_level", previousLevel);
        putInt(vars, "effect.previous_duration", previousDuration);
        putString(vars, "effect.source_type", sourceType);
        putString(vars, "effect.is_new", String.valueOf(isNew));
        putString(vars, "effect.overwrite", String.valueOf(overwrite));
    }

    private static int resolveLevel(PotionEffect effect) {
        // The level is one above the amplifier, so amplifier 0 gives level 1. A missing effect
        // gives 0, which no present effect can produce.
        return effect == null ? 0 : effect.getAmplifier() + 1;
    }

    private static int resolveDuration(PotionEffect effect) {
        return effect == null ? 0 : effect.getDuration();
    }

    private static String resolveEffectId(PotionEffectType type) {
        if (type == null) return "";
        String legacy = type.getName();
        // A non-blank legacy name is preferred, and otherwise the key's path is used. Both are
        // upper-cased with Locale.ROOT, so "speed" becomes "SPEED" whatever the default locale is.
        if (legacy != null && !legacy.isBlank()) return legacy.toUpperCase(Locale.ROOT);
        return type.getKey().getKey().toUpperCase(Locale.ROOT);
    }

    private static void putString(VariableRegistry vars, String key, String value) {
        vars.putString(key, value);
        // Only dots are replaced. "effect.previous_level" is also stored as
        // "effect_previous_level" and "effect-previous_level", and the underscore already in the
        // key is kept.
        vars.putString(key.replace('.', '_'), value);
        vars.putString(key.replace('.', '-'), value);
    }

    private static void putInt(VariableRegistry vars, String key, int value) {
        vars.putInt(key, value);
        vars.putInt(key.replace('.', '_'), value);
        vars.putInt(key.replace('.', '-'), value);
    }
}
