/*
 * Snapshots a potion-effect event from the side of the effect being taken away: the old effect
 * supplies the id, level, duration and display flags, and any replacing effect supplies the next
 * level and duration. applyToSkillMetadata then writes the stored values into the skill's variable
 * registry under effect_* keys, with booleans as the strings "true" or "false". The event is read
 * only once, in the constructor.
 */
package io.lumine.mythic.core.skills.triggers.meta;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;
import io.lumine.mythic.core.skills.variables.VariableRegistry;

import lombok.Getter;

import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

@Getter
public class EffectRemoveMetadata extends SkillTriggerMetadata {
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
    private final int nextLevel;
    private final int nextDuration;
    private final String sourceType;
    private final boolean cleared;

    public EffectRemoveMetadata(EntityPotionEffectEvent event, AbstractEntity entity) {
        this.event = event;
        this.entity = entity;
        PotionEffect oldEffect = event.getOldEffect();
        PotionEffect newEffect = event.getNewEffect();
        // Old effect first, falling back to the new one; with neither, the id resolves to the
        // empty string.
        PotionEffectType type = oldEffect != null ? oldEffect.getType() : (newEffect != null ? newEffect.getType() : null);
        this.effectId = EffectMetadataSupport.resolveEffectId(type);
        // Level and duration describe the effect being lost, so a missing old effect yields 0 for
        // both.
        this.level = EffectMetadataSupport.resolveLevel(oldEffect);
        this.duration = EffectMetadataSupport.resolveDuration(oldEffect);
        this.ambient = oldEffect != null && oldEffect.isAmbient();
        this.particles = oldEffect != null && oldEffect.hasParticles();
        this.icon = oldEffect != null && oldEffect.hasIcon();
        this.cause = event.getCause().name();
        this.action = event.getAction().name();
        // Next level and duration are 0 when nothing replaces the effect, as in a plain removal.
        this.nextLevel = EffectMetadataSupport.resolveLevel(newEffect);
        this.nextDuration = EffectMetadataSupport.resolveDuration(newEffect);
        // The source type repeats the cause string.
        this.sourceType = this.cause;
        // True only for the CLEARED action; other removals leave it false.
        this.cleared = event.getAction() == org.bukkit.event.entity.EntityPotionEffectEvent.Action.CLEARED;
    }

    @Override
    public void applyToSkillMetadata(SkillMetadata skillMetadata) {
        VariableRegistry vars = skillMetadata.getVariables();
        EffectMetadataSupport.putString(vars, "effect_id", this.effectId);
        EffectMetadataSupport.putInt(vars, "effect_level", this.level);
        EffectMetadataSupport.putInt(vars, "effect_duration", this.duration);
        EffectMetadataSupport.putString(vars, "effect_ambient", String.valueOf(this.ambient));
        EffectMetadataSupport.putString(vars, "effect_particles", String.valueOf(this.particles));
        EffectMetadataSupport.putString(vars, "effect_icon", String.valueOf(this.icon));
        EffectMetadataSupport.putString(vars, "effect_cause", this.cause);
        EffectMetadataSupport.putString(vars, "effect_action", this.action);
        // These next_* keys replace the previous_* keys the apply trigger writes, so a skill on
        // this trigger must read effect_next_level rather than effect_previous_level.
        EffectMetadataSupport.putInt(vars, "effect_next_level", this.nextLevel);
        EffectMetadataSupport.putInt(vars, "effect_next_duration", this.nextDuration);
        EffectMetadataSupport.putString(vars, "effect_source_type", this.sourceType);
        EffectMetadataSupport.putString(vars, "effect_cleared", String.valueOf(this.cleared));
    }
}
