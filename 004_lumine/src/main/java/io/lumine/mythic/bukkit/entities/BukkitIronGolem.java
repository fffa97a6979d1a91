/*
 * Sets whether a spawned iron golem counts as player-created, using the Options.PlayerCreated
 * config flag, which defaults to false.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;

import lombok.Getter;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.IronGolem;

@Getter
public class BukkitIronGolem extends BukkitEntityType {

    private boolean isPlayerCreated = false;

    @Override
    public EntityType getBukkitType() {
        return EntityType.IRON_GOLEM;
    }

    @Override
    public int getHeight() {
        return 3;
    }

    @Override
    public void instantiate(MythicConfig mc) {
        this.isPlayerCreated = mc.getBoolean("Options.PlayerCreated", false);
    }

    @Override
    public Entity applyOptions(Entity entity) {
        // The cast throws ClassCastException if the entity is not an iron golem.
        IronGolem e = (IronGolem)entity;

        // Written on every call, so false is applied explicitly and not left to the entity's
        // default.
        e.setPlayerCreated(isPlayerCreated);
        return e;
    }
}
