/*
 * Breaks the block at a target entity's location or at a target location, then generates loot from
 * a configured drop table and hands it to a player caster. The table is either a named drop table
 * or an inline comma-separated item list built in the constructor. In playEffect the block either
 * drops its items, optionally as if mined with the player's held item, or is silently replaced
 * with air. With fake looting on, each vanilla item in the loot is also shown to the player as an
 * item spawned at the target and collected five ticks later, only as an animation.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.IDrop;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.drops.Drop;
import io.lumine.mythic.core.drops.DropMetadataImpl;
import io.lumine.mythic.core.drops.DropTable;
import io.lumine.mythic.core.drops.LootBag;
import io.lumine.mythic.core.drops.droppables.CustomDrop;
import io.lumine.mythic.core.drops.droppables.VanillaItemDrop;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.SkillString;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@MythicMechanic(
		author = "Kestrel Moor",
		name = "breakBlockAndGiveItem",
		aliases = { "blockBreakAndGiveItem" },
		description = "Breaks the block at the target location"
)
public class BreakBlockAndGiveItemMechanic extends SkillMechanic implements ITargetedEntitySkill, ITargetedLocationSkill {

	@MythicField(
			name = "doDrops",
			aliases = { "drops", "d" },
			description = "Drops the block broken",
			defValue = "true"
	)
	private final boolean doDrops;

	@MythicField(
			name = "doEffect",
			aliases = { "effect", "e" },
			description = "Plays the block break effect",
			defValue = "true"
	)
	private final boolean doEffect;

	@MythicField(
			name = "useTool",
			aliases = { "tool", "t" },
			description = "Whether to use the tool in the player's hand",
			defValue = "true"
	)
	private final boolean useTool;

	@MythicField(
			name = "items",
			aliases = { "item", "i" },
			description = "The item(s) to drop after the target block is broken. Can accept droptables"
	)
	private final DropTable dropTable;

	@MythicField(
			name = "doFakeLooting",
			aliases = { "fakelooting", "fl" },
			description = "Plays the pickup animation from the origin",
			defValue = "false"
	)
	private final boolean doFakeLooting;

	public BreakBlockAndGiveItemMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		// Breaking blocks and giving items change the world and inventories, which Bukkit expects
		// on the main thread.
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
		this.doDrops = mlc.getBoolean(new String[]{"dodrops", "drops", "d"}, true);
		this.doEffect = mlc.getBoolean(new String[]{"doeffect", "effect", "e"}, true);
		this.useTool = mlc.getBoolean(new String[]{"usetool", "tool", "t"}, true);

		this.doFakeLooting = mlc.getBoolean(new String[]{"doFakeLooting", "fakelooting", "fl"}, false);


		String itemString = mlc.getString(new String[]{"items", "item", "i"});
		// A value naming an existing drop table wins and skips the inline parsing below.
		Optional<DropTable> maybeTable = getPlugin().getDropManager().getDropTable(itemString);
		if (maybeTable.isPresent()) {
			this.dropTable = maybeTable.get();
			return;
		}

		// A quoted value loses its first and last characters and then has special characters
		// parsed, so a,b wrapped in quotes becomes a,b before splitting.
		if (itemString.startsWith("\"")) {
			try {
				itemString = itemString.substring(1, itemString.length() - 1);
			} catch (Exception ex) {
				// substring throws when the value is a lone quote character, because length 1
				// makes the end index 0; the error is logged and the unstripped string carries on.
				MythicLogger.errorMechanicConfig(this, mlc, "The 'items' attribute is required.");
			}

			itemString = SkillString.parseMessageSpecialChars(itemString);
		}

		// Each comma-separated entry becomes one line of the inline table, so a,b gives two
		// entries.
		List<String> items = new ArrayList<>(Arrays.asList(itemString.split(",")));

		this.dropTable = new DropTable("DropItemMechanic", "DropItemMechanic", items);
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		playEffect(data, target.getLocation());
		AbstractEntity caster = data.getCaster().getEntity();
		// Loot is generated for every caster, but only a player caster receives it; for any other
		// caster it is discarded.
		LootBag loot = this.dropTable.generate(new DropMetadataImpl(data.getCaster(), data.getCaster().getEntity(), data, null));
		if (caster.isPlayer()) loot.give(caster.asPlayer(), false);
		// Fake looting runs after the real items are given and does not change them; it only sends
		// visuals.
		if (doFakeLooting) {
			if (!caster.isPlayer()) return SkillResult.SUCCESS;
			Player player = (Player) caster.getBukkitEntity();
			for (Drop type : loot.getLootTable()) {
				double amount = type.getAmount();
				IDrop drop;
				// Custom drops are unwrapped to their inner drop and skipped when that is empty;
				// only vanilla item drops get a fake item.
				if (type instanceof CustomDrop cDrop) {
					if (cDrop.getDrop().isEmpty()) continue;
					drop = cDrop.getDrop().get();
				} else drop = type;
				if (drop instanceof VanillaItemDrop vItem) {
					// A fresh stack is built from the drop with the generated amount, so the
					// animation shows the same item and count as the loot line.
					ItemStack stack = ((BukkitItemStack) vItem.getDrop(new DropMetadataImpl(data.getCaster(), caster, data, null), amount)).getItemStack();
					int id = getPlugin().getVolatileCodeHandler().getItemHandler().spawnFakeItem(player, stack, target.getLocation());
					// The fake item id is captured so the delayed task collects that exact item
					// five ticks after it appears.
					Schedulers.sync().runLater(() -> getPlugin().getVolatileCodeHandler().getItemHandler().collectFakeItem(player, id), 5L);
				}
			}
		}
		return SkillResult.SUCCESS;
	}

	@Override
	public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
		playEffect(data, target);
		AbstractEntity caster = data.getCaster().getEntity();
		LootBag loot = this.dropTable.generate(new DropMetadataImpl(data.getCaster(), data.getCaster().getEntity(), data, null));
		if (caster.isPlayer()) loot.give(caster.asPlayer(), false);
		if (doFakeLooting) {
			if (!caster.isPlayer()) return SkillResult.SUCCESS;
			Player player = (Player) caster.getBukkitEntity();
			for (Drop type : loot.getLootTable()) {
				double amount = type.getAmount();
				IDrop drop;
				if (type instanceof CustomDrop cDrop) {
					if (cDrop.getDrop().isEmpty()) continue;
					drop = cDrop.getDrop().get();
				} else drop = type;
				if (drop instanceof VanillaItemDrop vItem) {
					ItemStack stack = ((BukkitItemStack) vItem.getDrop(new DropMetadataImpl(data.getCaster(), caster, data, null), amount)).getItemStack();
					int id = getPlugin().getVolatileCodeHandler().getItemHandler().spawnFakeItem(player, stack, target);
					Schedulers.sync().runLater(() -> getPlugin().getVolatileCodeHandler().getItemHandler().collectFakeItem(player, id), 5L);
				}
			}
		}
		return SkillResult.SUCCESS;
	}

	public void playEffect(SkillMetadata data, AbstractLocation location) {
		Location l = BukkitAdapter.adapt(location);
		if (doDrops) {
			// With useTool, a player's main-hand item decides the drops as if the player had mined
			// the block; non-players break it with an empty hand.
			if (this.useTool) {
				ItemStack tool;
				if (data.getCaster().getEntity().isPlayer()) {
					tool = ((Player) data.getCaster().getEntity().getBukkitEntity()).getInventory().getItemInMainHand();
				} else {
					tool = new ItemStack(Material.AIR);
				}
				l.getBlock().breakNaturally(tool);
			} else {
				l.getBlock().breakNaturally();
			}
		} else {
			// Without drops the block simply becomes air and no items appear.
			l.getBlock().setType(Material.AIR);
		}
	}
}
