/*
 * Describes a menu icon that builds its item and amount from a context value and a player, reports
 * whether it blinks and a monitor timestamp, and offers one optional handler for each kind of
 * click.
 */
package io.lumine.mythic.bukkit.utils.menu;

import io.lumine.mythic.bukkit.utils.items.ItemFactory;

import java.util.Optional;
import java.util.function.BiConsumer;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface Icon<T> extends MonitoredState {
    ItemStack build(T context, Player optionalPlayer);

    ItemFactory getIconFactory(T context, Player optionalPlayer);

    int getAmount(T context, Player optionalPlayer);

    boolean isBlinkingIcon();

    @Override
    long getMonitorTimestamp();

    /**
     * An empty Optional means the icon has no action for that click kind; a present handler takes
     * the context and the player.
     */
    Optional<BiConsumer<T, Player>> getClickFunc();

    Optional<BiConsumer<T, Player>> getRightClickFunc();

    Optional<BiConsumer<T, Player>> getShiftClickFunc();

    Optional<BiConsumer<T, Player>> getShiftRightClickFunc();

    Optional<BiConsumer<T, Player>> getDoubleClickFunc();

    Optional<BiConsumer<T, Player>> getDropClickFunc();

    Optional<BiConsumer<T, Player>> getDropAllClickFunc();

    Optional<BiConsumer<T, Player>> getMiddleClickFunc();

    Optional<BiConsumer<T, Player>> getSwapOffhandClickFunc();
}
