/*
 * Takes a configured count off an item the casting player holds, or off an item handed in through
 * the "equip-item" skill variable. Casters that are not players get INVALID_TARGET. When the
 * result is zero or less, the version-specific item handler destroys the stack and a
 * MythicModifiedInventoryEvent is fired. Otherwise the stack's amount is lowered in place.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.events.MythicModifiedInventoryEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@MythicMechanic(author = "Alex Example", name = "removeHeldItem", aliases = { "consumeHeldItem",
		"takeHeldItem" }, description = "Removes an amount of the target's held item")
public class ConsumeHeldItemMechanic extends SkillMechanic implements INoTargetSkill {

	@MythicField(name = "amount", aliases = "a", description = "The amount to remove", defValue = "1")
	private final PlaceholderInt amount;

	public ConsumeHeldItemMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		// SYNC_ONLY keeps the cast on the server thread, where the Bukkit inventory and event
		// calls below belong.
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

		// The count is a placeholder resolved again on each cast, defaulting to 1.
		this.amount = mlc.getPlaceholderInteger(new String[] { "amount", "a" }, 1, new String[0]);

	}

	@Override
	public SkillResult cast(SkillMetadata data) {
		// Both branches below cast the caster's entity to Player, so this check must come first.
		if (!data.getCaster().getEntity().isPlayer()) {
			return SkillResult.INVALID_TARGET;
		}

		// The item can be passed in through the "equip-item" skill variable
		if (data.getVariables().has("equip-item")) {
			MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "ConsumeHeldItemMechanic A");
			final Player player = (Player) BukkitAdapter.adapt(data.getCaster().getEntity());
			// Whatever is stored under "equip-item" is cast to ItemStack, so that variable must
			// hold one.
			final ItemStack item = (ItemStack) data.getVariables().get("equip-item").get();
			if (item != null) {
				// For example, a stack of 5 with amount 2 becomes 3, while amount 5 or more gives
				// 0 or less and the stack is destroyed.
				final int newAmount = item.getAmount() - this.amount.get(data);
				if (newAmount <= 0) {
					// The inventory-modified event is fired only when the whole stack is removed,
					// not when it is merely reduced.
					getPlugin().getVolatileCodeHandler().getItemHandler().destroyItem(item);
					final MythicModifiedInventoryEvent event = new MythicModifiedInventoryEvent(data.getCaster(),
							player);
					Events.call(event);
				} else {
					item.setAmount(newAmount);
				}
				// In this branch the client inventory is resynced after both outcomes.
				player.updateInventory();
			} else {
				MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Item not found");
			}
			// SUCCESS is returned even when the variable held no item.
			return SkillResult.SUCCESS;
		}

		MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "ConsumeHeldItemMechanic B");
		final Player player = (Player) data.getCaster().getEntity().getBukkitEntity();
		// Without the variable, the item taken from is whatever is in the player's main hand.
		final ItemStack item = player.getInventory().getItemInMainHand();
		if (item != null) {
			final int newAmount = item.getAmount() - this.amount.get(data);
			if (newAmount <= 0) {
				// remove item
				MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Destroying item");

				getPlugin().getVolatileCodeHandler().getItemHandler().destroyItem(item);
				// Here the resync runs only when destroying, before listeners receive the event.
				player.updateInventory();
				final MythicModifiedInventoryEvent event = new MythicModifiedInventoryEvent(data.getCaster(), player);
				Events.call(event);

			} else {
				// reduce amount
				MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Reducing amount to {0}", newAmount);
				item.setAmount(newAmount);
			}
		} else {
			MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Item not found");
		}
		// As above, a missing item still counts as a successful cast.
		return SkillResult.SUCCESS;
	}

}
