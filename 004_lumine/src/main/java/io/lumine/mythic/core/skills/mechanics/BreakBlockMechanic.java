/*
 * Breaks the block at a skill target, whether that target is an entity's location or a plain
 * location, using three boolean options read once from the skill line. Both cast entry points go
 * through playEffect, which uses the caster's damage-skill flag as a re-entry guard. For a player
 * caster it fires a BlockBreakEvent so listeners can veto the break. It then either breaks the
 * block naturally, optionally with the held tool, or sets it to air.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

@MythicMechanic(
		author = "ExampleAuthor",
		name = "breakBlock",
		aliases = "blockBreak",
		description = "Breaks the block at the target location"
)
public class BreakBlockMechanic extends SkillMechanic implements ITargetedEntitySkill, ITargetedLocationSkill {

	@MythicField(
			name = "doDrops",
			aliases = {"drops", "d"},
			description = "Drops the block broken",
			defValue = "true"
	)
	private final boolean doDrops;

	@MythicField(
			name = "doEffect",
			aliases = {"effect", "e"},
			description = "Plays the block break effect",
			defValue = "true"
	)
	private final boolean doEffect;

	@MythicField(
			name = "useTool",
			aliases = {"tool", "t"},
			description = "Whether to use the tool in the player's hand",
			defValue = "true"
	)
	private final boolean useTool;

	public BreakBlockMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		// Marked sync-only because it fires a Bukkit event and changes world blocks.
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

		// Each option accepts its full key or either alias, and defaults to true when none is
		// present.
		this.doDrops = mlc.getBoolean(new String[] {"dodrops", "drops", "d"}, true);
		this.doEffect = mlc.getBoolean(new String[] {"doeffect", "effect", "e"}, true);
		this.useTool = mlc.getBoolean(new String[] {"usetool", "tool", "t"}, true);
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// An entity target breaks the block at that entity's location.
		this.playEffect(data, target.getLocation());
		return SkillResult.SUCCESS;
	}

	@Override
	public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
		this.playEffect(data, target);
		return SkillResult.SUCCESS;
	}

	public void playEffect(SkillMetadata data, AbstractLocation location) {
		Location l = BukkitAdapter.adapt(location);
		// Returns at once while the flag is set, so a nested call made during this break does
		// nothing.
		if (data.getCaster().isUsingDamageSkill()) return;

		data.getCaster().setUsingDamageSkill(true);
		// The finally block clears the flag on every exit, including the early return after a
		// cancelled event.
		try {

			//Let other plugins cancel the break when the caster is a player
			if (data.getCaster().getEntity().isPlayer()) {
				BlockBreakEvent event = new BlockBreakEvent(l.getBlock(), ((Player)data.getCaster().getEntity().getBukkitEntity()));
				Events.call(event);
				if (event.isCancelled()) return;
			}

			if (this.doDrops) {
				if (this.useTool) {
					// A caster that is not a player gets an air item, so the block breaks as if by
					// an empty hand.
					ItemStack tool = data.getCaster().getEntity().isPlayer() ? ((Player)data.getCaster().getEntity().getBukkitEntity()).getInventory().getItemInMainHand() : new ItemStack(Material.AIR);
					l.getBlock().breakNaturally(tool);
				} else {
					l.getBlock().breakNaturally();
				}
			} else {
				// Setting the block to air removes it without any drops.
				l.getBlock().setType(Material.AIR);
			}

		} finally {
			data.getCaster().setUsingDamageSkill(false);
		}
	}
}
