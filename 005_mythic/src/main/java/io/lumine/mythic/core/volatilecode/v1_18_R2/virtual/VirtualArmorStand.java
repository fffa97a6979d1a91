/*
 * Builds a server-side armor stand object, which is not added to the world here, and shows it to
 * chosen players by sending packets directly. The constructor creates and configures the stand
 * from PacketArmorStandOptions and registers it with VirtualEntity. VirtualEntity's
 * spawn(Collection), update and destroy methods then drive visibility and movement. This class
 * changes only how one player is spawned and how the head pose is set.
 */
package io.lumine.mythic.core.volatilecode.v1_18_R2.virtual;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketArmorStand;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;

import java.util.List;

import net.minecraft.core.Vector3f;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.decoration.EntityArmorStand;
import net.minecraft.world.item.ItemStack;

import org.bukkit.craftbukkit.v1_18_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_18_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_18_R2.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_18_R2.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.util.EulerAngle;

public class VirtualArmorStand extends VirtualEntity implements PacketArmorStand {

    private EntityArmorStand armorStandEntity;
    private PacketArmorStandOptions options;

    public VirtualArmorStand(AbstractLocation location, PacketArmorStandOptions options) {
        // createArmorStand must run before setNMSEntity, because the base class reads the entity's
        // id from the object it is given.
        armorStandEntity = createArmorStand(location, options);
        setNMSEntity(armorStandEntity);
        this.options = options;
    }

    /**
     * Coordinates and rotation come from the location. The small flag, the upside-down flag and
     * the head item are applied only when the options ask for them, so with no head item the slot
     * keeps whatever the new entity started with.
     */
    private EntityArmorStand createArmorStand(AbstractLocation location, PacketArmorStandOptions options) {
        WorldServer nmsWorld = ((CraftWorld) BukkitAdapter.adapt(location.getWorld())).getHandle();
        EntityArmorStand armorStandEntity = new EntityArmorStand(nmsWorld, location.getX(), location.getY(), location.getZ());
        armorStandEntity.a(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        armorStandEntity.j(true);
        armorStandEntity.e(true);

        if (options.getHeadItem() != null)
            armorStandEntity.setItemSlot(EnumItemSlot.f, CraftItemStack.asNMSCopy(options.getHeadItem()), true);

        if (options.isSmall())
            armorStandEntity.a(true);

        if (options.isUpsideDown()) {

            // The name "Dinnerbone" renders the entity upside down; the name itself stays hidden
            armorStandEntity.a(CraftChatMessage.fromStringOrNull("Dinnerbone"));
            armorStandEntity.n(false);
        }

        return armorStandEntity;
    }

    /**
     * Overrides the base spawn so that, besides the spawn and metadata packets, one equipment
     * packet puts the options' head item in slot f. The base spawn(Collection) and
     * updateRenderedPlayers reach this version through dynamic dispatch. All three packets are
     * built on the calling thread; the async task only sends them, in spawn, metadata, equipment
     * order.
     */
    public void spawn(AbstractPlayer target) {
        Player player = BukkitAdapter.adapt(target);
        PacketPlayOutSpawnEntity packetSpawn = new PacketPlayOutSpawnEntity(getNmsEntity());
        List<Pair<EnumItemSlot, ItemStack>> equipmentList = Lists.newArrayList();
        equipmentList.add(new Pair(EnumItemSlot.f, CraftItemStack.asNMSCopy(options.getHeadItem())));
        PacketPlayOutEntityEquipment packetEquipment = new PacketPlayOutEntityEquipment(armorStandEntity.ae(), equipmentList);
        PacketPlayOutEntityMetadata packetMetadata = new PacketPlayOutEntityMetadata(armorStandEntity.ae(), armorStandEntity.ai(), true);
        Schedulers.async().run(() -> {
            ((CraftPlayer) player).getHandle().b.a(packetSpawn);
            ((CraftPlayer) player).getHandle().b.a(packetMetadata);
            ((CraftPlayer) player).getHandle().b.a(packetEquipment);
        });
    }

    /**
     * Bukkit's EulerAngle holds radians, while the Vector3f passed to the entity is in degrees, so
     * a rotation of π/2 around X becomes 90. No packet is sent here.
     */
    @Override
    public void setHeadPose(EulerAngle rot) {

        Vector3f rotation = new Vector3f((float) Math.toDegrees(rot.getX()), (float) Math.toDegrees(rot.getY()), (float) Math.toDegrees(rot.getZ()));

        armorStandEntity.a(rotation);

    }

}
