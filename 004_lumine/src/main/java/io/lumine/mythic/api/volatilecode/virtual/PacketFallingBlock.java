/*
 * A packet-only falling block whose block data and gravity are dirty-tracked properties. It gets
 * its renderer from the world handler, or a disabled renderer when the handler is missing;
 * BasePacketEntity makes that choice.
 */
package io.lumine.mythic.api.volatilecode.virtual;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.volatilecode.handlers.VolatileWorldHandler;

import org.bukkit.block.data.BlockData;

/**
 * A packet-only falling block showing the block data.
 */
public class PacketFallingBlock<R extends PacketFallingBlock.PacketFallingBlockEntityRenderer> extends BasePacketEntity<R> {

    private final Property<BlockData> blockData;
    private final Property<Boolean> hasGravity;

    public PacketFallingBlock(AbstractLocation location, BlockData blockData) {
        super(location);
        this.blockData = property(blockData);
        // Gravity starts off. Because false is not null, the property starts dirty and is sent
        // with the first data.
        this.hasGravity = property(false);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected R createRenderer(VolatileWorldHandler handler) {
        // The handler's return type is cast unchecked to R; the caller's choice of R must match
        // what the handler builds.
        return (R) handler.createVirtualBlockRenderer(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected R createDisabledRenderer() {
        return (R) new DisabledPacketEntityRenderer<>(this);
    }

    public Property<BlockData> getBlockData() {
        return blockData;
    }

    public Property<Boolean> getHasGravity() {
        return hasGravity;
    }

    public void setHasGravity(boolean gravity) {
        this.hasGravity.set(gravity);
    }

    public interface PacketFallingBlockEntityRenderer extends IPacketEntityRenderer {
    }
}
