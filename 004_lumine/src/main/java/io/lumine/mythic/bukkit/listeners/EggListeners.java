/*
 * Turns pig spawn eggs that carry a MYTHIC_EGG NBT string into spawns of the named Mythic mob,
 * either from a player's right click or from a dispenser. On a block click the mob appears on top
 * of the clicked block. On an air click a one-item copy of the egg is thrown, and a queued action
 * spawns the mob where that item lies 25 ticks later. The queue is a shared list plus a tick
 * counter, drained by one repeating task that exists only while actions are pending. Both player
 * paths fire a cancellable MythicMobEggEvent; the dispenser path does not. Each path removes one
 * egg.
 */
package io.lumine.mythic.bukkit.listeners;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicMobEggEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.bukkit.utils.tasks.Task;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.WorldScaling;
import io.lumine.mythic.core.utils.jnbt.CompoundTag;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Dispenser;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class EggListeners extends ReloadableModule<MythicBukkit> {

    /**
     * Pending actions awaiting their due tick; kept unsorted and scanned in full on every run.
     */
    private final List<DelayedAction> delayedActions = new ArrayList<>();
    /**
     * Repeating one-tick task that drains the queue; null when idle, which tells
     * queueDelayedAction to start a new one.
     */
    private Task delayedActionTask;
    /**
     * Advanced only by processDelayedActions, so due ticks count runs of this module's task rather
     * than server time; unload does not reset it.
     */
    private long delayedActionTick;

    public EggListeners(MythicBukkit plugin) {
        super(plugin);
    }

    @Override
    public void load(MythicBukkit plugin) {
        Events.subscribe(PlayerInteractEvent.class, EventPriority.HIGH).handler(this::onEggInteract).bindWith(this);
        Events.subscribe(BlockDispenseEvent.class, EventPriority.HIGH).handler(this::onEggDispense).bindWith(this);
    }

    @Override
    public void unload() {
        // Stopping the task before clearing means no pending spawn runs after unload, including a
        // thrown egg's spawn; the thrown item is then left in the world.
        if (delayedActionTask != null) {
            delayedActionTask.terminate();
            delayedActionTask = null;
        }
        delayedActions.clear();
    }

    private void queueDelayedAction(int delayTicks, Runnable action) {
        // Delays below 1 become 1, so an action never runs in the tick it was queued; e.g. with
        // the counter at 10 and delay 25 the action is due at 35.
        delayedActions.add(new DelayedAction(delayedActionTick + Math.max(1, delayTicks), action));
        // Only one task runs at a time; later actions join the same queue.
        if (delayedActionTask == null || delayedActionTask.hasTerminated()) {
            delayedActionTask = Schedulers.sync().runRepeating((task) -> processDelayedActions(task), 1L, 1L);
        }
    }

    private void processDelayedActions(Task task) {
        // The counter rises before the check, so an action due at counter+1 runs on the very next
        // run.
        delayedActionTick++;
        ArrayList<DelayedAction> ready = new ArrayList<>();
        // Walks backwards so removing index i does not shift entries not yet visited.
        for (int i = delayedActions.size() - 1; i >= 0; i--) {
            DelayedAction action = delayedActions.get(i);
            if (action.dueTick <= delayedActionTick) {
                ready.add(action);
                delayedActions.remove(i);
            }
        }
        // Actions run only after the scan, so one that queues another cannot disturb the list
        // mid-loop; anything it queues waits at least one more tick. A failing action is printed
        // and does not stop the rest.
        ready.forEach(readyAction -> {
            if (readyAction.runnable != null) {
                try {
                    readyAction.runnable.run();
                } catch (Error | Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Ends the task once nothing is pending; the next queued action starts a fresh one.
        if (delayedActions.isEmpty()) {
            delayedActionTask = null;
            task.terminate();
        }
    }

    /**
     * Handles only main-hand right clicks with a pig spawn egg; plain pig eggs without the
     * MYTHIC_EGG tag are left to vanilla handling.
     */
    public void onEggInteract(PlayerInteractEvent e) {

        // Return if not right click block/air
        if (e.getAction() != Action.RIGHT_CLICK_BLOCK && e.getAction() != Action.RIGHT_CLICK_AIR) {
            return;
        }

        // Return if not main hand
        if (e.getHand() != EquipmentSlot.HAND) {
            return;
        }

        // Return if no item is used
        if (e.getItem() == null) {
            return;
        }

        // Return if no egg was used
        if (e.getItem().getType() != Material.PIG_SPAWN_EGG) {
            return;
        }

        Player player = e.getPlayer();

        ItemStack itemStack = e.getItem();

        CompoundTag compTag = getPlugin().getVolatileCodeHandler().getItemHandler().getNBTData(itemStack);

        // Detect Egg Mob
        if (!compTag.containsKey("MYTHIC_EGG")) {
            return;
        }

        // Vanilla use is cancelled before the mob lookup, so an egg naming an unknown mob does
        // nothing and is not consumed.
        e.setCancelled(true);
        String internalName = compTag.getString("MYTHIC_EGG");

        MythicLogger.debug(MythicLogger.DebugLevel.EVENT, "Detected a Mythic Egg usage for {0}", internalName);

        MythicMob mythicMob = getPlugin().getMobManager().getMythicMob(internalName).orElseGet(() -> null);
        if (mythicMob == null) {
            return;
        }

        if (e.getAction() == Action.RIGHT_CLICK_BLOCK) {

            // Centres on the clicked block and lifts by one; e.g. a block at (10,64,-3) gives
            // (10.5,65,-2.5).
            AbstractLocation location = BukkitAdapter.adapt(e.getClickedBlock().getLocation()).clone().add(0.5, 1, 0.5);

            MythicMobEggEvent event = Events.callAndReturn(new MythicMobEggEvent(mythicMob, location));
            if (event.isCancelled()) {
                return;
            }

            // Only this path uses the world-scaling level bonus; the thrown and dispensed paths
            // pass level 1.
            mythicMob.spawn(location, WorldScaling.getLevelBonus(location));
            MythicLogger.debug(MythicLogger.DebugLevel.INFO, "+ Mythic Mob {0} was spawned from an egg.", mythicMob.getInternalName());

        } else if (e.getAction() == Action.RIGHT_CLICK_AIR) {

            /* Throw logic */

            // One Item for throwing
            ItemStack stack = itemStack.clone();
            stack.setAmount(1);

            // Throw it out of the player head
            Item entity = player.getWorld().dropItem(player.getLocation().clone().add(0, 1.5, 0), stack);
            // Nothing can pick the item up, so it is still there when the delayed action reads its
            // location and removes it.
            entity.setThrower(player.getUniqueId());
            entity.setCanMobPickup(false);
            entity.setCanPlayerPickup(false);
            entity.setVelocity(player.getLocation().getDirection().multiply(1));

            // Wait 25 ticks, then spawn the mob where the item landed
            queueDelayedAction(25, () -> {

                // Location that the item drop is at
                AbstractLocation location = BukkitAdapter.adapt(entity.getLocation());
                // The location is read when the action runs, so the mob spawns where the item has
                // come to rest; the item is removed whether or not a listener cancels.
                MythicMobEggEvent event = Events.callAndReturn(new MythicMobEggEvent(mythicMob, location));

                // Remove egg item
                entity.remove();

                // Return if cancelled
                if (event.isCancelled()) {
                    return;
                }

                // Spawn mob
                mythicMob.spawn(location, 1);
                MythicLogger.debug(MythicLogger.DebugLevel.INFO, "+ Mythic Mob {0} was spawned from an egg.", mythicMob.getInternalName());
            });
        }

        // Reduce one from stack
        if (itemStack.getAmount() > 1) {
            // The thrown path reaches this at once, so the egg is spent even if a listener later
            // cancels the spawn; a cancelled block click returned earlier and keeps its egg.
            itemStack.setAmount(itemStack.getAmount() - 1);
        } else {
            // The last egg goes through the item handler, and the player's inventory is resent to
            // their client.
            getPlugin().getVolatileCodeHandler().getItemHandler().destroyItem(itemStack);
            player.updateInventory();

        }
    }

    /**
     * Spawns the mob on the block in front of the dispenser, then cancels the vanilla dispense and
     * removes one matching egg by hand.
     */
    public void onEggDispense(BlockDispenseEvent e) {

        // Do nothing to droppers
        if (e.getBlock().getType() == Material.DROPPER) {
            return;
        }

        // Return if no egg was used
        if (e.getItem().getType() != Material.PIG_SPAWN_EGG) {
            return;
        }

        ItemStack itemStack = e.getItem();

        CompoundTag compTag = getPlugin().getVolatileCodeHandler().getItemHandler().getNBTData(itemStack);

        // Detect Egg Mob
        if (!compTag.containsKey("MYTHIC_EGG")) {
            return;
        }

        String internalName = compTag.getString("MYTHIC_EGG");

        MythicLogger.debug(MythicLogger.DebugLevel.EVENT, "Detected a Mythic Egg usage for {0}", internalName);

        MythicMob mythicMob = getPlugin().getMobManager().getMythicMob(internalName).orElseGet(() -> null);
        if (mythicMob == null) {
            return;
        }
        final Block block = e.getBlock();
        // The cast relies on dispensers having directional block data; their facing picks the
        // neighbouring block.
        BlockFace blockFace = ((Directional) block.getBlockData()).getFacing();

        // Adjust drop position
        AbstractLocation location = BukkitAdapter.adapt(block.getLocation());
        // Offsets centre on the adjacent block; e.g. EAST from (0,64,0) gives (1.5,64,0.5). DOWN
        // lowers by 1.95 rather than 1.
        switch (blockFace) {
            case DOWN:
                location.add(0.5, -1.95, 0.5);
                break;
            case UP:
                location.add(0.5, 1, 0.5);
                break;
            case EAST:
                location.add(1.5, 0, 0.5);
                break;
            case WEST:
                location.add(-0.5, 0, 0.5);
                break;
            case NORTH:
                location.add(0.5, 0, -0.5);
                break;
            case SOUTH:
                location.add(0.5, 0, 1.5);
                break;
            default:
                location.add(0.5, 1, 0.5);
        }

        // Spawn the mob
        mythicMob.spawn(location, 1);
        MythicLogger.debug(MythicLogger.DebugLevel.INFO, "Mythic Mob {0} was spawned from a dispensed egg.", mythicMob.getInternalName());

        // Cancelling stops vanilla from dispensing, so the egg is taken out by the removeItem call
        // below.
        e.setCancelled(true);

        // Reduce one from stack
        Dispenser dispenser = (Dispenser) block.getState();
        Inventory dispenserInventory = dispenser.getInventory();

        // Removes one egg built from the dispensed item with amount 1.
        dispenserInventory.removeItem(ItemFactory.of(itemStack).amount(1).build());

    }

    /**
     * Pairs an action with the counter value at which processDelayedActions runs it; a null
     * runnable is skipped.
     */
    private static class DelayedAction {
        private final long dueTick;
        private final Runnable runnable;

        private DelayedAction(long dueTick, Runnable runnable) {
            this.dueTick = dueTick;
            this.runnable = runnable;
        }
    }
}
