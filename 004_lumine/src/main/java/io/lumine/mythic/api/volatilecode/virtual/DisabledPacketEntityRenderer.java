/*
 * Fallback renderer that every packet entity type can get from its createDisabledRenderer, since
 * it implements each of the six renderer interfaces. It is used when the world handler returns
 * null or throws while creating a renderer. It takes the viewer bookkeeping from
 * PacketEntityRenderer and replaces each packet builder and the sender with versions that produce
 * and send nothing.
 */
package io.lumine.mythic.api.volatilecode.virtual;

import io.lumine.mythic.api.adapters.AbstractPlayer;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * The renderer used when the server has no version module: it keeps track of who would see the
 * entity but builds and sends no packets.
 */
public class DisabledPacketEntityRenderer<T extends PacketEntity<?>> extends PacketEntityRenderer<T> implements
        PacketArmorStand.PacketArmorStandEntityRenderer,
        PacketFallingBlock.PacketFallingBlockEntityRenderer,
        PacketItem.PacketItemEntityRenderer,
        PacketItemDisplay.PacketItemDisplayEntityRenderer,
        PacketTextDisplay.PacketTextDisplayEntityRenderer,
        PacketBlockDisplay.PacketBlockDisplayEntityRenderer {

    /**
     * The wrapper is the packet entity being rendered; the superclass keeps it.
     */
    public DisabledPacketEntityRenderer(T wrapper) {
        super(wrapper);
    }

    @Override
    public Collection<Object> getSpawnPackets(AbstractPlayer target) {
        // An empty list leaves a caller nothing to send when it spawns the entity for a player.
        return Collections.emptyList();
    }

    /**
     * Any packet handed over is dropped.
     */
    @Override
    public void sendPacket(AbstractPlayer player, @NotNull Object packet) {
    }

    /**
     * Each packet factory from here down returns null rather than a packet object.
     */
    @Override
    protected Object bundlePackets(Object packets) {
        return null;
    }

    @Override
    protected Object createSpawnPacket() {
        return null;
    }

    @Override
    protected Object createDataPacket(boolean force) {
        return null;
    }

    @Override
    protected Object createDataPacket(AbstractPlayer player, boolean force) {
        return null;
    }

    @Override
    protected Object createRemovePacket() {
        return null;
    }

    @Override
    protected Object createVelocityPacket(double x, double y, double z) {
        return null;
    }

    @Override
    protected Object createTeleportPacket(double x, double y, double z, float yaw, float pitch) {
        return null;
    }

    @Override
    protected Object createRelativePosPacket(double deltaX, double deltaY, double deltaZ) {
        return null;
    }

    @Override
    protected Object createRelativeRotPacket(float yaw, float pitch) {
        return null;
    }

    @Override
    protected Object createRelativePosRotPacket(double deltaX, double deltaY, double deltaZ, float yaw, float pitch) {
        return null;
    }

    @Override
    protected Object createMountPacket(int vehicleId) {
        return null;
    }

    @Override
    protected Object createPassengerPacket(int passengerId) {
        return null;
    }
}
