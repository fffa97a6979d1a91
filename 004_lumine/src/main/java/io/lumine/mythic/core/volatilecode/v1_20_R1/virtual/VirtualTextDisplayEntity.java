package io.lumine.mythic.core.volatilecode.v1_20_R1.virtual;

import com.mojang.math.Transformation;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplayEntity;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.adventure.text.Component;
import io.lumine.mythic.bukkit.utils.logging.Log;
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

/**
 * Text display that exists only as packets; unlike the item display, it sends spawn and metadata
 * as two separate packets.
 */
public class VirtualTextDisplayEntity extends VirtualEntity implements PacketTextDisplayEntity {

	private Display.TextDisplay displayEntity;
	private PacketTextDisplayEntityOptions options;

	// fields that impact the transformation matrix [used to handle rotation/movement/etc]
	private Vector3f displayScale;
	private Vector3f translation;
	private Quaternionf rotationLeft;
	private Quaternionf rotationRight;

	// constant float for converting from degrees to radians (Quaternionf can *only* uses radians)
	private static final float DEG2RAD = 0.017453292f;


	/**
	 * Options are stored only after createEntity returns, so createEntity must use its argument
	 * and not the field.
	 */
	public VirtualTextDisplayEntity(AbstractLocation l, PacketTextDisplayEntityOptions options) {
		// create our entity within this instance
		this.displayEntity = createEntity(l, options);
		// set our nms entity, this is a method inherited from VirtualEntity
		setNMSEntity(this.displayEntity);
		// assign our options
		this.options = options;
	}


	/**
	 * Creates the EntityTextDisplay instance for this instance
	 * @param l the location we want to spawn our entity AT
	 * @param options the options we want to assign to this entity
	 * @return a "TextDisplay" instance that can be used to send packets to players
	 */
	private Display.TextDisplay createEntity(AbstractLocation l, PacketTextDisplayEntityOptions options) {
		// The world handle is needed only to construct the entity; the entity is never added to
		// that world.
		WorldServer nmsWorld = ((CraftWorld) BukkitAdapter.adapt(l.getWorld())).getHandle();

		// create an "empty" text display
		this.displayEntity = new Display.TextDisplay(EntityTypes.aX, nmsWorld);
		
		// convert our text value to an NMS component
		IChatMutableComponent text = IChatBaseComponent.ChatSerializer.a(Text.toJson(options.getText()));

		// set width/height
		this.displayEntity.w(options.getHeight()); // set height
		// Height and width come from options here, while the item display always uses 5.
		this.displayEntity.v(options.getWidth()); // set width
		
		// set our alignment, for now we'll just always set it to the center
		this.displayEntity.c(1);
		// set the flags
		this.displayEntity.b(1);
		
		// set the background color, might need to set background color/flag
		this.displayEntity.c(options.getBackgroundColor().asARGB());
		
		// set our text value
		this.displayEntity.c(text);
		
		// line width, we can allow this to be a null config option so we'll only set the value if it's passed here
		if (options.getLineWidth() != null) this.displayEntity.b(options.getLineWidth());
		
		// set up the billboard from the configured option
		this.displayEntity.a(Display.BillboardConstraints.valueOf(options.getBillboard().toString()));

		// set location; the "y offset" is applied as a translation instead so the text appears lower/hover etc
		this.displayEntity.a(l.getX(), l.getY(), l.getZ(), 0, 0);
		this.displayEntity.e(true); // silent
		
		// The vertical offset lives in the translation, not the position, so changing the rotation
		// later keeps the offset and the spawn coordinates stay at the given location.
		this.translation = new Vector3f(0, options.getYOffset(), 0);
		this.rotationLeft = new Quaternionf();
		// Scale components are narrowed from double to float for the JOML vector.
		this.displayScale = new Vector3f((float) options.getScale().getX(),(float) options.getScale().getY(),(float) options.getScale().getZ());
		this.rotationRight = new Quaternionf();

		// This also sets sendData during construction, which the item display's version does not
		// do.
		updateTransformation();

		return displayEntity;
	}

	/**
	 * Gets a base transformation containing any changes made to this instance's properties
	 * @return a new Transformation instance. This can be sent with packets to update DisplayEntities
	 */
	private Transformation getTransformation() {
		// A new Transformation is built each call from the current fields, so updated rotations
		// take effect here.
		return new Transformation(this.translation, this.rotationLeft, this.displayScale, this.rotationRight);
	}

	/**
	 * Used to apply transformation changes to the DisplayEntity held by this class
	 * Also ensures the "sendData" field for instances of this class is properly updated 
	 */
	private void updateTransformation() {
		// Setting sendData here means callers of this method need not set it themselves.
		this.displayEntity.a(getTransformation());
		this.sendData = true;
	}


	//
	// PACKET RELATED
	//
	@Override
	public void spawn(AbstractPlayer target) {
		// Packets are captured on the calling thread before any async hop, so later changes to the
		// entity are not in this spawn.
		Player player = BukkitAdapter.adapt(target);

		// Spawn packet needs to contain the entity
		PacketPlayOutSpawnEntity packetSpawn = new PacketPlayOutSpawnEntity(this.getNmsEntity());

		// Data packet needs to contain the datawatchers used for all custom values
		PacketPlayOutEntityMetadata packetData = new PacketPlayOutEntityMetadata(this.getNmsEntity().af(),this.getNmsEntity().aj().c());

		// Set everything up asynchronously, if needed
		Schedulers.ensureAsync(() -> {
			// Spawn and send datawatchers
			((CraftPlayer) player).getHandle().c.a(packetSpawn);	
			((CraftPlayer) player).getHandle().c.a(packetData);	
		});
	}

	//
	// TEXT RELATED
	//

	/**
	 * Updates the text displayed by the DisplayTextEntity held by this class
	 * Also ensures the sendData field is properly updated after the text change
	 */
	@Override
	public void setTextComponent(Component text) {
		// Every text change is written to the log, including the full JSON.
		Log.info("set text to {0}",Text.toJson(text));
		// The text goes through JSON to reach the server's chat component type.
		this.displayEntity.c(IChatBaseComponent.ChatSerializer.a(Text.toJson(text)));
		this.sendData = true;
	}

	/**
	 * The yaw and pitch in degrees are negated and converted to radians before being applied as
	 * the left rotation.
	 */
	@Override
	public void setRotation(float yaw, float pitch) {
		// get the altered quarternion
		this.rotationLeft = new Quaternionf().rotateY(-yaw*DEG2RAD).rotateX(-pitch*DEG2RAD);
		// don't forget to update the transformation after making the requested change!
		this.updateTransformation();
	}
}
