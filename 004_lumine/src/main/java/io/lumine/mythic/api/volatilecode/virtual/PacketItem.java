/*
 * A packet-only dropped item with its stack and gravity as dirty-tracked properties. The renderer
 * comes from the world handler's item renderer, or a disabled renderer.
 */
package io.lumine.mythic.api.volatilecode.virtual;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.handlers.VolatileWorldHandler;

import org.bukkit.inventory.ItemStack;

/**
 * A packet-only dropped item, that no one can pick up.
 */
public class PacketItem<R extends PacketItem.PacketItemEntityRenderer> extends BasePacketEntity<R> {

    public final Property<ItemStack> item;
    private final Property<Boolean> hasGravity;

    public PacketItem(AbstractLocation location) {
        super(location);
        // Starting with null leaves the property clean, so no item data is sent until setItem.
        this.item = property(null);
        // Gravity starts on and, being non-null, starts dirty.
        this.hasGravity = property(true);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected R createRenderer(VolatileWorldHandler handler) {
        return (R) handler.createVirtualItemRenderer(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected R createDisabledRenderer() {
        return (R) new DisabledPacketEntityRenderer<>(this);
    }

    public Property<ItemStack> getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        // Marks the property dirty only; the change goes out on the next update.
        this.item.set(item);
    }

    public Property<Boolean> getHasGravity() {
        return hasGravity;
    }

    public void setHasGravity(boolean gravity) {
        this.hasGravity.set(gravity);
    }

    public interface PacketItemEntityRenderer extends IPacketEntityRenderer {

        /**
         * Shows the item being picked up by the player; nothing by default.
         */
        default void collect(AbstractPlayer target) {
        }
    }
}
