// Stand-in for the server API (org.bukkit.potion.PotionEffect): an effect type with its duration, level
// and display flags.
package org.bukkit.potion;

import java.util.Objects;

public class PotionEffect {

    public static final int INFINITE_DURATION = -1;

    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean particles;
    private final boolean icon;

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
        // A null type throws NullPointerException here, while the real class throws
        // IllegalArgumentException.
        this.type = Objects.requireNonNull(type, "effect type cannot be null");
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.particles = particles;
        this.icon = icon;
    }

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
        this(type, duration, amplifier, ambient, particles, particles);
    }

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient) {
        this(type, duration, amplifier, ambient, true);
    }

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        // Ambient is true here, whereas the real three-argument constructor passes false.
        this(type, duration, amplifier, true);
    }

    public PotionEffectType getType() {
        return type;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isInfinite() {
        return duration == INFINITE_DURATION;
    }

    public boolean isShorterThan(PotionEffect other) {
        return !isInfinite() && (other.isInfinite() || duration < other.duration);
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean isAmbient() {
        return ambient;
    }

    public boolean hasParticles() {
        return particles;
    }

    public boolean hasIcon() {
        return icon;
    }

    public PotionEffect withDuration(int duration) {
        return new PotionEffect(type, duration, amplifier, ambient, particles, icon);
    }

    public PotionEffect withAmplifier(int amplifier) {
        return new PotionEffect(type, duration, amplifier, ambient, particles, icon);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PotionEffect)) {
            return false;
        }
        PotionEffect o = (PotionEffect) obj;
        return type.equals(o.type) && duration == o.duration && amplifier == o.amplifier && ambient == o.ambient
                && particles == o.particles && icon == o.icon;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, duration, amplifier, ambient, particles, icon);
    }

    @Override
    public String toString() {
        return type.getName() + (ambient ? ":(" : ":") + duration + "t-x" + amplifier + (ambient ? ")" : "");
    }
}
