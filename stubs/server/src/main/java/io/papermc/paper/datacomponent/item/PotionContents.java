// Stand-in for the server API (io.papermc.paper.datacomponent.item.PotionContents): the potion contents component: colour, name and custom effects.
package io.papermc.paper.datacomponent.item;



/**
 * The server API's potion contents also carries a base potion type; this stub has no such field,
 * so it holds only the custom colour, custom name and custom effects.
 */
public record PotionContents(org.bukkit.Color customColor, String customName, java.util.List<org.bukkit.potion.PotionEffect> customEffects) {

    public static Builder potionContents() {
        return new Builder();
    }

    public Builder toBuilder() {
        Builder builder = new Builder();
        builder.customColor = customColor;
        builder.customName = customName;
        builder.customEffects = new java.util.ArrayList<>(customEffects);
        return builder;
    }

    public static final class Builder implements io.papermc.paper.datacomponent.DataComponentBuilder<PotionContents> {
        private org.bukkit.Color customColor = null;
        private String customName = null;
        private java.util.List<org.bukkit.potion.PotionEffect> customEffects = new java.util.ArrayList<>();

        Builder() {
        }

        public Builder customColor(org.bukkit.Color customColor) {
            this.customColor = customColor;
            return this;
        }

        public Builder customName(String customName) {
            this.customName = customName;
            return this;
        }

        public Builder addCustomEffect(org.bukkit.potion.PotionEffect value) {
            this.customEffects.add(value);
            return this;
        }

        public Builder addCustomEffects(java.util.List<? extends org.bukkit.potion.PotionEffect> values) {
            this.customEffects.addAll(values);
            return this;
        }

        @Override
        public PotionContents build() {
            return new PotionContents(customColor, customName, java.util.List.copyOf(customEffects));
        }
    }
}
