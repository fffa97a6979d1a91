/*
 * When it targets a player who is actively blocking with a shield, this mechanic puts shields on
 * cooldown, plays block and break sounds, and briefly takes the shield out of its hand. The
 * cooldown length comes from a duration placeholder resolved on each cast. breakShield empties the
 * hand slot at once. It also schedules a task one tick later that moves away anything that landed
 * in that slot and then puts the shield back. The player is forced out of blocking but keeps the
 * shield.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

@MythicMechanic(author = "ExampleAuthor", name = "shieldbreak", aliases = { "disableshield" }, description = "Breaks the target player's shield block.")
public class ShieldBreakMechanic extends SkillMechanic implements ITargetedEntitySkill {

    private final PlaceholderDuration duration;

    public ShieldBreakMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);

        // Restricted to synchronous execution because it reads and edits the player's inventory
        // and schedules a Bukkit task.
        threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
        // The default of "100" is read in ticks, which is 5 seconds at 20 ticks per second.
        duration = mlc.getPlaceholderDuration(new String[]{"duration", "d"}, DurationUnit.TICKS, "100");
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        final Entity entity = BukkitAdapter.adapt(target);

        if (!(entity instanceof Player)) {
            return SkillResult.INVALID_TARGET;
        }

        return breakShield((Player) entity, data);
    }

    private SkillResult breakShield(Player player, SkillMetadata data) {
        // Only an active block counts, so a player holding a shield without raising it gives
        // CONDITION_FAILED.
        if (!player.isBlocking()) {
            return SkillResult.CONDITION_FAILED;
        }

        final PlayerInventory inv = player.getInventory();
        ItemStack shield = inv.getItemInMainHand();
        EquipmentSlot hand = EquipmentSlot.HAND;

        // The main hand is checked first, so when both hands hold shields the main-hand one is
        // taken.
        if (shield.getType() != Material.SHIELD) {
            shield = inv.getItemInOffHand();
            hand = EquipmentSlot.OFF_HAND;
        }

        if (shield.getType() != Material.SHIELD) {
            return SkillResult.CONDITION_FAILED;
        }

        // The cooldown is set on the SHIELD material, so every shield the player owns is disabled,
        // not only this one.
        player.setCooldown(Material.SHIELD, duration.get(data, data.getCaster().getEntity()).getTicks());
        player.playSound(player.getLocation(), "minecraft:item.shield.block", 1f, 1f);
        player.playSound(player.getLocation(), "minecraft:item.shield.break", 1f, 1f);
        // Emptying the slot ends the block immediately.
        inv.setItem(hand, null);

        ItemStack finalShield = shield;
        EquipmentSlot finalHand = hand;

        // One tick later, move whatever took the emptied hand slot elsewhere and give the shield back
        Bukkit.getScheduler().runTaskLater(MythicBukkit.inst(), () -> {
            ItemStack newHandItem = inv.getItem(finalHand);

            if (newHandItem != null && newHandItem.getType() != Material.AIR) {
                // firstEmpty returns -1 when the inventory is full, so the displaced item is
                // dropped at the player's feet instead of being lost.
                if (inv.firstEmpty() == -1) {
                    player.getWorld().dropItem(player.getLocation(), newHandItem);
                } else {
                    inv.addItem(newHandItem);
                }
                inv.setItem(finalHand, null);
            }

            // The shield is restored whether or not the slot was refilled during the tick.
            inv.setItem(finalHand, finalShield);
        }, 1L);

        return SkillResult.SUCCESS;
    }
}
