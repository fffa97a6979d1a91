/*
 * Bridges MythicMobs drops, item lookups and block placement to the MMOItems plugin. On load it
 * listens for drop-config events and turns lines named mmoitems or mmoitem into MMOItemsDrop
 * instances, which resolve a type and id once and then build a fresh item for each drop. Item
 * lookups parse a TYPE.ID string. MMOItemsBlock wraps a numbered MMOItems custom block so it can
 * be placed, matched and shown as a fake falling block at a location.
 */
package io.lumine.mythic.bukkit.compatibility;

import io.lumine.mythic.api.adapters.AbstractBlock;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.drops.IItemDrop;
import io.lumine.mythic.api.items.ItemSupplier;
import io.lumine.mythic.api.volatilecode.virtual.PacketFallingBlock;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicDropLoadEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.drops.droppables.ItemDrop;
import io.lumine.mythic.core.logging.MythicLogger;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.logging.Level;

import lombok.Getter;

import net.Indyuce.mmoitems.MMOItems;
import net.Indyuce.mmoitems.api.Type;
import net.Indyuce.mmoitems.api.block.CustomBlock;
import net.Indyuce.mmoitems.api.droptable.item.MMOItemDropItem;
import net.Indyuce.mmoitems.api.player.PlayerData;
import net.Indyuce.mmoitems.api.util.MushroomState;

