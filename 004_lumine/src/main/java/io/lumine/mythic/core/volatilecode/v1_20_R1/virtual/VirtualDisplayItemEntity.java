package io.lumine.mythic.core.volatilecode.v1_20_R1.virtual;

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

import org.bukkit.craftbukkit.v1_20_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R1.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Holds one item display that exists only as packets sent to chosen players; it is never added to
 * the world.
 */
public class VirtualDisplayItemEntity extends VirtualEntity implements PacketDisplayItemEntity {

	private Display.ItemDisplay displayEntity;
	private PacketDisplayItemEntityOptions options;
	private AbstractLocation startingLocation;

	// fields that impact the transformation matrix [used to handle rotation/movement/etc]
	private Vector3f displayScale;
	private Vector3f translation;
	private Quaternionf rotationLeft;
	private Quaternionf rotationRight;
	
	// constant float for converting from degrees to radians (Quaternionf can *only* uses radians)
	private static final float DEG2RAD = 0.017453292f;
	
	
	/**
	 * The entity is built from the location and options before they are stored, so creation reads
	 * the arguments directly and not the fields.
	 */
	public VirtualDisplayItemEntity(AbstractLocation l, PacketDisplayItemEntityOptions options) {
		this.startingLocation = l;

		// create our entities
		this.displayEntity = createDisplayEntity(l,options);
		this.setNMSEntity(displayEntity);
		// assign our options
		this.options = options;
	}
	
	
	/**
	 * Also fills the transformation fields, so it must run before any setter that rebuilds the
	 * transformation from them.
	 */
	private Display.ItemDisplay createDisplayEntity(AbstractLocation l, PacketDisplayItemEntityOptions options) {
		WorldServer nmsWorld = ((CraftWorld) BukkitAdapter.adapt(l.getWorld())).getHandle();

		// create a display entity instance for our desired world
		displayEntity = new Display.ItemDisplay(EntityTypes.ae, nmsWorld);
		displayEntity.w(5f); // set height
		displayEntity.v(5f); // set width
	
		// set the item display context
		this.displayEntity.a(ItemDisplayContext.f);
		
		// set location
		this.displayEntity.a(l.getX(), l.getY(), l.getZ(), 0, 0);
		this.displayEntity.e(true); // silent
		
		// set the item to the transform's item type
		displayEntity.a(CraftItemStack.asNMSCopy(options.getItem()));
		
		// Translation and both rotations start as identity; only the scale comes from options, so
		// the first transformation sent is a pure scale.
		this.translation = new Vector3f(0, 0, 0);
		this.rotationLeft = new Quaternionf();
		// Scale components are narrowed from double to float for the JOML vector.
		this.displayScale = new Vector3f((float) options.getScale().getX(),(float) options.getScale().getY(),(float) options.getScale().getZ());
		this.rotationRight = new Quaternionf();

		updateTransformation();
		
		return displayEntity;
	}


	/**
	 * A new Transformation is built on each call from the current four fields, so replacing a
	 * field and calling this picks up the change.
	 */
	private Transformation getTransformation() {
		return new Transformation(this.translation, this.rotationLeft, this.displayScale, this.rotationRight);
	}


	private void updateTransformation() {
		this.displayEntity.a(getTransformation());
	}
	
	
	//
	// PACKET RELATED
	//
	@Override
	public void spawn(AbstractPlayer target) {
		// Packets are built on the calling thread from the entity's current state; only the
		// sending may move off it.
		Player player = BukkitAdapter.adapt(target);
		
		// Spawn packet needs to contain the entity
		PacketPlayOutSpawnEntity packetSpawn = new PacketPlayOutSpawnEntity(this.getNmsEntity());
		
		// Data packet needs to contain the datawatchers used for all custom values
		PacketPlayOutEntityMetadata packetData = new PacketPlayOutEntityMetadata(this.getNmsEntity().af(),this.getNmsEntity().aj().c());
		
		// Set everything up asynchronously, if needed
		Schedulers.ensureAsync(() -> {
			// Spawn and metadata are sent together in one bundle; sending only the spawn would
			// show the entity without its item or transformation.
			var bundle = new ClientboundBundlePacket(List.of(packetSpawn,packetData));
			((CraftPlayer) player).getHandle().c.a(bundle);	
		});
		
	}
	
	//
	// ITEM RELATED
	//

	@Override
	public void setItem(ItemStack item) {
		// this will swap the itemDisplay's item
		displayEntity.a(CraftItemStack.asNMSCopy(item));
		this.sendData = true;
	}


	/**
	 * Rotation is applied as the left rotation of the transformation; the yaw and pitch in degrees
	 * are negated and converted, e.g. yaw 90 becomes rotateY(-1.5708).
	 */
	@Override
	public void setRotation(float yaw, float pitch) {
		// get the altered quarternion
		this.rotationLeft = new Quaternionf().rotateY(-yaw*DEG2RAD).rotateX(-pitch*DEG2RAD);
		// don't forget to update the transformation after making the requested change!
		this.updateTransformation();
		this.sendData = true;
	}


	/**
	 * Unlike setRotation, the angles are passed straight to rotationXYZ with no degree conversion,
	 * so callers must pass radians here.
	 */
	@Override
	public void setRotationTransformation(float x, float y, float z) {
		// get the altered quarternion
		this.rotationRight = new Quaternionf().rotationXYZ(x, y, z);
		// don't forget to update the transformation after making the requested change!
		this.updateTransformation();
		this.sendData = true;
	}
	
	
	
}
