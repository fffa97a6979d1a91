/*
 * Block display that adds one tracked property, the shown block data, to the options PacketDisplay
 * shares. Its renderer comes from createVirtualDisplayBlockEntityRenderer, which returns null
 * unless a version module overrides it, so by default the disabled renderer is used.
 */
package io.lumine.mythic.api.volatilecode.virtual;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.volatilecode.handlers.VolatileWorldHandler;

import org.bukkit.block.data.BlockData;

/**
 * A packet-only block display.
 */
public class PacketBlockDisplay<R extends PacketBlockDisplay.PacketBlockDisplayEntityRenderer> extends PacketDisplay<R> {

    private final Property<BlockData> blockData;

    /**
     * Uses the default display options with just the block data set.
     */
    public PacketBlockDisplay(AbstractLocation location, BlockData blockData) {
        this(location, create().blockData(blockData));
    }

    public PacketBlockDisplay(AbstractLocation location, PacketBlockDisplayBuilder options) {
        super(location, options);
        // Registered after the properties of PacketDisplay, so it is tracked like them.
        this.blockData = property(options.blockData);
    }

    public static PacketBlockDisplayBuilder create() {
        return new PacketBlockDisplayBuilder();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected R createRenderer(VolatileWorldHandler handler) {
        return (R) handler.createVirtualDisplayBlockEntityRenderer(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected R createDisabledRenderer() {
        return (R) new DisabledPacketEntityRenderer<>(this);
    }

    public Property<BlockData> getBlockData() {
        return blockData;
    }

    /**
     * Unlike the PacketDisplay setters, this one sends the change at once through update().
     */
    public void setBlockData(BlockData data) {
        this.blockData.set(data);
        update();
    }

    public interface PacketBlockDisplayEntityRenderer extends IPacketEntityRenderer {
    }

    public static class PacketBlockDisplayBuilder extends PacketDisplay.DisplayBuilder<PacketBlockDisplayBuilder> {
        private BlockData blockData;

        public PacketBlockDisplayBuilder blockData(BlockData blockData) {
            this.blockData = blockData;
            return this;
        }

        /**
         * The builder is read once by the constructor.
         */
        public <R extends PacketBlockDisplayEntityRenderer> PacketBlockDisplay<R> build(AbstractLocation location) {
            return new PacketBlockDisplay<>(location, this);
        }
    }
}
