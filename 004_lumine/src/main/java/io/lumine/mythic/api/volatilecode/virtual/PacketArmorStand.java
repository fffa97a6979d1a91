/*
 * Packet-only armor stand whose head item and head pose are tracked properties, while size and
 * orientation are fixed when it is built. Options come from PacketArmorStandBuilder, whose build
 * passes the builder to the constructor. The renderer comes from the world handler's armor-stand
 * factory, or from the disabled renderer if that fails. Changing the item or the pose sends the
 * change at once through update().
 */
package io.lumine.mythic.api.volatilecode.virtual;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.volatilecode.handlers.VolatileWorldHandler;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

/**
 * An invisible, packet-only armor stand, used to carry an item on its head or as a mount for
 * other packet entities.
 */
public class PacketArmorStand<R extends PacketArmorStand.PacketArmorStandEntityRenderer> extends BasePacketEntity<R> {

    /**
     * Made through property(), so isDirty and clearDirty see the head item and the pose.
     */
    private final Property<ItemStack> headItem;
    private final Property<EulerAngle> rotation;
    /**
     * Plain fields rather than properties: read by the renderer but not tracked, so they cannot
     * change after construction.
     */
    private final boolean small;
    private final boolean upsideDown;

    /**
     * Uses the builder defaults: no head item, a zero pose, normal size and upright.
     */
    public PacketArmorStand(AbstractLocation location) {
        this(location, create());
    }

    public PacketArmorStand(AbstractLocation location, PacketArmorStandBuilder options) {
        super(location);
        this.headItem = property(options.headItem);
        this.rotation = property(options.headPose);
        this.small = options.small;
        this.upsideDown = options.upsideDown;
    }

    public static PacketArmorStandBuilder create() {
        return new PacketArmorStandBuilder();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected R createRenderer(VolatileWorldHandler handler) {
        // The cast holds because R is bounded by the armor-stand renderer interface that the
        // handler returns.
        return (R) handler.createVirtualArmorStandRenderer(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected R createDisabledRenderer() {
        // The disabled renderer implements the armor-stand renderer interface, so the cast matches
        // R's bound.
        return (R) new DisabledPacketEntityRenderer<>(this);
    }

    public Property<ItemStack> getHeadItem() {
        return headItem;
    }

    /**
     * The head pose.
     */
    public Property<EulerAngle> getRotation() {
        return rotation;
    }

    public boolean isSmall() {
        return small;
    }

    public boolean isUpsideDown() {
        return upsideDown;
    }

    /**
     * Sets the pose and sends it at once; each call makes one update.
     */
    public void setHeadPose(EulerAngle pose) {
        this.rotation.set(pose);
        update();
    }

    public void setItem(ItemStack item) {
        this.headItem.set(item);
        update();
    }

    /**
     * The renderer a version module gives for armor stands.
     */
    public interface PacketArmorStandEntityRenderer extends IPacketEntityRenderer {
    }

    public static class PacketArmorStandBuilder {
        private ItemStack headItem;
        /**
         * The head item starts as null and the pose as EulerAngle.ZERO.
         */
        private EulerAngle headPose = EulerAngle.ZERO;
        private boolean small = false;
        private boolean upsideDown = false;

        public PacketArmorStandBuilder headItem(ItemStack item) {
            this.headItem = item;
            return this;
        }

        public PacketArmorStandBuilder headPose(EulerAngle pose) {
            this.headPose = pose;
            return this;
        }

        public PacketArmorStandBuilder small(boolean small) {
            this.small = small;
            return this;
        }

        public PacketArmorStandBuilder upsideDown(boolean upsideDown) {
            this.upsideDown = upsideDown;
            return this;
        }

        /**
         * The constructor reads the builder's values once, so changing the builder later does not
         * change an armor stand already built.
         */
        public <R extends PacketArmorStandEntityRenderer> PacketArmorStand<R> build(AbstractLocation location) {
            return new PacketArmorStand<>(location, this);
        }
    }
}
