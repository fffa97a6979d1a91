package io.lumine.mythic.api.volatilecode.virtual;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;

import lombok.Builder;
import lombok.Getter;

import org.bukkit.inventory.ItemStack;

/**
 * An item display that exists only as packets, made by the version's code from its options.
 */
public interface PacketDisplayItemEntity {

    void spawn(AbstractPlayer target);

    void setItem(ItemStack item);

    void setRotation(float yaw, float pitch);

    void setRotationTransformation(float x, float y, float z);

    @Getter
    @Builder
    class PacketDisplayItemEntityOptions {
        private final ItemStack item;
        private final AbstractVector scale;
    }
}
