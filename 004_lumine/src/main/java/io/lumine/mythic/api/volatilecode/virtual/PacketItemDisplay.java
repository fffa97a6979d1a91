/*
 * A packet-only item display whose stack and display transform are dirty-tracked properties. Its
 * starting values, and the shared display options, come from a PacketItemDisplayBuilder.
 */
package io.lumine.mythic.api.volatilecode.virtual;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.volatilecode.handlers.VolatileWorldHandler;

import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;

/**
 * A packet-only item display, used for item bullets and drop effects.
 */
public class PacketItemDisplay<R extends PacketItemDisplay.PacketItemDisplayEntityRenderer> extends PacketDisplay<R> {

    private final Property<ItemStack> item;
    private final Property<ItemDisplay.ItemDisplayTransform> displayTransform;

    public PacketItemDisplay(AbstractLocation location) {
        // Uses a fresh builder, so the item is null and the transform is NONE.
        this(location, create());
    }

    public PacketItemDisplay(AbstractLocation location, PacketItemDisplayBuilder options) {
        super(location, options);
        // A null item makes a clean property, so only a later setItem sends it.
        this.item = property(options.item);
        this.displayTransform = property(options.displayTransform);
    }

    public static PacketItemDisplayBuilder create() {
        return new PacketItemDisplayBuilder();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected R createRenderer(VolatileWorldHandler handler) {
        return (R) handler.createVirtualDisplayItemEntityRenderer(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected R createDisabledRenderer() {
        return (R) new DisabledPacketEntityRenderer<>(this);
    }

    public Property<ItemStack> getItem() {
        return item;
    }

    public Property<ItemDisplay.ItemDisplayTransform> getDisplayTransform() {
        return displayTransform;
    }

    public void setItem(ItemStack item) {
        this.item.set(item);
        // Unlike the gravity setters of the other packet entities, this sends the change at once
        // through update().
        update();
    }

    public interface PacketItemDisplayEntityRenderer extends IPacketEntityRenderer {
    }

    public static class PacketItemDisplayBuilder extends PacketDisplay.DisplayBuilder<PacketItemDisplayBuilder> {
        private ItemStack item;
        /**
         * Defaults to NONE unless displayTransform is called. Passing null stores null, which then
         * starts clean.
         */
        private ItemDisplay.ItemDisplayTransform displayTransform = ItemDisplay.ItemDisplayTransform.NONE;

        public PacketItemDisplayBuilder item(ItemStack item) {
            this.item = item;
            return this;
        }

        public PacketItemDisplayBuilder displayTransform(ItemDisplay.ItemDisplayTransform transform) {
            this.displayTransform = transform;
            return this;
        }

        public <R extends PacketItemDisplayEntityRenderer> PacketItemDisplay<R> build(AbstractLocation location) {
            // Reads the builder's fields at construction, so the builder can be changed and reused
            // afterwards.
            return new PacketItemDisplay<>(location, this);
        }
    }
}