import org.apache.commons.lang3.Validate;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class MMOItemsSupport extends ReloadableModule<MythicBukkit> implements ItemSupplier {
	public MMOItemsSupport(MythicBukkit plugin) {
		super(plugin);
	}

	@Override
	public void load(MythicBukkit plugin) {
		Events.subscribe(MythicDropLoadEvent.class)
				.handler(event -> {
					// The drop name is matched without regard to case, so MMOItems, mmoitem and
					// MMOITEMS all register a drop; any other name is ignored here.
					if (event.getDropName().equalsIgnoreCase("mmoitems") || event.getDropName().equalsIgnoreCase("mmoitem")) {
						event.register(new MMOItemsDrop(event.getDropName(), event.getConfig()));
					}
				})
				.bindWith(this);
	}

	@Override
	public void unload() {

	}


	@Override
	public String getNamespace() {
		return "mmoitems";
	}

	@Override
	public ItemStack getItem(String name) {
		// Lookups for this supplier's namespace go through the TYPE.ID parsing in getCustomItem.
		return getCustomItem(name);
	}

	@Override
	public boolean isSimilar(String name, ItemStack itemStack) {
		return false;
	}

	@Override
	public Collection<String> getAvailableItemNames() {
		return Collections.emptyList();
	}

	public boolean isMMOItem(ItemStack itemStack) {
		// True only when the item's NBT carries the MMOITEMS_ITEM_ID key; the key's value is not
		// checked.
		return this.getPlugin().getVolatileCodeHandler().getItemHandler().getNBTData(itemStack).containsKey("MMOITEMS_ITEM_ID");	
	}
	
	public boolean checkCustomBlock(Block block, int id) {
        // Resolves the block's current block data to an MMOItems custom block; a block that
        // resolves to none gives false rather than an error.
        Optional<CustomBlock> optional = MMOItems.plugin.getCustomBlocks().getFromBlock(block.getBlockData());
        if (optional.isPresent()) {
        	CustomBlock custom = optional.get();
        	return id == custom.getId();
        }
        return false;
	}
	
	public Material getCustomBlockMaterial(int id) {
		// The material comes from the custom block's mushroom state, the same state whose block
		// data MMOItemsBlock places.
		return MMOItems.plugin.getCustomBlocks().getBlock(id).getState().getType();
	}
	
	public MushroomState getCustomBlockState(int id) {
		return MMOItems.plugin.getCustomBlocks().getBlock(id).getState();
	}
	
	public AbstractBlock getMMOItemsBlock(int id) {
		return new MMOItemsBlock(id);
	}

    public ItemStack getCustomItem(String string) {
        try {
            // A name with no dot leaves split with one element, and split[1] then throws
            // ArrayIndexOutOfBoundsException, which the catch below also handles.
            final String[] split = string.split("\\.");
            // The type part is upper-cased with dashes turned into underscores, so
            // light-sword.blade looks up type LIGHT_SWORD and item id blade; the id keeps its
            // case.
            String typeFormat = split[0].toUpperCase().replace("-", "_");
            Type type = MMOItems.plugin.getTypes().get(typeFormat);
            String id = split[1];
            return MMOItems.plugin.getItems().getItem(type, id);
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException ex) {
        	MythicLogger.error("Could not load drop item: " + ex.getMessage());
            // After logging the message, a malformed name or rejected argument still returns a
            // real item, a zombie horse spawn egg, instead of null.
            return new ItemStack(Material.ZOMBIE_HORSE_SPAWN_EGG);
        }
    }
    
	/**
	 * Wraps one MMOItems custom block looked up by id once at construction; equals and hashCode
	 * both use the wrapped block, so two wrappers for the same custom block are equal.
	 */
	@Getter
	public class MMOItemsBlock extends AbstractBlock {
		private final CustomBlock block;
		
		public MMOItemsBlock(int id) {
			block = MMOItems.plugin.getCustomBlocks().getBlock(id);
		}
		
		@Override
		public void set(AbstractLocation location) {
			// Physics is on unless the caller uses the two-argument form.
			this.set(location, true);
		}
		
		@Override
		public void set(AbstractLocation location, boolean physics) {
			// An id that resolved to no custom block makes placement do nothing.
			if (block != null) {
				Location loc = BukkitAdapter.adapt(location);
				loc.getBlock().setBlockData(block.getState().getBlockData(), physics);
			}
		}

		@Override
		public boolean matches(AbstractLocation location) {
			Block block = BukkitAdapter.adapt(location).getBlock();
			// Goes through the plugin's registered MMOItems support rather than the enclosing
			// instance, and checks the block at the location against this wrapper's id via
			// checkCustomBlock.
			return MMOItemsSupport.this.getPlugin().getCompatibility().getMMOItems().get().checkCustomBlock(block, this.block.getId());
		}
		
		@Override
		public PacketFallingBlock createFakeEntity(AbstractLocation location) {
			return new PacketFallingBlock<>(location, block.getState().getBlockData());
		}

		@Override
		@Nullable
		public BlockData getBlockData() {
			return block.getState().getBlockData();
		}
		
		@Override
		public boolean equals(Object o) {
			if (o instanceof MMOItemsBlock) {
				MMOItemsBlock block = (MMOItemsBlock) o;
				return block.getBlock().equals(this.block);
			}
			return false;
		}

		@Override
		public int hashCode() {
			// Hashes the same wrapped block that equals compares, so the two stay consistent.
			return this.block.hashCode();
		}
	}
    
	/**
	 * The type and id are validated once, when the config line loads; on any validation failure a
	 * warning is logged and dropItem stays null, so every later drop yields stone.
	 */
	public class MMOItemsDrop extends ItemDrop implements IItemDrop {
		@Getter private Type type;
		@Getter private String id;
		@Getter private MMOItemDropItem dropItem;
		
		public MMOItemsDrop(String line, MythicLineConfig config) {
			super(line, config);
			
			try {
	            final String typeName = config.getString("type");
	            Validate.isTrue(typeName != null, "MMOItems type cannot be null");
	            // Uses the same normalisation as getCustomItem: upper case and dashes to
	            // underscores; the id is used as written.
	            final String type = typeName.toUpperCase().replace("-", "_");
	            Validate.isTrue(MMOItems.plugin.getTypes().has(type), "Could not find type with ID " + type);
	            this.type = MMOItems.plugin.getTypes().get(type);
	            this.id = config.getString("id");
	            Validate.notNull(this.id, "MMOItems ID cannot be null");
	            
	            // The unidentified chance comes from the line's unidentified option and defaults
	            // to 0.
	            this.dropItem = new MMOItemDropItem(this.type, this.id, 1, config.getDouble("unidentified", 0), 1, 1);
	        } catch (IllegalArgumentException ex) {
	        	MMOItems.plugin.getLogger().log(Level.WARNING, "Could not load drop item: " + ex.getMessage());
	        }
		}
		
		@Override
		public AbstractItemStack getDrop(DropMetadata metadata, double amount) {
			if (this.dropItem != null) {
				// Player data is looked up only when a player triggered the drop, so drops with no
				// trigger or a non-player trigger pass null.
				final PlayerData data = metadata.getTrigger() != null && metadata.getTrigger().isPlayer() ? PlayerData.get(((Player) metadata.getTrigger().getBukkitEntity())) : null;
				// The fractional drop amount is rounded to a whole number before the item is
				// built.
				final ItemStack itemStack = this.dropItem.getItem(data, Numbers.round(amount));
				if (itemStack == null) {
					// If MMOItems cannot build the item, the error is logged on each drop and
					// stone is returned instead.
					MythicLogger.errorCompatibility("MMOITEMS", "Item type " + this.type.getId() + "." + this.id + " not found");
					return BukkitAdapter.adapt(Material.STONE);
				}
				return BukkitAdapter.adapt(itemStack);
			}
			return BukkitAdapter.adapt(Material.STONE);
		}
	}
	
	/**
	 * Gives the same result as getMMOItemsBlock, a new wrapper on each call.
	 */
	public AbstractBlock getCustomMMOBlock(int id) {
		return new MMOItemsBlock(id);
	}
}
