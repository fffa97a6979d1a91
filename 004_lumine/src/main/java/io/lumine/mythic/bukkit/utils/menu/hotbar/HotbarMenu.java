/*
 * Lays out icons in a player's inventory by slot number and registers the opened menu through a
 * helper, which returns the active menu. The builder supplies the slot-to-icon map, an optional
 * state-monitoring function and the blinking slots. Open clears the whole inventory first, then
 * renders each icon for the given state and player and puts it in its slot. The protected getters
 * expose the icons, blinking slots and monitored state to other classes in this package.
 */
package io.lumine.mythic.bukkit.utils.menu.hotbar;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.MonitoredState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class HotbarMenu<T> {

    private final Function<T, MonitoredState> monitorFunc;
    private final Map<Integer, Icon<? super T>> icons;
    private List<Integer> blinkSlots;
    private List<Integer> freeSlots;

    protected HotbarMenu(Function<T, MonitoredState> monitorFunc, Map<Integer, Icon<? super T>> icons, List<Integer> blinking) {
        this.blinkSlots = new ArrayList<Integer>();
        this.freeSlots = Lists.newArrayList();
        this.monitorFunc = monitorFunc;
        this.icons = icons;

        // A null or empty blinking list keeps the fresh empty list, so getBlinkingSlots always has
        // a value.
        if (blinking != null && blinking.size() > 0) {
            this.blinkSlots = blinking;
        }
    }

    public ActiveHotbarMenu open(Player player, T state) {
        if (icons.isEmpty())
            throw new IllegalStateException("Tried to open an empty menu!");

        int max = icons.keySet().stream().sorted(Comparator.reverseOrder()).findFirst().get();
        int size = 9;
        if (size < 0)
            size = (int) Math.ceil(((double) (max + 1)) / 9) * 9;



        // Insert the items
        player.getInventory().clear();
        // Slots with no icon stay empty after the clear, and placement follows the map's own
        // iteration order.
        for (Map.Entry<Integer, ? extends Icon<? super T>> entry : icons.entrySet()) {
            int slot = entry.getKey();
            Icon<? super T> button = entry.getValue();
            ItemStack stack = button.build(state, player);
            player.getInventory().setItem(slot, stack);
        }

        // Finally open it
        return HotbarMenuHelper.registerOpen(player, this, state);
    }

    protected Map<Integer, Icon<? super T>> getIcons() {
        return this.icons;
    }

    protected Optional<Icon<? super T>> getIcon(int slot) {
        return Optional.ofNullable(this.icons.get(slot));
    }

    protected Optional<List<Integer>> getBlinkingSlots() {
        return Optional.ofNullable(this.blinkSlots);
    }

    /**
     * With no monitor function, no state is reported; otherwise the result is wrapped, and a null
     * result makes Optional.of throw.
     */
    protected Optional<MonitoredState> getMonitoredState(T state) {
        if (this.monitorFunc == null) {
            return Optional.empty();
        }

        return Optional.of(this.monitorFunc.apply(state));

    }

    public List<Integer> getFreeSlots() {
        return this.freeSlots;
    }

    public void setFreeSlots(List<Integer> freeSlots) {
        this.freeSlots = freeSlots;
    }
}
