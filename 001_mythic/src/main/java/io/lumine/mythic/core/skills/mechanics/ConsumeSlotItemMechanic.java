/*
 * Lowers the stack size of one item held by a player target, picking the item either by a numeric
 * inventory index or by an equipment slot name. The slot text is parsed on every cast inside a
 * task on the player's region, and a parse failure switches to the equipment-slot lookup. When the
 * count would fall to zero or below, the item is emptied and destroyed, the inventory is resent to
 * the client and MythicModifiedInventoryEvent is fired; otherwise only the amount changes.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.events.MythicModifiedInventoryEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.drops.EquipSlot;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.Player;

/**
 * Removes an amount of the target's item in a specified slot
 */
@MythicMechanic(author = "DevDelta", name = "consumeslotitem", aliases = { "consumeslot" }, description = "Removes an amount of the target's item in a specified slot")
public class ConsumeSlotItemMechanic extends SkillMechanic implements ITargetedEntitySkill {

    // Kept as text and parsed at cast time, so either an index such as '5' or a name such as
    // 'HAND' is accepted.
    @MythicField(name = "slot", aliases = { "s" }, description = "The item slot to remove from. Accepts 0-35 or equipment slots. Defaults to MainHand if the slot specified is not allowed", defValue = "HAND")
    private final String slot;
    // Resolved per cast against both the metadata and the target.
    @MythicField(name = "amount", aliases = { "a" }, description = "The amount of items to remove", defValue = "1")
    private final PlaceholderInt amount;

    public ConsumeSlotItemMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);

        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
        this.slot = mlc.getString(new String[] { "slot", "s" }, "HAND");
        this.amount = mlc.getPlaceholderInteger(new String[] { "amount", "a" }, 1);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (!target.isPlayer())
            return SkillResult.INVALID_TARGET;

        final Player player = (Player) BukkitAdapter.adapt(target.asPlayer());

        Runnable applyRunnable = () -> {
            AbstractItemStack item;
            try {
                final int slot = Integer.parseInt(this.slot);
                // Indexes below 36 read that slot directly, while 36 or higher read slot 0
                // instead; for example slot=40 consumes from index 0.
                item = slot < 36 ? BukkitAdapter.adapt(player.getInventory().getItem(slot)) : BukkitAdapter.adapt(player.getInventory().getItem(0));
            } catch (NumberFormatException ex) {
                // Non-numeric text is upper-cased before the EquipSlot lookup, so 'hand' and
                // 'HAND' select the same slot.
                item = (AbstractItemStack) EquipSlot.of(this.slot.toUpperCase()).get(target).orElse(null);
            }
            // An empty equipment slot gives null here and the task does nothing.
            if (item != null) {
                // Example: a stack of 5 with amount 2 leaves 3, while amount 7 gives -2 and sends
                // the item to the depleting branch.
                final int newAmount = item.getAmount() - amount.get(data, target);
                if (newAmount <= 0) {
                    item.amount(0);
                    getPlugin().getVolatileCodeHandler().getItemHandler().destroyItem(
                            BukkitAdapter.adapt(item));
                    // Only the depleting branch resends the inventory and fires the event; a
                    // partial decrease just sets the new amount.
                    player.updateInventory();
                    Events.call(new MythicModifiedInventoryEvent(data.getCaster(), player));
                } else {
                    item.amount(newAmount);
                }
            }
        };

        Schedulers.runOnRegion(target.getBukkitEntity(), applyRunnable);

        return SkillResult.SUCCESS;
    }

}
