/*
 * Disables a blocking player's shield: it finds the shield in the main or off hand and puts a
 * cooldown on the shield material for the configured number of ticks. It then plays the block and
 * break sounds to that player, empties that hand, and one tick later returns the same shield to
 * the same slot. Anything that landed in the slot meanwhile is added to the inventory, or dropped
 * at the player's feet if the inventory is full. Non-players get INVALID_TARGET; players not
 * blocking with a shield get CONDITION_FAILED.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

@MythicMechanic(
        author = "Quill Harper",
        name = "shieldbreak",
        aliases = { "disableshield" },
        description = "Breaks the target player's shield block."
)
public class ShieldBreakMechanic extends SkillMechanic implements ITargetedEntitySkill {
	
	private final PlaceholderInt duration;
	
    public ShieldBreakMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        // The mechanic changes inventories, plays sounds and schedules a task, so it is marked to
        // run only synchronously.
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

        // Parsed as a placeholder so the duration can vary per cast; the default is 100, and the
        // resolved value goes to setCooldown as ticks.
        duration = PlaceholderInt.of(mlc.getString(new String[]{"duration","d"}, "100"));
    }
    
    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
    	Entity entity = BukkitAdapter.adapt(target);

    	if (!(entity instanceof Player player))
            return SkillResult.INVALID_TARGET;

		return breakShield(player, data);
    }

    private SkillResult breakShield(Player player, SkillMetadata data) {
        // Only a player whose shield is currently raised is affected; merely holding a shield is
        // not enough.
        if (!player.isBlocking())
            return SkillResult.CONDITION_FAILED;
        
        PlayerInventory inv = player.getInventory();
        ItemStack shield = inv.getItemInMainHand();
        EquipmentSlot hand = EquipmentSlot.HAND;

        // The main hand is checked first, so if both hands hold shields the main-hand one is
        // taken.
        if (shield.getType() != Material.SHIELD) {
            shield = inv.getItemInOffHand();
            hand = EquipmentSlot.OFF_HAND;
        }

        if (shield.getType() != Material.SHIELD)
            return SkillResult.CONDITION_FAILED;
        
        // The placeholder is resolved against the caster's entity, not the target player; for
        // example, duration=100 gives a five-second cooldown at 20 ticks per second.
        player.setCooldown(Material.SHIELD, this.duration.get(data, data.getCaster().getEntity()));

        Location playerLoc = player.getLocation();

        player.playSound(playerLoc, "minecraft:item.shield.block", 1f, 1f);
        player.playSound(playerLoc, "minecraft:item.shield.break", 1f, 1f);

        // The shield is taken out of the hand now and kept in finalShield, so the same ItemStack
        // is what gets restored.
        inv.setItem(hand, null);

        // Effectively final copies are needed because the lambda cannot capture shield and hand,
        // which were reassigned above.
        ItemStack finalShield = shield;
        EquipmentSlot finalHand = hand;
        // Put the shield back a tick later, moving anything that took its slot elsewhere
        Bukkit.getScheduler().runTaskLater(MythicBukkit.inst(), () -> {
            ItemStack newHandItem = inv.getItem(finalHand);
            if (newHandItem != null && newHandItem.getType() != Material.AIR) {
                // firstEmpty returns -1 when no slot is free; in that case the item is dropped in
                // the world rather than lost.
                if (inv.firstEmpty() == -1)
                    player.getWorld().dropItem(player.getLocation(), newHandItem);
                else
                    inv.addItem(newHandItem);

                // The slot is emptied only after its item has been dropped or added elsewhere, so
                // nothing is overwritten when the shield goes back.
                inv.setItem(finalHand, null);
            }

            // This runs even when the slot was empty, so the shield always returns after the
            // one-tick delay.
            inv.setItem(finalHand, finalShield);
        }, 1L);

        return SkillResult.SUCCESS;
    }
}
