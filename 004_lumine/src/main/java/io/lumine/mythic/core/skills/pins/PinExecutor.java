/*
 * Loads pins and regions from each pack's pins.yml and regions.yml into concurrent maps keyed by
 * node name, and keeps the maps and files in step as pins and regions are created, moved or
 * removed, either by direct calls or by a blaze-rod wand whose item data names the pin and pack.
 * Region lookups go through a grid index of 128-block X/Z cells, which is rebuilt whenever the
 * region map changes. While at least one player has viewing toggled on, a text hologram stands at
 * each pin location and a repeating async task refreshes hologram viewers and outlines nearby
 * regions with flame particles. When the last viewer leaves, all of it is torn down.
 */
package io.lumine.mythic.core.skills.pins;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.api.skills.pins.PinManager;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.types.ConfigurationSectionProp;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.bukkit.utils.particles.Particle;
import io.lumine.mythic.bukkit.utils.particles.ParticleBuilder;
import io.lumine.mythic.bukkit.utils.particles.Particles;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.bukkit.utils.serialize.Region;
import io.lumine.mythic.bukkit.utils.tasks.Task;
import io.lumine.mythic.core.config.MythicConfigImpl;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.constants.MobKeys;
import io.lumine.mythic.core.logging.MythicLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class PinExecutor extends ReloadableModule<MythicBukkit> implements PinManager {
	/**
	 * Property at the config root, used only through fdelete to drop a pin or region node from its
	 * pack file.
	 */
	private static final ConfigurationSectionProp REMOVER = Property.ConfigurationSection(Scope.CONFIG, "");

	@Getter private final Map<String, Pin> pins = Maps.newConcurrentMap();
    @Getter private final Map<String, PinRegion> regions = Maps.newConcurrentMap();

    /**
     * Maps a "cellX,cellZ" key to every region whose X/Z footprint touches that cell, so a region
     * spanning several cells appears in each of their lists.
     */
    private final Map<String, List<PinRegion>> gridIndex = Maps.newConcurrentMap();
    /**
     * Handle of the repeating viewer task, set by setupPinHolograms and terminated in
     * disablePinHolograms.
     */
    private Task pinUpdateTask;

    // Pin Holograms
    private final Map<AbstractLocation, PacketTextDisplay> pinHolograms = Maps.newConcurrentMap();
    /**
     * A plain hash set of players who toggled viewing on; whether it is empty decides whether
     * holograms exist, and the hologram renderers read it as their audience.
     */
    private final Collection<AbstractPlayer> playersViewingPins = Sets.newHashSet();

    // Grid size in blocks
    final int cellSize = 128;

	/**
	 * Reads every pack twice, pins first and then regions. A failure while constructing one node
	 * is logged and skipped, so a bad entry does not stop the rest from loading.
	 */
	@Override
	public void load(MythicBukkit mythicBukkit) {

		for (Pack pack : getPlugin().getPackManager().getPacks()) {
			File file = pack.getPackFile("pins.yml");
			if (!file.exists()) continue;

			MythicConfigImpl baseConfig = new MythicConfigImpl(file);
			for (String node : baseConfig.getKeys("")) {
				try {
					// A node with a Locations key becomes a MultiPin; any other node becomes a
					// SinglePin.
					if (baseConfig.isSet(node + ".Locations")) {
						pins.put(node, new MultiPin(pack, file, node));
					} else {
						pins.put(node, new SinglePin(pack, file, node));
					}
				} catch (Throwable t) {
					MythicLogger.error("Failed to load pin {0} - world may be unloaded", node);
				}
			}
		}

		for (Pack pack : getPlugin().getPackManager().getPacks()) {
			File file = pack.getPackFile("regions.yml");
			if (!file.exists()) continue;

			MythicConfigImpl baseConfig = new MythicConfigImpl(file);
			for (String node : baseConfig.getKeys("")) {
				try {
					regions.put(node, new PinRegion(pack, file, node));
				} catch (Throwable t) {
					MythicLogger.error("Failed to load PinRegion {0} - world may be unloaded", node);
				}
			}
		}

		// Needed so getRegions sees the freshly loaded regions.
		this.generateGridIndex();
	}
	
	/**
	 * Holograms are destroyed first so that no display outlives the pins it labels.
	 */
	@Override
	public void unload() {
		this.disablePinHolograms();
		this.pins.clear();
		this.regions.clear();
	}

	private File getPinFile(Pack pack) {
		return pack.getPackFile("pins.yml");
	}

	private File getRegionFile(Pack pack) {
		return pack.getPackFile("regions.yml");
	}

	/**
	 * Saves the new pin to the pack's pins.yml before registering it, and an existing node of the
	 * same name is replaced in the map. A hologram is added only if someone is viewing; otherwise
	 * setupPinHolograms creates it later.
	 */
	public void createPin(Pack pack, String node, AbstractLocation location) {
		SinglePin pin = new SinglePin(pack, this.getPinFile(pack), node, location);
		pin.save();
		this.pins.put(node, pin);

		if (!this.playersViewingPins.isEmpty()) {
			this.createPinHologram(pin, location);
		}
	}

	/**
	 * Same flow as createPin, but builds a MultiPin with the location as its first point and
	 * returns it so the wand handler can use it.
	 */
	public MultiPin createMultiPin(Pack pack, String node, AbstractLocation location) {
		MultiPin pin = new MultiPin(pack, this.getPinFile(pack), node, location);
		pin.save();
		this.pins.put(node, pin);

		if (!this.playersViewingPins.isEmpty()) {
			this.createPinHologram(pin, location);
		}

		return pin;
	}

	public PinRegion createRegion(Pack pack, String node, Region region) {
		return this.createRegion(pack, node, region, Collections.emptyList());
	}

	/**
	 * Each new region rebuilds the whole grid index, so the cost grows with the number of regions
	 * and the cells they cover.
	 */
	public PinRegion createRegion(Pack pack, String node, Region region, Collection<String> tags) {
		PinRegion pin = new PinRegion(pack, getRegionFile(pack), node, region, tags);
		pin.save();
		this.regions.put(node, pin);
		this.generateGridIndex();
		return pin;
	}

	@Override
	public Optional<Pin> getPin(String key) {
		return Optional.ofNullable(this.pins.get(key));
	}

	@Override
	public Optional<PinRegion> getRegion(String key) {
		return Optional.ofNullable(this.regions.get(key));
	}

	/**
	 * Assumes the pin already has a location, because get(0) throws on an empty list. The hologram
	 * keyed by the old location is removed before the list is replaced.
	 */
	public void movePin(SinglePin singlePin, AbstractLocation location) {
		AbstractLocation oldLocation = singlePin.getLocations().get(0);

		// Remove hologram at old location if viewing
		PacketTextDisplay hologram = this.pinHolograms.remove(oldLocation);
        if (hologram != null) hologram.destroy();
		
		singlePin.getLocations().clear();
		singlePin.getLocations().add(location);
		singlePin.save();
		
		if (!this.playersViewingPins.isEmpty()) {
			this.createPinHologram(singlePin, location);
		}
	}
	
	/**
	 * Always returns true, whether or not the location was among the pin's points.
	 */
	public boolean removeMultiPinPoint(MultiPin multiPin, AbstractLocation location) {

		// Remove hologram at old location if viewing
		PacketTextDisplay hologram = this.pinHolograms.remove(location);
        if (hologram != null) hologram.destroy();
		
		multiPin.getLocations().remove(location);
		multiPin.save();
		return true;
	}

	/**
	 * The map removal happens first. The method returns false when no pin has that name, or when
	 * the pack file is missing; in the second case the pin has already been dropped from memory.
	 * Holograms at each former location are then destroyed.
	 */
	public boolean removePin(Pack pack, String node) {
		Pin pin = this.pins.remove(node);
		if (pin == null) return false;

		File file = this.getPinFile(pack);
		if (!file.exists()) return false;

		REMOVER.fdelete(file, node);
		
		// Remove hologram at old location if viewing
		for (AbstractLocation loc : pin.getLocations()) {
			PacketTextDisplay hologram = this.pinHolograms.remove(loc);
			if (hologram != null) hologram.destroy();
		}
		
		return true;
	}

	/**
	 * The grid is rebuilt right after the map removal, so lookups stop returning this region even
	 * if the file step then returns false.
	 */
	public boolean removeRegion(Pack pack, String node) {
		PinRegion pin = this.regions.remove(node);
		if (pin == null) return false;

		this.generateGridIndex();

		File file = this.getRegionFile(pack);
		if (!file.exists()) return false;

		REMOVER.fdelete(file, node);
		return true;
	}

	/**
	 * The interact handler recognises the wand by its PIN_WAND key alone and finds the pack
	 * through PIN_PACK.
	 */
	public ItemStack createWand(Pack pack, String nodeName) {
		return ItemFactory.of(Material.BLAZE_ROD)
			.name("<gold>Pin Wand <gray>(<aqua>" + nodeName + "<gray>)")
			.lore(
				"<yellow>Pack<gray>: <white>" + pack.getKey()
			)
			.breakable(false)
			.enchant(Enchantment.VANISHING_CURSE)
			.hideAttributes()
			.pdc(pdc -> {
				pdc.set(MobKeys.PIN_WAND, PersistentDataType.STRING, nodeName);
				pdc.set(MobKeys.PIN_PACK, PersistentDataType.STRING, pack.getKey());
			})
			.build();
	}

	@SuppressWarnings("deprecation")
	public PinExecutor(MythicBukkit plugin) {
		super(plugin, false);
		this.load(plugin);


		// Remove player from viewing pins list when they quit
		// if they disconnect without using the toggle command.
        Events.subscribe(PlayerQuitEvent.class).handler((event) -> {
            AbstractPlayer player = BukkitAdapter.adapt(event.getPlayer());
            // Toggling a quitting viewer off removes them and, if they were the last viewer, tears
            // down the holograms and the task.
            if (playersViewingPins.contains(player)) {
                this.toggleViewingPins(player);
            }
        }).bindWith(this);

		// Cheap filters run first (main hand only, item present, blaze rod, has meta), and the
		// persistent-data check then tells the wand apart from ordinary rods.
		Events.subscribe(PlayerInteractEvent.class).
		filter((event) -> event.getHand() == EquipmentSlot.HAND)
		.filter((event) -> event.getItem() != null)
		.filter((event) -> event.getItem().getType() == Material.BLAZE_ROD)
		.filter((event) -> event.getItem().hasItemMeta())
		.handler((event) -> {
			ItemMeta meta = event.getItem().getItemMeta();
			PersistentDataContainer pdc = meta.getPersistentDataContainer();
			if (!pdc.has(MobKeys.PIN_WAND)) return;

			// The event is cancelled only once the item is confirmed as a wand, so the click does
			// nothing else.
			event.setCancelled(true);

			Player player = event.getPlayer();
			// The player's own position, not the clicked block, becomes the pin point.
			AbstractLocation location = BukkitAdapter.adapt(player.getLocation());
			String pinName = pdc.get(MobKeys.PIN_WAND, PersistentDataType.STRING);
			String pinPack = pdc.get(MobKeys.PIN_PACK, PersistentDataType.STRING);
			Optional<Pack> maybePack = this.getPlugin().getPackManager().getPack(pinPack);
			if (maybePack.isEmpty()) {
				CommandHelper.sendError(player, "Pack not found");
				return;
			}
			Pack pack = maybePack.get();
			Optional<Pin> maybePin = this.getPin(pinName);

			// On a left click with no pin, a multi-pin is created. On an existing MultiPin, the
			// location is appended and saved; a SinglePin gets an error.
			if (event.getAction() == Action.LEFT_CLICK_AIR || event.getAction() == Action.LEFT_CLICK_BLOCK) {
				if (maybePin.isEmpty()) {
					CommandHelper.sendSuccess(player, "Created new multi-pin " + pinPack + "." + pinName + " at location");
					PinExecutor.this.createMultiPin(pack, pinName, location);

				} else {
					Pin pin = maybePin.get();

					if (!(pin instanceof MultiPin)) {
						CommandHelper.sendError(player, "Pin is not a multi-pin");
						return;
					}

					pin.getLocations().add(location);
					pin.save();
					CommandHelper.sendSuccess(player, "Added location to multi-pin " + pinPack + "." + pinName);
				}

			} else if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {

				// Right click removes the last list element, which is the point appended by the
				// most recent left click.
				if (maybePin.isPresent() && maybePin.get() instanceof MultiPin pin) {
					if (!pin.getLocations().isEmpty()) {
						// Remove last location
						pin.getLocations().remove(pin.getLocations().size() - 1);
						pin.save();
						CommandHelper.sendSuccess(player, "Removed the most recent location from multi-pin " + pinPack + "." + pinName);

					} else {
						CommandHelper.sendError(player, "No locations to remove");
					}
				} else {
					CommandHelper.sendError(player, "Multi-pin not found or not a multi-pin");
				}
			}
		}).bindWith(this);

	}

	/**
	 * Returns the new viewing state: true when the player was added, false when removed. Holograms
	 * and the task are set up only when the set goes from empty to one player, and torn down when
	 * it goes from one to empty.
	 */
	public boolean toggleViewingPins(AbstractPlayer player) {
		if (this.playersViewingPins.contains(player)) {
			this.playersViewingPins.remove(player);
			if (this.playersViewingPins.isEmpty()) {
				disablePinHolograms();
			}
			return false;
		} else {
			if (this.playersViewingPins.isEmpty()) {
				// Added before setup, so the spawn supplier already includes this player.
				this.playersViewingPins.add(player);
				setupPinHolograms();
			} else {
				this.playersViewingPins.add(player);
			}
			return true;
		}
	}

	public void setupPinHolograms() {
        for (Pin pin : pins.values()) {
            for (AbstractLocation loc : pin.getLocations()) {
                this.createPinHologram(pin, loc);
            }
        }

        // Starts after 20 ticks and repeats every 20 ticks off the main thread. Outlines are drawn
        // when a same-world viewer's squared distance to either corner is under 128*128 = 16384;
        // for example, a player 100 blocks from the min corner gives 10000, so the outline is
        // drawn.
        this.pinUpdateTask = Schedulers.async().runRepeating(() -> {
			for (PacketTextDisplay hologram : this.pinHolograms.values()) {
				hologram.getRenderer().updateRenderedPlayers();
			}

			ParticleBuilder particle = Particle.FLAME.create();

			for (PinRegion region : this.regions.values()) {
				for (AbstractPlayer player : this.playersViewingPins) {
					if (!region.getRegion().getMin().getWorld().equals(player.getBukkitEntity().getWorld().getName())) continue;
					double d1 = player.getBukkitEntity().getLocation().distanceSquared(region.getRegion().getMin().toLocation());
					double d2 = player.getBukkitEntity().getLocation().distanceSquared(region.getRegion().getMax().toLocation());

					if (d1 < 128 * 128 || d2 < 128 * 128) {
						Particles.drawOutline3D((Player) player.getBukkitEntity(), region.getRegion(), particle);
					}
				}
			}
		}, 20L, 20L);
    }
	
	/**
	 * Holograms are keyed by location, so a second pin at an equal location replaces the first in
	 * the map. The renderer receives a supplier of the live viewer set, so later viewers are
	 * included; culling is at 32 blocks.
	 */
	public void createPinHologram(Pin pin, AbstractLocation location) {
		PacketTextDisplay hologram = PacketTextDisplay.create()
			.lineWidth(200)
			.scale(new AbstractVector(0.65, 0.65, 0.65))
			.yOffset(0F)
			.text("<gold>Pin\n<white>" + pin.getPropertyNode())
			.cullingDistance(32)
			.build(location);

		hologram.getRenderer().spawn(() -> this.playersViewingPins);
		this.pinHolograms.put(location, hologram);
	}
	
	/**
	 * Destroys every display, stops the task, and clears both the hologram map and the viewer set,
	 * so the next toggle starts fresh. Because unload calls this, a reload turns viewing off for
	 * everyone.
	 */
	public void disablePinHolograms() {
        for (PacketTextDisplay hologram : pinHolograms.values()) {
            hologram.destroy();
        }

		if (this.pinUpdateTask != null) {
			this.pinUpdateTask.terminate();
		}
		this.pinHolograms.clear();
		this.playersViewingPins.clear();
	}

	// ------------------------------------------------------------
	// Grid Indexing
	// ------------------------------------------------------------

	/**
	 * Generates the grid index for faster region lookups.
	 */
	public void generateGridIndex() {
		this.gridIndex.clear();

		for (PinRegion region : this.regions.values()) {
			// Each corner is divided by 128 and truncated toward zero; for example, min X 100 and
			// max X 300 give cells 0 to 2. Coordinates from -127 to 127 all land in cell 0.
			int minCellX = (int) (region.getRegion().getMin().getBlockX() / (double) cellSize);
			int maxCellX = (int) (region.getRegion().getMax().getBlockX() / (double) cellSize);
			int minCellZ = (int) (region.getRegion().getMin().getBlockZ() / (double) cellSize);
			int maxCellZ = (int) (region.getRegion().getMax().getBlockZ() / (double) cellSize);

			// Index the region into all overlapping 2D cells
			for (int cx = minCellX; cx <= maxCellX; cx++) {
				for (int cz = minCellZ; cz <= maxCellZ; cz++) {
					String cellKey = cx + "," + cz;
					// computeIfAbsent creates each cell's list once, and later regions append to
					// it.
					this.gridIndex.computeIfAbsent(cellKey, k -> new ArrayList<>()).add(region);
				}
			}
		}
	}

	/**
	 * Finds all regions that contain a given location.
	 *
	 * @param loc The location to check
	 * @return List of matching pin regions (empty list if none found)
	 */
	public List<PinRegion> getRegions(AbstractLocation loc) {
		List<PinRegion> result = new ArrayList<>();

		// Integer division truncates toward zero just as the double cast does in
		// generateGridIndex, so a location finds the cell its region was filed under; for example,
		// x = -200 gives cell -1 both ways.
		int cellX = loc.getBlockX() / cellSize;
		int cellZ = loc.getBlockZ() / cellSize;
		String cellKey = cellX + "," + cellZ;

		List<PinRegion> candidates = this.gridIndex.get(cellKey);
		if (candidates != null) {
			int x = loc.getBlockX();
			int y = loc.getBlockY();
			int z = loc.getBlockZ();
			String worldName = loc.getWorld().getName();

			for (PinRegion region : candidates) {
				// Cell lists ignore world and Y, so each candidate is rechecked against the world
				// name and the exact 3D bounds.
				if (region.getRegion().getMin().getWorld().equals(worldName) &&
					region.getRegion().inRegion(x, y, z)) {
					result.add(region);
				}
			}
		}

		return result;
	}

	/**
	 * Same lookup as the AbstractLocation overload, reading the coordinates from a Bukkit
	 * Location.
	 */
	public List<PinRegion> getRegions(Location loc) {
		List<PinRegion> result = new ArrayList<>();

		int cellX = loc.getBlockX() / cellSize;
		int cellZ = loc.getBlockZ() / cellSize;
		String cellKey = cellX + "," + cellZ;

		List<PinRegion> candidates = this.gridIndex.get(cellKey);
		if (candidates != null) {
			int x = loc.getBlockX();
			int y = loc.getBlockY();
			int z = loc.getBlockZ();
			String worldName = loc.getWorld().getName();

			for (PinRegion region : candidates) {
				if (region.getRegion().getMin().getWorld().equals(worldName) &&
					region.getRegion().inRegion(x, y, z)) {
					result.add(region);
				}
			}
		}

		return result;
	}
}
