// Stand-in for the server API (io.papermc.paper.datacomponent.item.blocksattacks.DamageReduction): one damage reduction of a blocking item.
package io.papermc.paper.datacomponent.item.blocksattacks;



public record DamageReduction(io.papermc.paper.registry.set.RegistryKeySet<org.bukkit.damage.DamageType> type, float horizontalBlockingAngle, float base, float factor) {

    public static Builder damageReduction() {
        return new Builder();
    }

    public static final class Builder implements io.papermc.paper.datacomponent.DataComponentBuilder<DamageReduction> {
        private io.papermc.paper.registry.set.RegistryKeySet<org.bukkit.damage.DamageType> type = null;
        private float horizontalBlockingAngle = 90f;
        private float base = 0f;
        private float factor = 1f;

        Builder() {
        }

        public Builder type(io.papermc.paper.registry.set.RegistryKeySet<org.bukkit.damage.DamageType> type) {
            this.type = type;
            return this;
        }

        public Builder horizontalBlockingAngle(float horizontalBlockingAngle) {
            this.horizontalBlockingAngle = horizontalBlockingAngle;
            return this;
        }

        public Builder base(float base) {
            this.base = base;
            return this;
        }

        public Builder factor(float factor) {
            this.factor = factor;
            return this;
        }

        @Override
        public DamageReduction build() {
            return new DamageReduction(type, horizontalBlockingAngle, base, factor);
        }
    }
}
