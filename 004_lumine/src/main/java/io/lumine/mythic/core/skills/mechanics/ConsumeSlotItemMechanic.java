/*
 * Takes a configured count off a targeted player's item in a chosen slot. The slot string is first
 * tried as an inventory index and, if it is not a number, treated as an equipment slot name. The
 * item is handled through the AbstractItemStack wrapper. A stack that would reach zero or less is
 * emptied, destroyed and reported with a MythicModifiedInventoryEvent.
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
import io.lumine.mythic.core.drops.EquipSlot;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.Player;

@MythicMechanic(author = "Sam Example", name = "consumeslotitem", aliases = "consumeslot", description = "Removes an amount of the target's item in a specified slot")
public class ConsumeSlotItemMechanic extends SkillMechanic implements ITargetedEntitySkill {

    @MythicField(name = "slot", aliases = "s", description = "The item slot to remove from. Accepts 0-35 or equipment slots. Defaults to MainHand if the slot specified is not allowed", defValue = "HAND")
    private final String slot;
    @MythicField(name = "amount", aliases = "a", description = "The amount of items to remove", defValue = "1")
    private final PlaceholderInt amount;

    public ConsumeSlotItemMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        // SYNC_ONLY because the cast reads and edits player inventory and fires an event.
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
        // The slot is kept as the raw string and interpreted on each cast.
        slot = mlc.getString(new String[]{"slot", "s"}, "HAND");
        // Amount is a placeholder, defaulting to 1.
        amount = mlc.getPlaceholderInteger(new String[]{"amount", "a"}, 1);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // Only player targets have an inventory to read; others give INVALID_TARGET.
        if (!target.isPlayer()) {
            return SkillResult.INVALID_TARGET;
        }

        final Player player = BukkitAdapter.adapt(target.asPlayer());
        AbstractItemStack item;
        try {
            // Numeric strings pick an inventory index. Indexes 36 and above read index 0 instead.
            final int slot = Integer.parseInt(this.slot);
            if (slot < 36) {
                item = BukkitAdapter.adapt(player.getInventory().getItem(slot));
            } else {
                item = BukkitAdapter.adapt(player.getInventory().getItem(0));
            }
        } catch (NumberFormatException ex) {
            // A non-numeric value such as "hand" is upper-cased and looked up as an EquipSlot. If
            // that slot yields nothing, item is null and nothing changes.
            item = EquipSlot.of(this.slot.toUpperCase()).get(target).orElse(null);
        }

        if (item != null) {
            // The placeholder is resolved against the target, so it can depend on the player being
            // drained. For example, 16 minus 4 leaves 12.
            final int newAmount = item.getAmount() - this.amount.get(data, target);

            if (newAmount <= 0) {
                // The wrapper's amount is zeroed before the adapted stack is handed to the destroy
                // call.
                item.amount(0);
                getPlugin().getVolatileCodeHandler().getItemHandler().destroyItem(BukkitAdapter.adapt(item));
                player.updateInventory();
                final MythicModifiedInventoryEvent event = new MythicModifiedInventoryEvent(data.getCaster(), player);
                Events.call(event);
            } else {
                item.amount(newAmount);
            }
        }
        // SUCCESS is returned whether or not an item was found.
        return SkillResult.SUCCESS;
    }
}
