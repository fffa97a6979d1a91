// Stand-in for the server API (io.papermc.paper.datacomponent.item.FoodProperties): the food component: nutrition, saturation and whether it can always be eaten.
package io.papermc.paper.datacomponent.item;



public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat) {

    public static Builder food() {
        return new Builder();
    }

    public Builder toBuilder() {
        Builder builder = new Builder();
        builder.nutrition = nutrition;
        builder.saturation = saturation;
        builder.canAlwaysEat = canAlwaysEat;
        return builder;
    }

    public static final class Builder implements io.papermc.paper.datacomponent.DataComponentBuilder<FoodProperties> {
        private int nutrition = 0;
        private float saturation = 0f;
        private boolean canAlwaysEat = false;

        Builder() {
        }

        /**
         * No check here; Paper's builder rejects negative nutrition.
         */
        public Builder nutrition(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        public Builder saturation(float saturation) {
            this.saturation = saturation;
            return this;
        }

        public Builder canAlwaysEat(boolean canAlwaysEat) {
            this.canAlwaysEat = canAlwaysEat;
            return this;
        }

        @Override
        public FoodProperties build() {
            return new FoodProperties(nutrition, saturation, canAlwaysEat);
        }
    }
}
