// Stand-in for the server API (io.papermc.paper.datacomponent.item.ResolvableProfile): a player profile given by name, id or skin parts.
package io.papermc.paper.datacomponent.item;

import net.kyori.adventure.key.Key;

public record ResolvableProfile(String name, java.util.UUID uuid, SkinPatch skinPatch) {

    public static Builder resolvableProfile() {
        return new Builder();
    }

    public static final class Builder implements io.papermc.paper.datacomponent.DataComponentBuilder<ResolvableProfile> {
        private String name = null;
        private java.util.UUID uuid = null;
        private SkinPatch skinPatch = null;

        Builder() {
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder uuid(java.util.UUID uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder skinPatch(SkinPatch skinPatch) {
            this.skinPatch = skinPatch;
            return this;
        }

        @Override
        public ResolvableProfile build() {
            return new ResolvableProfile(name, uuid, skinPatch);
        }
    }

    public record SkinPatch(Key body, Key cape, Key elytra, org.bukkit.profile.PlayerTextures.SkinModel model) {

        public static Builder skinPatch() {
            return new Builder();
        }

        public static final class Builder {
            private Key body;
            private Key cape;
            private Key elytra;
            private org.bukkit.profile.PlayerTextures.SkinModel model;

            public Builder body(Key body) {
                this.body = body;
                return this;
            }

            public Builder cape(Key cape) {
                this.cape = cape;
                return this;
            }

            public Builder elytra(Key elytra) {
                this.elytra = elytra;
                return this;
            }

            public Builder model(org.bukkit.profile.PlayerTextures.SkinModel model) {
                this.model = model;
                return this;
            }

            public SkinPatch build() {
                return new SkinPatch(body, cape, elytra, model);
            }
        }
    }
}
