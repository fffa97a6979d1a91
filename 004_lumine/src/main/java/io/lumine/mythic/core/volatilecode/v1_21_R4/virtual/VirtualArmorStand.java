/*
 * Renders an armor stand that exists only as packets, keyed by the entity id from the base class.
 * Spawning sends a spawn packet, a forced metadata packet and an equipment packet holding the
 * wrapper's head item. Later metadata builds follow the wrapper's dirty state and write the
 * rotation through its dirty check.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4.virtual;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketArmorStand;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.Vector3f;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketListenerPlayOut;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

import org.bukkit.craftbukkit.v1_21_R4.inventory.CraftItemStack;
import org.bukkit.util.EulerAngle;

public class VirtualArmorStand extends VirtualEntity implements PacketArmorStand.PacketArmorStandEntityRenderer {

	public VirtualArmorStand(PacketArmorStand wrapper) {
		super(wrapper);
	}

	@Override
	public PacketArmorStand<VirtualArmorStand> getWrapper() {
		return (PacketArmorStand) super.getWrapper();
	}
	
	@Override 
	public Collection<Object> getSpawnPackets(AbstractPlayer target) {
        PacketPlayOutSpawnEntity packetSpawn = this.createSpawnPacket();
        PacketPlayOutEntityMetadata packetData = this.createDataPacket(true);

        List<Pair<EnumItemSlot, ItemStack>> equipmentList = Lists.newArrayList();
        equipmentList.add(new Pair<>(EnumItemSlot.f, CraftItemStack.asNMSCopy(getWrapper().getHeadItem().get())));
        PacketPlayOutEntityEquipment packetEquipment = new PacketPlayOutEntityEquipment(getEntityId(), equipmentList);

        return Lists.newArrayList(packetSpawn, packetData, packetEquipment);
    }
	
    @Override
    public PacketPlayOutSpawnEntity createSpawnPacket() {
    	return this.createSpawnPacket(EntityTypes.g);
    }

	@Override
	public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
		// Returns null, not an empty packet, when nothing is dirty and nothing is forced. The
		// dirty flag is cleared before writing.
		if (!this.getWrapper().isDirty() && !force) return null;
		this.getWrapper().clearDirty();

        List<DataWatcher.c<?>> buf = Lists.newArrayList();
        // Indices 0, 1 and 15 hold constants, so only forced builds write them. The index-15 byte
        // is 16|4|2|1 = 23 for a small stand and 16 otherwise.
        if (force) {
        	boolean isSmall = getWrapper().isSmall();
        	writeData(buf, 0, DataWatcherRegistry.a, (byte)0x20);
            writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE);
            writeData(buf, 15, DataWatcherRegistry.a, (byte) (isSmall ? 16 | 4 | 2 | 1 : 16)); // is small?
        }
        
        getWrapper().getRotation().ifDirty(value -> {
        	// The lambda re-reads the property rather than using its argument, and a null angle
        	// writes nothing. EulerAngle is in radians, so x = π/2 is sent as 90.0.
        	EulerAngle rot = getWrapper().getRotation().get();
        	
        	if (rot != null) {
        		Vector3f rotation = new Vector3f((float)Math.toDegrees(rot.getX()), (float)Math.toDegrees(rot.getY()), (float)Math.toDegrees(rot.getZ()));
        		writeData(buf, 16, DataWatcherRegistry.n, rotation);
        	}
        	
        }, force);
        return new PacketPlayOutEntityMetadata(getEntityId(), buf);
	}
	
	/**
	 * Builds the same three packets as getSpawnPackets, but takes no target player and is typed as
	 * game packets.
	 */
	public Collection<Packet<PacketListenerPlayOut>> spawnAsMount() {
        PacketPlayOutSpawnEntity packetSpawn = this.createSpawnPacket();
        PacketPlayOutEntityMetadata packetData = this.createDataPacket(true);

        List<Pair<EnumItemSlot, ItemStack>> equipmentList = Lists.newArrayList();
        equipmentList.add(new Pair<>(EnumItemSlot.f, CraftItemStack.asNMSCopy(getWrapper().getHeadItem().get())));
        PacketPlayOutEntityEquipment packetEquipment = new PacketPlayOutEntityEquipment(getEntityId(), equipmentList);
        
        return Lists.newArrayList(packetSpawn, packetData, packetEquipment);
	}

}
