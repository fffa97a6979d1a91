// Stand-in for the server API (org.bukkit.entity.AreaEffectCloud): a lingering cloud that applies potion effects.
package org.bukkit.entity;

import java.util.List;

import org.bukkit.Particle;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface AreaEffectCloud extends Entity {

    int getDuration();

    void setDuration(int duration);

    int getDurationOnUse();

    void setDurationOnUse(int duration);

    float getRadius();

    void setRadius(float radius);

    float getRadiusOnUse();

    void setRadiusOnUse(float radius);

    float getRadiusPerTick();

    void setRadiusPerTick(float radius);

    Particle getParticle();

    void setParticle(Particle particle);

    <T> void setParticle(Particle particle, T data);

    boolean hasCustomEffects();

    List<PotionEffect> getCustomEffects();

    boolean addCustomEffect(PotionEffect effect, boolean overwrite);

    boolean removeCustomEffect(PotionEffectType type);

    void clearCustomEffects();
}
