// Stand-in for the server API (io.papermc.paper.datacomponent.item.BlocksAttacks): the blocks-attacks component: how an item blocks damage.
package io.papermc.paper.datacomponent.item;

import net.kyori.adventure.key.Key;

public record BlocksAttacks(float blockDelaySeconds, float disableCooldownScale, java.util.List<io.papermc.paper.datacomponent.item.blocksattacks.DamageReduction> damageReductions, io.papermc.paper.datacomponent.item.blocksattacks.ItemDamageFunction itemDamage, io.papermc.paper.registry.tag.TagKey<org.bukkit.damage.DamageType> bypassedBy, Key blockSound, Key disableSound) {

    public static Builder blocksAttacks() {
        return new Builder();
    }

    public static final class Builder implements io.papermc.paper.datacomponent.DataComponentBuilder<BlocksAttacks> {
        private float blockDelaySeconds = 0f;
        private float disableCooldownScale = 1f;
        private java.util.List<io.papermc.paper.datacomponent.item.blocksattacks.DamageReduction> damageReductions = new java.util.ArrayList<>();
        private io.papermc.paper.datacomponent.item.blocksattacks.ItemDamageFunction itemDamage = null;
        private io.papermc.paper.registry.tag.TagKey<org.bukkit.damage.DamageType> bypassedBy = null;
        private Key blockSound = null;
        private Key disableSound = null;

        Builder() {
        }

        public Builder blockDelaySeconds(float blockDelaySeconds) {
            this.blockDelaySeconds = blockDelaySeconds;
            return this;
        }

        public Builder disableCooldownScale(float disableCooldownScale) {
            this.disableCooldownScale = disableCooldownScale;
            return this;
        }

        public Builder addDamageReduction(io.papermc.paper.datacomponent.item.blocksattacks.DamageReduction value) {
            this.damageReductions.add(value);
            return this;
        }

        public Builder damageReductions(java.util.List<? extends io.papermc.paper.datacomponent.item.blocksattacks.DamageReduction> values) {
            this.damageReductions.addAll(values);
            return this;
        }

        public Builder itemDamage(io.papermc.paper.datacomponent.item.blocksattacks.ItemDamageFunction itemDamage) {
            this.itemDamage = itemDamage;
            return this;
        }

        public Builder bypassedBy(io.papermc.paper.registry.tag.TagKey<org.bukkit.damage.DamageType> bypassedBy) {
            this.bypassedBy = bypassedBy;
            return this;
        }

        public Builder blockSound(Key blockSound) {
            this.blockSound = blockSound;
            return this;
        }

        public Builder disableSound(Key disableSound) {
            this.disableSound = disableSound;
            return this;
        }

        @Override
        public BlocksAttacks build() {
            return new BlocksAttacks(blockDelaySeconds, disableCooldownScale, java.util.List.copyOf(damageReductions), itemDamage, bypassedBy, blockSound, disableSound);
        }
    }
}
