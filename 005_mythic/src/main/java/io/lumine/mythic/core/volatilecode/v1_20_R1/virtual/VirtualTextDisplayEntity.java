/*
 * Builds a text display entity that exists only as packets sent to chosen players. The constructor
 * creates the server entity from the options, then sets its text, background color, billboard
 * mode, position and a transformation made from four fields. spawn sends one player a spawn packet
 * and a metadata packet. setRotation replaces the left rotation and reapplies the transformation.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.virtual;

import com.mojang.math.Transformation;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplayEntity;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.text.Text;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.chat.IChatMutableComponent;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityTypes;

import org.bukkit.craftbukkit.v1_20_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class VirtualTextDisplayEntity extends VirtualEntity implements PacketTextDisplayEntity {

    private Display.TextDisplay displayEntity;

    private PacketTextDisplayEntityOptions options;

    /**
     * createEntity already assigns displayEntity itself. Its return value is stored again, and
     * options is kept only after the entity exists.
     */
    public VirtualTextDisplayEntity(AbstractLocation location, PacketTextDisplayEntityOptions options) {
        super();
        this.displayEntity = createEntity(location, options);
        this.setNMSEntity(this.displayEntity);
        this.options = options;
    }

    /**
     * These are the transformation parts. createEntity sets them before its first
     * updateTransformation call, so each stays non-null from then on.
     */
    private Vector3f translation;
    private Quaternionf rotationLeft;
    private Vector3f displayScale;
    private Quaternionf rotationRight;

    private Display.TextDisplay createEntity(AbstractLocation location, PacketTextDisplayEntityOptions options) {
        WorldServer nmsWorld = ((CraftWorld) BukkitAdapter.adapt(location.getWorld())).getHandle();
        this.displayEntity = new Display.TextDisplay(EntityTypes.aX, nmsWorld);

        // The option text is parsed by the Text utility, turned into JSON and deserialized back
        // into a chat component.
        IChatMutableComponent text  = IChatBaseComponent.ChatSerializer.a(Text.toJson(Text.parse(options.getText())));
        this.displayEntity.w(5f);
        this.displayEntity.v(5f);
        this.displayEntity.c(1);
        this.displayEntity.b(1);
        this.displayEntity.c(options.getBackgroundColor().asARGB());
        this.displayEntity.c(text);
        // The billboard mode is matched by enum name, so valueOf throws IllegalArgumentException
        // when no constant has that name.
        this.displayEntity.a(Display.BillboardConstraints.valueOf(options.getBillboard().toString()));
        // The entity takes the location's coordinates with zero yaw and pitch.
        this.displayEntity.a(location.getX(), location.getY(), location.getZ(), 0, 0);

        this.displayEntity.e(true);

        this.translation = new Vector3f(0,0,0);
        this.rotationLeft = new Quaternionf();
        // Translation starts at zero and both rotations start as identity. Only the scale comes
        // from the options, with each axis cast to float.
        this.displayScale = new Vector3f((float) options.getScale().getX(), (float) options.getScale().getY(), (float) options.getScale().getZ());
        this.rotationRight = new Quaternionf();

        updateTransformation();

        return this.displayEntity;
    }

    private Transformation getTransformation(){
        return new Transformation(translation, rotationLeft, displayScale, rotationRight);
    }

    private void updateTransformation(){
        // The transformation is rebuilt from the current fields and applied, then the inherited
        // sendData flag is set.
        this.displayEntity.a(getTransformation());
        this.sendData = true;
    }

    @Override
    public void spawn(AbstractPlayer target) {
        Player player = BukkitAdapter.adapt(target);

        PacketPlayOutSpawnEntity packetSpawn = new PacketPlayOutSpawnEntity(this.getNmsEntity());
        // Both packets are built at call time on the calling thread, so the metadata reflects the
        // entity's state at that moment.
        PacketPlayOutEntityMetadata packetData = new PacketPlayOutEntityMetadata(this.getNmsEntity().af(), this.getNmsEntity().aj().c());

        // Only the packet sending goes through Schedulers.ensureAsync.
        Schedulers.ensureAsync(() -> {
            ((CraftPlayer) player).getHandle().c.a(packetSpawn);
            ((CraftPlayer) player).getHandle().c.a(packetData);
        });
    }

    /**
     * This is pi/180 as a float.
     */
    private static final float DEG2RAD = 0.017453292F;

    @Override
    public void setRotation(float yaw, float pitch) {
        // Angles are negated before rotation. For example, yaw 90 gives rotateY(-1.5708 rad), and
        // the right rotation stays unchanged.
        this.rotationLeft = new Quaternionf().rotateY(-yaw * DEG2RAD).rotateX(-pitch * DEG2RAD);
        updateTransformation();
    }
}
