// Stand-in for the server API (AreaEffectCloud): an area effect cloud with its custom effects.
package io.lumine.stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.EntityType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Keeps a cloud's custom effects, at most one for each effect type in the order they were added,
 * and its duration, radius and particle settings as plain fields.
 */
public class StubAreaEffectCloud extends StubEntity implements AreaEffectCloud {

    private final Map<PotionEffectType, PotionEffect> customEffects = new LinkedHashMap<>();
    private int duration = 600;
    private int durationOnUse;
    private float radius = 3;
    private float radiusOnUse = -0.5f;
    private float radiusPerTick = -0.005f;
    private Particle particle = Particle.ENTITY_EFFECT;

    public StubAreaEffectCloud(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public <T> void setParticle(Particle particle, T data) {
        // The data argument is dropped here, whereas the server keeps it with the particle.
        this.particle = particle;
    }

    @Override
    public boolean hasCustomEffects() {
        return !customEffects.isEmpty();
    }

    @Override
    public List<PotionEffect> getCustomEffects() {
        return new ArrayList<>(customEffects.values());
    }

    @Override
    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        if (!overwrite && customEffects.containsKey(effect.getType())) {
            return false;
        }
        customEffects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public boolean removeCustomEffect(PotionEffectType type) {
        return customEffects.remove(type) != null;
    }

    @Override
    public void clearCustomEffects() {
        customEffects.clear();
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public int getDurationOnUse() {
        return durationOnUse;
    }

    @Override
    public void setDurationOnUse(int duration) {
        this.durationOnUse = duration;
    }

    @Override
    public float getRadius() {
        return radius;
    }

    @Override
    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    public float getRadiusOnUse() {
        return radiusOnUse;
    }

    @Override
    public void setRadiusOnUse(float radius) {
        this.radiusOnUse = radius;
    }

    @Override
    public float getRadiusPerTick() {
        return radiusPerTick;
    }

    @Override
    public void setRadiusPerTick(float radius) {
        this.radiusPerTick = radius;
    }

    @Override
    public Particle getParticle() {
        return particle;
    }

    @Override
    public void setParticle(Particle particle) {
        this.particle = particle;
    }
}
