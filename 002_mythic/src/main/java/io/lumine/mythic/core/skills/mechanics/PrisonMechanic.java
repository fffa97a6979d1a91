/*
 * Encloses a target entity in a shell of blocks for a set time. Each cast builds a Prison, which
 * centers the entity in its block, fills empty air around it with the configured material, and
 * subscribes a block-break listener that guards only the blocks it placed. A task on the main
 * thread ends the prison after the resolved duration, and close restores placed blocks that still
 * hold the material, then closes the listener. The material is resolved once when the mechanic
 * loads, so every cast shares it.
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

@MythicMechanic(author = "Kestrel", name = "prison", description = "Traps the target entity in blocks")
public class PrisonMechanic extends SkillMechanic implements ITargetedEntitySkill {
	protected PlaceholderDuration duration;
	protected boolean breakable;
	protected Material material = Material.AIR;
	protected byte materialData;

	public PrisonMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		// Casts teleport the entity and change world blocks, and the mechanic is marked to run
		// only on the main thread.
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

		// Resolved again on each cast with the target, so a placeholder can give each prisoner its
		// own length; the default is 100 ticks.
		this.duration = mlc.getPlaceholderDuration(new String[]{"duration", "d"}, DurationUnit.TICKS, "100");
		this.breakable = mlc.getBoolean(new String[]{"breakable", "b"}, false);

		String mat = mlc.getString(new String[]{"material", "m", "type", "t"}, "ICE");
		// Narrowed to a byte, so values outside -128..127 wrap; for example, 200 becomes -56.
		this.materialData = (byte)mlc.getInteger(new String[]{"materialdata", "md"}, 0);

		if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_13)) {
			try {
				// With zero data, the name must match an enum constant exactly. Any nonzero data,
				// or a lookup that throws, goes through the legacy converter with both the name
				// and the data.
				this.material = this.materialData == 0
						? Material.valueOf(mat)
						: LegacyItemConverter.getMaterial(mat, this.materialData);
			}
			catch (Exception ex) {
				this.material = LegacyItemConverter.getMaterial(mat, this.materialData);
			}
		}
		else {
			// Before 1.13, the name is upper-cased first, and an unknown name leaves the material
			// null, which castAtEntity reports as INVALID_CONFIG.
			this.material = Material.getMaterial(mat.toUpperCase());
		}
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		if (this.material == null) return SkillResult.INVALID_CONFIG;
		new Prison(data, target);
		return SkillResult.SUCCESS;
	}
	
	/**
	 * One instance per cast; it owns the blocks it placed and its own listener, separate from
	 * other prisons built by the same mechanic.
	 */
	private class Prison implements Terminable {

		private AbstractEntity prisoner;
		private AbstractLocation location;
		/**
		 * Holds only blocks this prison set itself, so close never touches blocks that were
		 * already there.
		 */
		private ArrayList<Block> prisonBlocks = new ArrayList<Block>();

		private Terminable listener;

		public Prison(SkillMetadata data, AbstractEntity prisoner) {
			this.prisoner = prisoner;

			int x = prisoner.getLocation().getBlockX();
			int y = prisoner.getLocation().getBlockY();
			int z = prisoner.getLocation().getBlockZ();
			// Block coordinates are floored, then .5 is added. An entity at (10.7, 64.0, -3.2) is
			// moved to (10.5, 64.5, -3.5), the center of its block, and keeps its yaw and pitch.
			this.location = new AbstractLocation(prisoner.getWorld(),
					x + .5, y + .5, z + .5,
					prisoner.getLocation().getYaw(), prisoner.getLocation().getPitch());

			// Subscribed before any block is placed, so the shell is guarded from its first block.
			// A guarded break is always cancelled; with breakable on, the handler then sets the
			// block to air itself.
			this.listener = Events.subscribe(BlockBreakEvent.class).handler(event -> {
				if (prisonBlocks.contains(event.getBlock())) {
					event.setCancelled(true);

					if (breakable) {
						event.getBlock().setType(Material.AIR);
					}
				}
			});

			// The teleport must come first, because imprison reads the entity's block after the
			// move and builds the shell around the centered position.
			prisoner.teleport(this.location);
			imprison();

			// The duration is resolved with this prisoner, converted to ticks, and terminate runs
			// after that delay on the main thread.
			Schedulers.sync().runLater(() -> this.terminate(), PrisonMechanic.this.duration.get(data, prisoner).getTicks());
		}

		private void imprison() {
			Entity target = BukkitAdapter.adapt(this.prisoner);
			// Ten cells are checked: the four horizontal neighbours at feet and head height, the
			// block below, and the block two above the feet. Only cells that are AIR get filled
			// and recorded.
			Block feet = target.getLocation().getBlock();

			// East
			Block temp = feet.getRelative(1, 0, 0);
			if (temp.getType() == Material.AIR) {
				temp.setType(material);
				this.prisonBlocks.add(temp);
			}

			Block temp1 = feet.getRelative(1, 1, 0);
			if (temp1.getType() == Material.AIR) {
				temp1.setType(material);
				this.prisonBlocks.add(temp1);
			}

			// West
			Block temp2 = feet.getRelative(-1, 0, 0);
			if (temp2.getType() == Material.AIR) {
				temp2.setType(material);
				this.prisonBlocks.add(temp2);
			}

			Block temp3 = feet.getRelative(-1, 1, 0);
			if (temp3.getType() == Material.AIR) {
				temp3.setType(material);
				this.prisonBlocks.add(temp3);
			}

			// South
			Block temp4 = feet.getRelative(0, 0, 1);
			if (temp4.getType() == Material.AIR) {
				temp4.setType(material);
				this.prisonBlocks.add(temp4);
			}

			Block temp5 = feet.getRelative(0, 1, 1);
			if (temp5.getType() == Material.AIR) {
				temp5.setType(material);
				this.prisonBlocks.add(temp5);
			}

			// North
			Block temp6 = feet.getRelative(0, 0, -1);
			if (temp6.getType() == Material.AIR) {
				temp6.setType(material);
				this.prisonBlocks.add(temp6);
			}

			Block temp7 = feet.getRelative(0, 1, -1);
			if (temp7.getType() == Material.AIR) {
				temp7.setType(material);
				this.prisonBlocks.add(temp7);
			}

			// Bottom
			Block temp8 = feet.getRelative(0, -1, 0);
			if (temp8.getType() == Material.AIR) {
				temp8.setType(material);
				this.prisonBlocks.add(temp8);
			}

			// Top
			Block temp9 = feet.getRelative(0, 2, 0);
			if (temp9.getType() == Material.AIR) {
				temp9.setType(material);
				this.prisonBlocks.add(temp9);
			}
		}

		@Override
		public void close() {
			for (Block b : this.prisonBlocks) {
				// only clear blocks that are still the prison material
				if (material == b.getType()) {
					b.setType(Material.AIR);
				}
			}

			// Closing the listener ends the break protection for this prison's blocks.
			this.listener.closeAndReportException();
		}
	}
}
