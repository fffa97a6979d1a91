// Stand-in for the server API (io.papermc.paper.datacomponent.item.AttackRange): the attack range component.
package io.papermc.paper.datacomponent.item;



public record AttackRange(float minReach, float maxReach, float minCreativeReach, float maxCreativeReach, float hitboxMargin, float mobFactor) {

    public static Builder attackRange() {
        return new Builder();
    }

    public static final class Builder implements io.papermc.paper.datacomponent.DataComponentBuilder<AttackRange> {
        private float minReach = 0f;
        private float maxReach = 3f;
        private float minCreativeReach = 0f;
        private float maxCreativeReach = 5f;
        private float hitboxMargin = 0.3f;
        private float mobFactor = 1f;

        Builder() {
        }

        public Builder minReach(float minReach) {
            this.minReach = minReach;
            return this;
        }

        public Builder maxReach(float maxReach) {
            this.maxReach = maxReach;
            return this;
        }

        public Builder minCreativeReach(float minCreativeReach) {
            this.minCreativeReach = minCreativeReach;
            return this;
        }

        public Builder maxCreativeReach(float maxCreativeReach) {
            this.maxCreativeReach = maxCreativeReach;
            return this;
        }

        public Builder hitboxMargin(float hitboxMargin) {
            this.hitboxMargin = hitboxMargin;
            return this;
        }

        public Builder mobFactor(float mobFactor) {
            this.mobFactor = mobFactor;
            return this;
        }

        @Override
        public AttackRange build() {
            return new AttackRange(minReach, maxReach, minCreativeReach, maxCreativeReach, hitboxMargin, mobFactor);
        }
    }
}
