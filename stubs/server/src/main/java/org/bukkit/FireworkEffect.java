// Stand-in for the server API (org.bukkit.FireworkEffect): one firework burst: shape, colours, fade,
// flicker and trail.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class FireworkEffect {

    public enum Type {
        BALL,
        BALL_LARGE,
        STAR,
        BURST,
        CREEPER
    }

    private final boolean flicker;
    private final boolean trail;
    private final List<Color> colors;
    private final List<Color> fadeColors;
    private final Type type;

    FireworkEffect(boolean flicker, boolean trail, List<Color> colors, List<Color> fadeColors, Type type) {
        if (colors.isEmpty()) {
            throw new IllegalStateException("Cannot make FireworkEffect without any color");
        }
        this.flicker = flicker;
        this.trail = trail;
        this.colors = List.copyOf(colors);
        this.fadeColors = List.copyOf(fadeColors);
        this.type = type;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean hasFlicker() { return flicker; }
    public boolean hasTrail() { return trail; }
    public List<Color> getColors() { return colors; }
    public List<Color> getFadeColors() { return fadeColors; }
    public Type getType() { return type; }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FireworkEffect)) {
            return false;
        }
        FireworkEffect o = (FireworkEffect) obj;
        return flicker == o.flicker && trail == o.trail && type == o.type && colors.equals(o.colors) && fadeColors.equals(o.fadeColors);
    }

    @Override
    public int hashCode() {
        return Objects.hash(flicker, trail, colors, fadeColors, type);
    }

    public static final class Builder {
        private boolean flicker;
        private boolean trail;
        private final List<Color> colors = new ArrayList<>();
        private final List<Color> fadeColors = new ArrayList<>();
        private Type type = Type.BALL;

        Builder() {
        }

        public Builder with(Type type) {
            this.type = Objects.requireNonNull(type, "Cannot have null type");
            return this;
        }

        public Builder withFlicker() { return flicker(true); }
        public Builder flicker(boolean flicker) { this.flicker = flicker; return this; }
        public Builder withTrail() { return trail(true); }
        public Builder trail(boolean trail) { this.trail = trail; return this; }
        /**
         * This stub accepts null, unlike Bukkit, which throws IllegalArgumentException; the null
         * then makes build fail with NullPointerException from List.copyOf.
         */
        public Builder withColor(Color color) { colors.add(color); return this; }
        public Builder withColor(Color... colors) { this.colors.addAll(List.of(colors)); return this; }
        /**
         * A non-Color element throws ClassCastException here, where Bukkit throws
         * IllegalArgumentException.
         */
        public Builder withColor(Iterable<?> colors) { colors.forEach(c -> this.colors.add((Color) c)); return this; }
        public Builder withFade(Color color) { fadeColors.add(color); return this; }
        public Builder withFade(Color... colors) { this.fadeColors.addAll(List.of(colors)); return this; }
        public Builder withFade(Iterable<?> colors) { colors.forEach(c -> this.fadeColors.add((Color) c)); return this; }

        public FireworkEffect build() {
            return new FireworkEffect(flicker, trail, colors, fadeColors, type);
        }
    }
}
