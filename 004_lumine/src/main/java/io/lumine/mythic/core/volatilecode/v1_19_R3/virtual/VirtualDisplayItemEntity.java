/*
 * Shows a per-player item display entity that exists only as packets. The constructor builds a
 * server-side ItemDisplay from the location and options and registers it through setNMSEntity.
 * spawn turns that entity's current state into spawn and metadata packets for one player. The
 * setters change the item or the rotation on the entity and raise sendData so the change can be
 * resent. The four transformation fields are shared state, and each change is pushed into the
 * entity through updateTransformation.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R3.virtual;

import com.mojang.math.Transformation;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketDisplayItemEntity;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;

import java.util.List;

import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemDisplayContext;

import org.bukkit.craftbukkit.v1_19_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_19_R3.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class VirtualDisplayItemEntity extends VirtualEntity implements PacketDisplayItemEntity {

    /**
     * Server-side entity used only as the source of packet data; spawn reads it through
     * getNmsEntity.
     */
    private Display.ItemDisplay displayEntity;

    private PacketDisplayItemEntityOptions options;
    private AbstractLocation startingLocation;

    private Vector3f displayScale;
    private Vector3f translation;
    private Quaternionf rotationLeft;
    private Quaternionf rotationRight;

    /**
     * Converts degrees to radians, e.g. 90 degrees gives about 1.5708.
     */
    private static final float DEG2RAD = (float)Math.PI / 180;

    public VirtualDisplayItemEntity(AbstractLocation location, PacketDisplayItemEntityOptions options){
        this.startingLocation = location;
        // createDisplayEntity assigns displayEntity itself and returns it. It reads the options
        // argument, not the field, because the field is only set afterwards.
        this.displayEntity = createDisplayEntity(location,options);
        this.setNMSEntity(displayEntity);
        this.options = options;
    }


    private Display.ItemDisplay createDisplayEntity(AbstractLocation location, PacketDisplayItemEntity.PacketDisplayItemEntityOptions options){

        WorldServer nmsWorld = ((CraftWorld) BukkitAdapter.adapt(location.getWorld())).getHandle();
        this.displayEntity = new Display.ItemDisplay(EntityTypes.ae, nmsWorld);

        this.displayEntity.y(5f);
        this.displayEntity.x(5f);


        this.displayEntity.a(ItemDisplayContext.f);

        // Yaw and pitch are fixed at 0 here; visible rotation comes from the transformation
        // quaternions instead.
        this.displayEntity.a(location.getX(), location.getY(), location.getZ(), 0, 0);
        this.displayEntity.e(true);
        // asNMSCopy stores a copy, so later edits to the Bukkit ItemStack do not change the
        // displayed item.
        this.displayEntity.a(CraftItemStack.asNMSCopy(options.getItem()));



        // All four fields must be set before updateTransformation, because getTransformation reads
        // every one of them. The start values are zero translation, identity rotations and the
        // configured scale.
        translation = new Vector3f(0,0,0);
        rotationLeft = new Quaternionf();
        displayScale = new Vector3f((float) options.getScale().getX(),(float) options.getScale().getY(),(float) options.getScale().getZ());
        rotationRight = new Quaternionf();
        updateTransformation();


        return this.displayEntity;
    }

    /**
     * Builds the transformation from translation, left rotation, scale and right rotation in that
     * order.
     */
    private Transformation getTransformation(){
        return new Transformation(
                translation,
                rotationLeft,
                displayScale,
                rotationRight);
    }
    /**
     * Every change to a transformation field needs this call afterwards, or the entity keeps the
     * old transformation.
     */
    private void updateTransformation() { displayEntity.a(getTransformation()); }


    @Override
    public void spawn(AbstractPlayer target) {
        Player player = BukkitAdapter.adapt(target);
        // Both packets are built on the calling thread from the entity's state at this moment. The
        // metadata packet carries the entity id and its data values.
        PacketPlayOutSpawnEntity packetSpawn = new  PacketPlayOutSpawnEntity(this.getNmsEntity());
        PacketPlayOutEntityMetadata packetData = new PacketPlayOutEntityMetadata(this.getNmsEntity().af(),this.getNmsEntity().aj().c());

        // Sending is moved off the main thread. The bundle delivers both packets as one unit.
        Schedulers.ensureAsync(() -> {
            // The spawn packet has to reach the client before the metadata packet
            ClientboundBundlePacket bundle = new ClientboundBundlePacket(List.of(packetSpawn, packetData));

            ((CraftPlayer) player).getHandle().b.a(bundle);

        });
    }

    @Override
    public void setItem(ItemStack item) {
        displayEntity.a(CraftItemStack.asNMSCopy(item));
        // The item is updated on the entity only; sendData marks it for a later resend rather than
        // sending now.
        this.sendData = true;
    }

    @Override
    public void setRotation(float yaw, float pitch) {
        // Degrees are negated and converted, then applied about Y first and then X, e.g. yaw 90
        // becomes rotateY(-1.5708).
        rotationLeft = new Quaternionf().rotateY(-yaw * DEG2RAD).rotateX(-pitch * DEG2RAD);
        updateTransformation();
        this.sendData = true;
    }

    @Override
    public void setRotationTransformation(float x, float y, float z) {
        // Unlike setRotation, these angles are taken as radians with no DEG2RAD conversion, e.g. x
        // = 1.5708 turns a quarter about X.
        rotationRight = new Quaternionf().rotationXYZ(x,y,z);
        updateTransformation();
        this.sendData = true;
    }
}
