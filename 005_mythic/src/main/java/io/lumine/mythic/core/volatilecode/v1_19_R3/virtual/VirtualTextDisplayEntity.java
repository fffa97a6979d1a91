/*
 * Shows a text display to players by packets alone. createEntity builds a server-side text display
 * from the options: it parses the text into a chat component and sets the background colour,
 * billboard mode and position. It also seeds the four transformation fields that getTransformation
 * combines. spawn sends the spawn and metadata packets to one player. setRotation replaces only
 * the left rotation, pushes the new transformation into the entity and raises the inherited
 * sendData flag rather than sending anything itself.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R3.virtual;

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

	/**
	 * Degrees-to-radians factor, pi over 180; for example 90 degrees times this gives about
	 * 1.5708.
	 */
	private static final float DEG2RAD = 0.017453292519943295f;

	public VirtualTextDisplayEntity(AbstractLocation location, PacketTextDisplayEntityOptions options) {
		displayEntity = createEntity(location, options);
		setNMSEntity(displayEntity);
		this.options = options;
	}

	private Display.TextDisplay createEntity(AbstractLocation location, PacketTextDisplayEntityOptions options) {
		WorldServer world = ((CraftWorld) BukkitAdapter.adapt(location.getWorld())).getHandle();
		// The field is assigned here as well as returned, because updateTransformation below reads
		// the field before the constructor's own assignment has run.
		displayEntity = new Display.TextDisplay(EntityTypes.aX, world);

		IChatMutableComponent text = IChatBaseComponent.ChatSerializer.a(Text.toJson(Text.parse(options.getText())));
		displayEntity.y(5);
		displayEntity.x(5);
		displayEntity.c(1);
		displayEntity.b(1);
		displayEntity.c(options.getBackgroundColor().asARGB());
		displayEntity.c(text);
		// The billboard is matched by enum constant name, and a name with no matching constant
		// makes valueOf throw IllegalArgumentException.
		displayEntity.a(Display.BillboardConstraints.valueOf(options.getBillboard().toString()));

		displayEntity.a(location.getX(), location.getY(), location.getZ(), 0, 0);
		displayEntity.e(true);

		translation = new Vector3f(0.0f, 0.0f, 0.0f);
		rotationLeft = new Quaternionf();
		displayScale = new Vector3f((float) options.getScale().getX(), (float) options.getScale().getY(), (float) options.getScale().getZ());
		rotationRight = new Quaternionf();

		// This call must come after the four fields above are set, because getTransformation reads
		// each of them.
		updateTransformation();

		return displayEntity;
	}

	private Transformation getTransformation() {
		return new Transformation(translation, rotationLeft, displayScale, rotationRight);
	}

	private void updateTransformation() {
		displayEntity.a(getTransformation());
	}

	@Override
	public void spawn(AbstractPlayer ap) {
		Player player = (Player) BukkitAdapter.adapt(ap);
		PacketPlayOutSpawnEntity packetSpawn = new PacketPlayOutSpawnEntity(getNmsEntity());
		PacketPlayOutEntityMetadata packetData = new PacketPlayOutEntityMetadata(getNmsEntity().af(), getNmsEntity().aj().c());
		// The spawn packet is queued before the metadata, so the client is told about the entity
		// before its data arrives.
		Schedulers.ensureAsync(() -> {
			((CraftPlayer) player).getHandle().b.a(packetSpawn);
			((CraftPlayer) player).getHandle().b.a(packetData);
		});
	}

	@Override
	public void setRotation(float yaw, float pitch) {
		// Yaw is applied about Y and then pitch about X, both negated and in radians; a yaw of 90
		// turns about Y by about -1.5708.
		rotationLeft = new Quaternionf().rotateY(-yaw * DEG2RAD).rotateX(-pitch * DEG2RAD);
		updateTransformation();
		this.sendData = true;
	}
}
