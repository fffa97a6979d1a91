// Stand-in for the server API (io.papermc.paper.datacomponent.item.BannerPatternLayers): the banner patterns component: the pattern layers in order.
package io.papermc.paper.datacomponent.item;



public record BannerPatternLayers(java.util.List<org.bukkit.block.banner.Pattern> patterns) {

    public static Builder bannerPatternLayers() {
        return new Builder();
    }

    public static final class Builder implements io.papermc.paper.datacomponent.DataComponentBuilder<BannerPatternLayers> {
        private java.util.List<org.bukkit.block.banner.Pattern> patterns = new java.util.ArrayList<>();

        Builder() {
        }

        public Builder add(org.bukkit.block.banner.Pattern value) {
            this.patterns.add(value);
            return this;
        }

        public Builder addAll(java.util.List<? extends org.bukkit.block.banner.Pattern> values) {
            this.patterns.addAll(values);
            return this;
        }

        @Override
        public BannerPatternLayers build() {
            return new BannerPatternLayers(java.util.List.copyOf(patterns));
        }
    }
}
