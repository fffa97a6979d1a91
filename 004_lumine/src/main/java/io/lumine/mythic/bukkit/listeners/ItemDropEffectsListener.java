package io.lumine.mythic.bukkit.listeners;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.adapters.BukkitParticle;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;
import io.lumine.mythic.core.constants.MobKeys;
import io.lumine.mythic.core.items.MythicItem;

import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.inventory.ItemStack;

/**
 * With "EnableFancyDropEffectsEverywhere" on, Mythic items that appear on the ground anywhere (not
 * only as mob drops) get the drop effects their item type configures: a particle beam and their
 * name shown above them. Items already dressed as a mob drop carry the fancy-drop tag and are left
 * alone.
 */
public class ItemDropEffectsListener implements Listener {

    private final MythicBukkit plugin;

    public ItemDropEffectsListener(MythicBukkit plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR with ignoreCancelled runs last and only for spawns that go ahead, so no effects are
     * set up for an item that never appears.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onItemSpawn(ItemSpawnEvent event) {
        // With no configuration yet, nothing is done.
        if (plugin.getConfiguration() == null || !plugin.getConfiguration().fancyDropsEnabledEverywhere) return;

        Item droppedItem = event.getEntity();
        ItemStack itemStack = droppedItem.getItemStack();
        if (itemStack == null || !itemStack.hasItemMeta()) return;
        // The fancy-drop tag means the item already got its effects as a mob drop. Dressing it
        // again would start a second beam.
        if (itemStack.getItemMeta().getPersistentDataContainer().has(MobKeys.FANCY_DROP)) return;

        String type = plugin.getItemManager().getMythicTypeFromItem(itemStack);
        if (type == null) return;
        Optional<MythicItem> maybeItem = plugin.getItemManager().getItem(type);
        if (maybeItem.isEmpty()) return;
        MythicItem mythicItem = maybeItem.get();

        if (itemStack.getItemMeta().hasDisplayName()) {
            droppedItem.setCustomNameVisible(true);
            droppedItem.customName(itemStack.displayName());
        }

        // A colour alone turns the beam on. With only the flag set, the beam is white.
        if (mythicItem.isDropBeam() || mythicItem.getDropBeamColor() != null) {
            Chroma chroma = mythicItem.getDropBeamColor() != null ? mythicItem.getDropBeamColor() : Chroma.Dyes.WHITE.getColor();
            Color beamColor = chroma.toBukkitColor();
            // Every 2 ticks, for players in the same world within 50 blocks, until the item is
            // gone or about 100 seconds have passed.
            Schedulers.async().runRepeating(task -> {
                // The count is read before this run's increment, so the 1002nd run ends the task.
                // 1000 runs of 2 ticks are 2000 ticks.
                if (droppedItem.isDead() || task.getTimesRan() > 1000) {
                    task.terminate();
                    return;
                }
                for (Player player : Bukkit.getOnlinePlayers()) {
                    // Checked first because Location.distance throws for points in different
                    // worlds.
                    if (player.getWorld() != droppedItem.getWorld()) continue;
                    if (player.getLocation().distance(droppedItem.getLocation()) > 50) continue;
                    spawnBeam(player, droppedItem.getLocation(), beamColor);
                }
            }, 2, 2);
        }
    }

    private static void spawnBeam(Player player, Location itemLocation, Color color) {
        Particle.DustOptions dustOptions = new Particle.DustOptions(color, 1);
        for (int i = 0; i < 20; i++) {
            // clone() keeps the item's location unchanged across steps, since add() alters a
            // Location in place. The 20 particles go 0.1 apart, from 1 to 2.9 blocks up.
            Location particleLocation = itemLocation.clone().add(0, 1 + (i * 0.1), 0);
            player.spawnParticle(BukkitParticle.DUST.getBukkitParticle(), particleLocation, 1, 0.0, 0.0, 0.0, 1.0, dustOptions);
        }
    }
}
