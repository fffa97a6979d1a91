// Stand-in for the server API (org.bukkit.loot.LootContext): where and for whom loot is rolled.
package org.bukkit.loot;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;

public final class LootContext {

    public static final int DEFAULT_LOOT_MODIFIER = -1;

    private final Location location;
    private final float luck;
    private final int lootingModifier;
    private final Entity lootedEntity;
    private final HumanEntity killer;

    /**
     * This stub accepts any location, even null or one without a world, whereas Bukkit's
     * constructor rejects a null location or world with IllegalArgumentException.
     */
    private LootContext(Location location, float luck, int lootingModifier, Entity lootedEntity, HumanEntity killer) {
        this.location = location;
        this.luck = luck;
        this.lootingModifier = lootingModifier;
        this.lootedEntity = lootedEntity;
        this.killer = killer;
    }

    public Location getLocation() {
        return location;
    }

    public float getLuck() {
        return luck;
    }

    public int getLootingModifier() {
        return lootingModifier;
    }

    public Entity getLootedEntity() {
        return lootedEntity;
    }

    public HumanEntity getKiller() {
        return killer;
    }

    public static class Builder {
        private final Location location;
        private float luck;
        private int lootingModifier = DEFAULT_LOOT_MODIFIER;
        private Entity lootedEntity;
        private HumanEntity killer;

        public Builder(Location location) {
            this.location = location;
        }

        public Builder luck(float luck) {
            this.luck = luck;
            return this;
        }

        public Builder lootingModifier(int modifier) {
            this.lootingModifier = modifier;
            return this;
        }

        public Builder lootedEntity(Entity lootedEntity) {
            this.lootedEntity = lootedEntity;
            return this;
        }

        public Builder killer(HumanEntity killer) {
            this.killer = killer;
            return this;
        }

        public LootContext build() {
            return new LootContext(location, luck, lootingModifier, lootedEntity, killer);
        }
    }
}
