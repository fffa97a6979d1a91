/*
 * Shows an armor stand to chosen players through packets alone. The constructor builds a server
 * armor stand from the location and options and registers it with the VirtualEntity base. That
 * base uses the entity's id and metadata for every packet it builds. This class replaces the
 * per-player spawn so the head slot is also sent as an equipment packet. Visibility tracking,
 * updates and destroys come from the base class.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R2.virtual;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketArmorStand;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;

import java.util.List;

import net.minecraft.core.Vector3f;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.decoration.EntityArmorStand;
import net.minecraft.world.item.ItemStack;

import org.bukkit.craftbukkit.v1_19_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_19_R2.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_19_R2.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.util.EulerAngle;

public class VirtualArmorStand extends VirtualEntity implements PacketArmorStand {

    /**
     * Kept alongside the base's entity reference so armor-stand methods such as setHeadPose can
     * use it without casting.
     */
    private EntityArmorStand armorStandEntity;
    /**
     * Kept so spawn can send the configured head item each time a player comes into range.
     */
    private PacketArmorStand.PacketArmorStandOptions options;

    public VirtualArmorStand(AbstractLocation location, PacketArmorStandOptions options) {
        this.armorStandEntity = createArmorStand(location, options);
        // Must run before the base can build any packet, because it captures the entity id and the
        // render distance.
        setNMSEntity(armorStandEntity);
        this.options = options;
    }

    private EntityArmorStand createArmorStand(AbstractLocation location, PacketArmorStandOptions options) {
        WorldServer nmsWorld = ((CraftWorld) BukkitAdapter.adapt(location.getWorld())).getHandle();
        EntityArmorStand armorStandEntity = new EntityArmorStand(nmsWorld, location.getX(), location.getY(), location.getZ());
        armorStandEntity.a(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        armorStandEntity.j(true);
        armorStandEntity.e(true);
        // The head slot is filled only when an item is configured, so the entity's metadata
        // carries no head item otherwise.
        if (options.getHeadItem() != null) {
            armorStandEntity.setItemSlot(EnumItemSlot.f, CraftItemStack.asNMSCopy(options.getHeadItem()), true);
        }
        if (options.isSmall()) {
            armorStandEntity.a(true);
        }
        // For the upside-down option the stand gets a fixed custom name.
        if (options.isUpsideDown()) {
            armorStandEntity.b(CraftChatMessage.fromStringOrNull("Dinnerbone"));
            armorStandEntity.n(false);
        }
        return armorStandEntity;
    }

    @Override
    public void spawn(AbstractPlayer target) {
        Player player = BukkitAdapter.adapt(target);
        getNmsEntity().a(getNmsEntity().dk(), getNmsEntity().dm(), getNmsEntity().dq(), 0, 0);
        PacketPlayOutSpawnEntity packetSpawn = new PacketPlayOutSpawnEntity(getNmsEntity());
        List<Pair<EnumItemSlot, ItemStack>> equipmentList = Lists.newArrayList();
        // The head item is sent here as its own equipment packet, alongside the metadata built
        // from the entity.
        equipmentList.add(new Pair(EnumItemSlot.f, CraftItemStack.asNMSCopy(options.getHeadItem())));
        PacketPlayOutEntityEquipment packetEquipment = new PacketPlayOutEntityEquipment(armorStandEntity.ah(), equipmentList);
        PacketPlayOutEntityMetadata packetMetadata = new PacketPlayOutEntityMetadata(armorStandEntity.ah(), armorStandEntity.al().c());
        // The packets go out as spawn, then metadata, then equipment, so the client already has
        // the entity when the packets that refer to its id arrive.
        Schedulers.async().run(() -> {
            ((CraftPlayer) player).getHandle().b.a((Packet) packetSpawn);
            ((CraftPlayer) player).getHandle().b.a((Packet) packetMetadata);
            ((CraftPlayer) player).getHandle().b.a((Packet) packetEquipment);
        });
    }

    @Override
    public void setHeadPose(EulerAngle rot) {
        Vector3f rotation;
        rotation = new Vector3f((float) Math.toDegrees(rot.getX()),(float) Math.toDegrees(rot.getY()), (float) Math.toDegrees(rot.getZ()));
        armorStandEntity.a(rotation);
    }
}
