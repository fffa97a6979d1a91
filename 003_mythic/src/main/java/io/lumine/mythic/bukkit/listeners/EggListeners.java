/*
 * Spawns mythic mobs from items whose NBT has a MYTHIC_EGG string that names the mob. load
 * subscribes two handlers bound to this module: player right-clicks and dispenser fires. A
 * player's use fires a cancellable MythicMobEggEvent before spawning, while a dispensed egg spawns
 * with no such event. Each successful use consumes one egg.
 */
package io.lumine.mythic.bukkit.listeners;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicMobEggEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.logging.MythicLogger.DebugLevel;
import io.lumine.mythic.core.mobs.WorldScaling;
import io.lumine.mythic.core.utils.jnbt.CompoundTag;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Dispenser;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event.Result;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class EggListeners extends ReloadableModule<MythicBukkit> {

	public EggListeners(MythicBukkit plugin) {
		super(plugin);
	}

	@Override
	public void load(MythicBukkit plugin) {
		// HIGHEST priority runs after lower-priority listeners, so their denials are seen in the
		// checks below.
		Events.subscribe(PlayerInteractEvent.class, EventPriority.HIGHEST)
			.handler(this::onEggInteract)
			.bindWith(this);
		
		Events.subscribe(BlockDispenseEvent.class, EventPriority.HIGH)
			.handler(this::onEggDispense)
			.bindWith(this);
	}

	@Override
	public void unload() {}
	
	  // Player egg interact event
	public void onEggInteract(PlayerInteractEvent e) {
		if ((e.getAction() != Action.RIGHT_CLICK_BLOCK) && (e.getAction() != Action.RIGHT_CLICK_AIR))
	      return;
		// Bukkit fires the interact event once per hand; keeping only the main hand stops one
		// click from being handled twice.
		if (e.getHand() != EquipmentSlot.HAND)
	      return;
		if (e.getItem() == null)
	      return;
		// If another listener has denied item use, the egg does nothing.
		if (e.useItemInHand() == Result.DENY)
	      return;
		if ((e.getAction() == Action.RIGHT_CLICK_BLOCK) && (e.useInteractedBlock() == Result.DENY))
	      return;
		
		Player player = e.getPlayer();
		
		ItemStack itemStack = e.getItem();

		CompoundTag compTag = getPlugin().getVolatileCodeHandler().getItemHandler().getNBTData(itemStack);
	      if (!compTag.containsKey("MYTHIC_EGG"))
	        return;
	      // Cancelled as soon as the tag is found, so the vanilla egg effect never runs. If the
	      // mob name is unknown, the method returns before the stack is reduced, so the egg is
	      // kept.
	      e.setCancelled(true);
	      String internalName = compTag.getString("MYTHIC_EGG");
	      
	      MythicLogger.debug(DebugLevel.EVENT, "Detected a Mythic Egg usage for {0}", new Object[] { internalName });
	      MythicMob mm = (MythicMob)getPlugin().getMobManager().getMythicMob(internalName).orElseGet(() -> null);
	      if (mm == null)
	        return; 
	      if (e.getAction() == Action.RIGHT_CLICK_BLOCK) {
	        // Centre of the block above the one clicked; a block at (10, 64, -3) gives (10.5, 65,
	        // -2.5).
	        AbstractLocation location = BukkitAdapter.adapt(e.getClickedBlock().getLocation()).clone().add(0.5D, 1.0D, 0.5D);
	        MythicMobEggEvent event = Events.callAndReturn(new MythicMobEggEvent(player, mm, location));
	        if (event.isCancelled())
	          return; 
	        // A block click scales the level with WorldScaling, while a throw into the air uses
	        // level 1.0.
	        mm.spawn(location, WorldScaling.getLevelBonus(location));
	        MythicLogger.debug(DebugLevel.INFO, "+ Mythic Mob {0} was spawned from an egg.", new Object[] { mm.getInternalName() });
	      } else if (e.getAction() == Action.RIGHT_CLICK_AIR) {
	        // A one-egg copy is dropped 1.5 blocks above the player's feet and thrown along the
	        // look direction. Pickup is off, so nobody can collect it mid-flight.
	        ItemStack stack = itemStack.clone();
	        stack.setAmount(1);
	        Item entity = (Item)player.getWorld().dropItem(player.getLocation().clone().add(0.0D, 1.5D, 0.0D), stack);
	        entity.setThrower(player.getUniqueId());
			entity.setCanMobPickup(false);
			entity.setCanPlayerPickup(false);
	        entity.setVelocity(player.getLocation().getDirection().multiply(1));
	        // After 25 ticks the event fires at wherever the item landed. The item is removed even
	        // if the event is cancelled, and the held egg has already been used up below.
	        Schedulers.of(player).runLater(() -> {
	              entity.getLocation();
	              AbstractLocation aLocation = BukkitAdapter.adapt(entity.getLocation());
	              MythicMobEggEvent event = (MythicMobEggEvent)Events.callAndReturn(new MythicMobEggEvent(player, mm, aLocation));
	              entity.remove();
	              if (event.isCancelled())
	                return; 
	              mm.spawn(aLocation, 1.0D);
	              MythicLogger.debug(DebugLevel.INFO, "+ Mythic Mob {0} was spawned from an egg.", new Object[] { mm.getInternalName() });
	            }, 25L);
	      } 
	      // Stacks above one lose one egg; the last egg is destroyed through the item handler, and
	      // the inventory is resent to the client.
	      if (itemStack.getAmount() > 1) {
	        itemStack.setAmount(itemStack.getAmount() - 1);
	      } else {
	        this.getPlugin().getVolatileCodeHandler().getItemHandler().destroyItem(itemStack);
	        player.updateInventory();
	      } 
	}
	
	public void onEggDispense(BlockDispenseEvent e) {
		// Droppers are ignored, so tagged eggs in them are dropped as normal items.
		if (e.getBlock().getType() == Material.DROPPER)
			return;
		
		// Only PIG_SPAWN_EGG items are checked for the tag.
		if (e.getItem().getType() != Material.PIG_SPAWN_EGG)
			return;
	
		ItemStack itemStack = e.getItem();

		CompoundTag compTag = getPlugin().getVolatileCodeHandler().getItemHandler().getNBTData(itemStack);
		if (!compTag.containsKey("MYTHIC_EGG"))
			return;
		
		String internalName = compTag.getString("MYTHIC_EGG");
      
		MythicLogger.debug(DebugLevel.EVENT, "Detected a Mythic Egg usage for {0}", new Object[] { internalName });
		MythicMob mm = (MythicMob)getPlugin().getMobManager().getMythicMob(internalName).orElseGet(() -> null);
		if (mm == null)
			return;
		
		Block block = e.getBlock();
		// The block must have Directional data; its facing chooses the spawn offset.
		BlockFace blockFace = ((Directional) block.getBlockData()).getFacing();
		AbstractLocation location = BukkitAdapter.adapt(block.getLocation());
		// Offsets put the spawn centred in the block in front of the facing side; a dispenser at
		// (0, 64, 0) facing EAST spawns at (1.5, 64, 0.5). DOWN drops y by 1.95, giving 62.05.
		switch (blockFace) {
			case DOWN:
				location.add(0.5D, -1.95D, 0.5D);
				break;
			case UP:
				location.add(0.5D, 1.0D, 0.5D);
				break;
			case EAST:
				location.add(1.5D, 0.0D, 0.5D);
				break;
			case WEST:
				location.add(-0.5D, 0.0D, 0.5D);
				break;
			case NORTH:
				location.add(0.5D, 0.0D, -0.5D);
				break;
			case SOUTH:
				location.add(0.5D, 0.0D, 1.5D);
				break;
			default:
				location.add(0.5D, 1.0D, 0.5D);
				break;
		}
		mm.spawn(location, 1.0D);
		MythicLogger.debug(DebugLevel.INFO, "Mythic Mob {0} was spawned from a dispensed egg.", new Object[] { mm.getInternalName() });
		// Cancelling the dispense stops vanilla spawning and leaves the egg in the dispenser.
		e.setCancelled(true);
		Dispenser dispenser = (Dispenser) block.getState();
		final Inventory dispenserInventory = dispenser.getInventory();
		// One tick later, on the block's region scheduler, a single egg matching the dispensed
		// stack is removed from the dispenser inventory that was captured above.
		Schedulers.of(e.getBlock().getLocation()).runLater(() -> dispenserInventory.removeItem(new ItemStack[] { ItemFactory.of(itemStack).amount(1).build()}), 1L);
	}
}
