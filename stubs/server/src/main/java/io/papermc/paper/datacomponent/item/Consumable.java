// Stand-in for the server API (io.papermc.paper.datacomponent.item.Consumable): the consumable component: how long using takes, its animation, sound and effects.
package io.papermc.paper.datacomponent.item;

import net.kyori.adventure.key.Key;

public record Consumable(float consumeSeconds, io.papermc.paper.datacomponent.item.consumable.ItemUseAnimation animation, Key sound, boolean hasConsumeParticles, java.util.List<io.papermc.paper.datacomponent.item.consumable.ConsumeEffect> consumeEffects) {

    public static Builder consumable() {
        return new Builder();
    }

    public Builder toBuilder() {
        Builder builder = new Builder();
        builder.consumeSeconds = consumeSeconds;
        builder.animation = animation;
        builder.sound = sound;
        builder.hasConsumeParticles = hasConsumeParticles;
        builder.consumeEffects = new java.util.ArrayList<>(consumeEffects);
        return builder;
    }

    public static final class Builder implements io.papermc.paper.datacomponent.DataComponentBuilder<Consumable> {
        private float consumeSeconds = 1.6f;
        private io.papermc.paper.datacomponent.item.consumable.ItemUseAnimation animation = io.papermc.paper.datacomponent.item.consumable.ItemUseAnimation.EAT;
        private Key sound = Key.key("entity.generic.eat");
        private boolean hasConsumeParticles = true;
        private java.util.List<io.papermc.paper.datacomponent.item.consumable.ConsumeEffect> consumeEffects = new java.util.ArrayList<>();

        Builder() {
        }

        /**
         * Negative seconds are kept here, unlike Paper's builder, which rejects them.
         */
        public Builder consumeSeconds(float consumeSeconds) {
            this.consumeSeconds = consumeSeconds;
            return this;
        }

        public Builder animation(io.papermc.paper.datacomponent.item.consumable.ItemUseAnimation animation) {
            this.animation = animation;
            return this;
        }

        public Builder sound(Key sound) {
            this.sound = sound;
            return this;
        }

        public Builder hasConsumeParticles(boolean hasConsumeParticles) {
            this.hasConsumeParticles = hasConsumeParticles;
            return this;
        }

        public Builder addEffect(io.papermc.paper.datacomponent.item.consumable.ConsumeEffect value) {
            this.consumeEffects.add(value);
            return this;
        }

        public Builder addEffects(java.util.List<? extends io.papermc.paper.datacomponent.item.consumable.ConsumeEffect> values) {
            this.consumeEffects.addAll(values);
            return this;
        }

        @Override
        public Consumable build() {
            return new Consumable(consumeSeconds, animation, sound, hasConsumeParticles, java.util.List.copyOf(consumeEffects));
        }
    }
}
