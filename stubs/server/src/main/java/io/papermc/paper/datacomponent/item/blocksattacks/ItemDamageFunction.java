// Stand-in for the server API (io.papermc.paper.datacomponent.item.blocksattacks.ItemDamageFunction): how much durability blocking costs.
package io.papermc.paper.datacomponent.item.blocksattacks;



public record ItemDamageFunction(float threshold, float base, float factor) {

    public static Builder itemDamageFunction() {
        return new Builder();
    }

    public static final class Builder implements io.papermc.paper.datacomponent.DataComponentBuilder<ItemDamageFunction> {
        private float threshold = 1f;
        private float base = 0f;
        private float factor = 1f;

        Builder() {
        }

        public Builder threshold(float threshold) {
            this.threshold = threshold;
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
        public ItemDamageFunction build() {
            return new ItemDamageFunction(threshold, base, factor);
        }
    }
}
