// Stand-in for the server API (io.papermc.paper.datacomponent.item.DeathProtection): the death protection component: the effects applied when it saves its holder.
package io.papermc.paper.datacomponent.item;



public record DeathProtection(java.util.List<io.papermc.paper.datacomponent.item.consumable.ConsumeEffect> deathEffects) {

    public static Builder deathProtection() {
        return new Builder();
    }

    public static final class Builder implements io.papermc.paper.datacomponent.DataComponentBuilder<DeathProtection> {
        private java.util.List<io.papermc.paper.datacomponent.item.consumable.ConsumeEffect> deathEffects = new java.util.ArrayList<>();

        Builder() {
        }

        public Builder addEffect(io.papermc.paper.datacomponent.item.consumable.ConsumeEffect value) {
            this.deathEffects.add(value);
            return this;
        }

        public Builder addEffects(java.util.List<? extends io.papermc.paper.datacomponent.item.consumable.ConsumeEffect> values) {
            this.deathEffects.addAll(values);
            return this;
        }

        @Override
        public DeathProtection build() {
            return new DeathProtection(java.util.List.copyOf(deathEffects));
        }
    }
}
