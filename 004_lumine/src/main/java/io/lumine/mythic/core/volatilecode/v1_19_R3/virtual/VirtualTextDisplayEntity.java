/*
 * Shows a per-player text display entity that exists only as packets. createEntity builds a
 * server-side TextDisplay styled from the options: its text, size, background, line width,
 * billboard mode and a vertical offset. It stores this entity through setNMSEntity. spawn sends
 * spawn and metadata packets built from it. The setters change the text or rotation and raise
 * sendData. Rotation and offset live in four transformation fields that updateTransformation
 * pushes into the entity.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R3.virtual;

import com.mojang.math.Transformation;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplayEntity;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.adventure.text.Component;
import io.lumine.mythic.bukkit.utils.text.Text;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.chat.IChatMutableComponent;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityTypes;

import org.bukkit.craftbukkit.v1_19_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class VirtualTextDisplayEntity extends VirtualEntity implements PacketTextDisplayEntity {

    private Display.TextDisplay displayEntity;

    private PacketTextDisplayEntityOptions options;

    private Vector3f displayScale;
    private Vector3f translation;
    private Quaternionf rotationLeft;
    private Quaternionf rotationRight;

    private static final float DEG2RAD = (float)Math.PI / 180;

    public VirtualTextDisplayEntity(AbstractLocation location, PacketTextDisplayEntityOptions options){
        this.displayEntity = createEntity(location,options);
        this.setNMSEntity(displayEntity);
        this.options = options;
    }


    private Display.TextDisplay createEntity(AbstractLocation location, PacketTextDisplayEntity.PacketTextDisplayEntityOptions options){

        WorldServer nmsWorld = ((CraftWorld) BukkitAdapter.adapt(location.getWorld())).getHandle();
        this.displayEntity = new Display.TextDisplay(EntityTypes.aX, nmsWorld);

        // The Adventure component is serialized to JSON, then parsed back as a native chat
        // component.
        IChatMutableComponent text = IChatBaseComponent.ChatSerializer.a(Text.toJson(options.getText()));
        this.displayEntity.y(options.getHeight());
        this.displayEntity.x(options.getWidth());
        this.displayEntity.c(1);
        this.displayEntity.b(1);
        this.displayEntity.c(options.getBackgroundColor().asARGB());
        this.displayEntity.c(text);
        // Line width is applied only when the options supply one; otherwise the entity's own
        // default stays.
        if (options.getLineWidth() != null)
            this.displayEntity.b(options.getLineWidth());


        // The billboard mode is matched by enum name; valueOf throws IllegalArgumentException if
        // the name has no matching constant.
        this.displayEntity.a(Display.BillboardConstraints.valueOf(options.getBillboard().toString()));

        this.displayEntity.a(location.getX(), location.getY(), location.getZ(), 0, 0);
        this.displayEntity.e(true);



        // The Y offset lifts the text through the transformation, e.g. offset 0.5 gives
        // translation (0, 0.5, 0).
        translation = new Vector3f(0,options.getYOffset(),0);
        rotationLeft = new Quaternionf();
        // Scale components are narrowed from double to float.
        displayScale = new Vector3f((float) options.getScale().getX(),(float) options.getScale().getY(),(float) options.getScale().getZ());
        rotationRight = new Quaternionf();
        updateTransformation();

        return this.displayEntity;
    }

    private Transformation getTransformation(){
        return new Transformation(
                translation,
                rotationLeft,
                displayScale,
                rotationRight);
    }
    private void updateTransformation() { displayEntity.a(getTransformation()); }


    @Override
    public void spawn(AbstractPlayer target) {
        Player player = BukkitAdapter.adapt(target);
        PacketPlayOutSpawnEntity packetSpawn = new  PacketPlayOutSpawnEntity(this.getNmsEntity());
        // The packets capture the entity state at call time, on the calling thread.
        PacketPlayOutEntityMetadata packetData = new PacketPlayOutEntityMetadata(this.getNmsEntity().af(),this.getNmsEntity().aj().c());

        // The two packets are sent separately, spawn first, inside one async task, with no bundle
        // grouping them.
        Schedulers.ensureAsync(() -> {
            ((CraftPlayer) player).getHandle().b.a(packetSpawn);
            ((CraftPlayer) player).getHandle().b.a(packetData);
        });
    }

    @Override
    public void setTextComponent(Component text) {
        // Like the item display setters, this flags the data for resending.
        displayEntity.c(IChatBaseComponent.ChatSerializer.a(Text.toJson(text)));
        // The text is not part of the transformation, so no updateTransformation call is needed.
        this.sendData = true;
    }

    @Override
    public void setRotation(float yaw, float pitch) {
        // This uses the same degree-to-quaternion conversion as the item display. Nothing in this
        // class changes rotationRight after creation, so it stays identity.
        rotationLeft = new Quaternionf().rotateY(-yaw * DEG2RAD).rotateX(-pitch * DEG2RAD);
        updateTransformation();
        this.sendData = true;
    }

}
