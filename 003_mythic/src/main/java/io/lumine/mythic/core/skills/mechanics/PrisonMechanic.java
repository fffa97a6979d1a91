/*
 * Builds a temporary shell of blocks around a targeted entity and removes it after a configured
 * time. The constructor parses the duration, the breakable flag and the block material once per
 * skill line. Each cast that has a resolved material creates a Prison. The Prison centers the
 * target on its block, fills the empty spaces around it and guards those blocks with a break
 * listener. A delayed task then ends the prison, clearing the placed blocks that still hold the
 * material and closing the listener.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.items.LegacyItemConverter;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.ArrayList;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.block.BlockBreakEvent;

@MythicMechanic(author = "Arden", name = "prison", description = "Traps the target entity in blocks")
public class PrisonMechanic extends SkillMechanic implements ITargetedEntitySkill {
	
	/**
	 * Resolved per cast against the metadata and target. It is read in ticks by default with "100"
	 * as the fallback, so an unset duration lasts 100 ticks.
	 */
	protected PlaceholderDuration duration;
	protected boolean breakable;
	/**
	 * Stays null when the pre-1.13 lookup finds no matching name, and then every cast returns
	 * INVALID_CONFIG.
	 */
	protected Material material = Material.AIR;
	/**
	 * A non-zero value selects the legacy converter on 1.13+ servers. The configured integer is
	 * narrowed to a byte, so 256 becomes 0.
	 */
	protected byte materialData;
	
	public PrisonMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		
		// Placing blocks, teleporting and subscribing to events all happen inside the cast, so the
		// mechanic is limited to the synchronous path.
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
		
		this.duration = mlc.getPlaceholderDuration(new String[] { "duration", "d" }, DurationUnit.TICKS, "100");
		this.breakable = mlc.getBoolean(new String[] { "breakable", "b" }, false);
		
		String mat = mlc.getString(new String[] { "material", "m", "type", "t" }, "ICE");
		this.materialData = (byte)mlc.getInteger(new String[] { "materialdata", "md" }, 0);

		if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_13)) {
			try {
				// Material.valueOf needs the exact constant name, for example ICE. Any other name
				// throws and is retried through the legacy converter with the same data value.
				material = materialData == 0
						? Material.valueOf(mat)
						: LegacyItemConverter.getMaterial(mat, materialData);
			} catch (Exception ex) {
				material = LegacyItemConverter.getMaterial(mat, materialData);
			}
		} else {
			// Before 1.13 the name is upper-cased and looked up directly, giving null when
			// unknown. materialData is not used on this path.
			material = Material.getMaterial(mat.toUpperCase());
		}
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		if(material == null)
			return SkillResult.INVALID_CONFIG;

		// The Prison registers its own listener and delayed teardown, so no reference to it is
		// kept here.
		new Prison(data, target);
		
		return SkillResult.SUCCESS;
	}
	
	private class Prison implements Terminable {
		
		private AbstractEntity prisoner;
		private AbstractLocation location;
		private ArrayList<Block> prisonBlocks = new ArrayList<Block>();
		private Terminable listener;
		
		public Prison(SkillMetadata data, AbstractEntity prisoner) {
			this.prisoner = prisoner;
			// getBlockX floors the coordinate, so x = -3.2 gives block -4 and a center of -3.5.
			int x = prisoner.getLocation().getBlockX();
			int y = prisoner.getLocation().getBlockY();
			int z = prisoner.getLocation().getBlockZ();
			
			// Block coordinates are floored, so the block center is always +0.5
			this.location = new AbstractLocation(
					prisoner.getWorld(),
					x + 0.5,
					y + 0.5,
					z + 0.5,
					prisoner.getLocation().getYaw(),
					prisoner.getLocation().getPitch());
			
			// Subscribed before any block is placed. The handler sees every block break on the
			// server but only acts on blocks in prisonBlocks. The break is always cancelled. When
			// breakable is set, the block is turned to air directly and stays in the list.
			this.listener = Events.subscribe(BlockBreakEvent.class).handler(event -> {
				if (prisonBlocks.contains(event.getBlock())) {
					event.setCancelled(true);

					if(breakable) {
						event.getBlock().setType(Material.AIR);
					}
				}
			});
			
			// The teleport comes before imprison because imprison reads the entity's current block
			// to decide where the walls go.
			prisoner.teleport(location);
			imprison();
			// The duration is resolved once here, for this cast's metadata and prisoner. The
			// teardown runs on the scheduler for the prison's location.
			Schedulers.of(BukkitAdapter.adapt(location)).runLater(() -> this.terminate(), duration.get(data, prisoner).getTicks());
		}
		
		/**
		 * Fills up to ten positions around the feet block: east, west, south and north at both
		 * feet and head height, one below the feet and one two above. A position is filled only
		 * when it is air, and only filled positions are recorded, so existing blocks are neither
		 * replaced nor later removed.
		 */
		private void imprison() {
			Entity target = BukkitAdapter.adapt(prisoner);
			Block feet = target.getLocation().getBlock();

			Block eastFeet = feet.getRelative(1, 0, 0);
			if(eastFeet.getType() == Material.AIR) {
				eastFeet.setType(material);
				prisonBlocks.add(eastFeet);
			}
			
			Block eastHead = feet.getRelative(1, 1, 0);
			if(eastHead.getType() == Material.AIR) {
				eastHead.setType(material);
				prisonBlocks.add(eastHead);
			}
			
			Block westFeet = feet.getRelative(-1, 0, 0);
			if(westFeet.getType() == Material.AIR) {
				westFeet.setType(material);
				prisonBlocks.add(westFeet);
			}
			
			Block westHead = feet.getRelative(-1, 1, 0);
			if(westHead.getType() == Material.AIR) {
				westHead.setType(material);
				prisonBlocks.add(westHead);
			}
			
			Block southFeet = feet.getRelative(0, 0, 1);
			if(southFeet.getType() == Material.AIR) {
				southFeet.setType(material);
				prisonBlocks.add(southFeet);
			}
			
			Block southHead = feet.getRelative(0, 1, 1);
			if(southHead.getType() == Material.AIR) {
				southHead.setType(material);
				prisonBlocks.add(southHead);
			}
			
			Block northFeet = feet.getRelative(0, 0, -1);
			if(northFeet.getType() == Material.AIR) {
				northFeet.setType(material);
				prisonBlocks.add(northFeet);
			}
			
			Block northHead = feet.getRelative(0, 1, -1);
			if(northHead.getType() == Material.AIR) {
				northHead.setType(material);
				prisonBlocks.add(northHead);
			}
			
			Block floor = feet.getRelative(0, -1, 0);
			if(floor.getType() == Material.AIR) {
				floor.setType(material);
				prisonBlocks.add(floor);
			}
			
			Block ceiling = feet.getRelative(0, 2, 0);
			if(ceiling.getType() == Material.AIR) {
				ceiling.setType(material);
				prisonBlocks.add(ceiling);
			}	
		}

		@Override
		public void close() {
			// A recorded block is cleared only if it still holds the prison material. A block
			// changed since placement, including one already broken to air, is left alone.
			for (Block block : prisonBlocks) {
				if (material.equals(block.getType())) {
					block.setType(Material.AIR);
				}
			}
			// The listener is closed after the blocks are cleared, so the recorded blocks stop
			// being guarded only once they are gone.
			this.listener.closeAndReportException();
		}
	}
}
