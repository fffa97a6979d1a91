package io.lumine.mythic.bukkit.utils.menu.hotbar;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.menu.MonitoredState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Collects icons by slot; once an icon is placed by position the auto-placement counter skips that
 * slot.
 */
public class HotbarMenuBuilder<T> {

    private final Map<Integer, Icon<? super T>> icons;
    private Function<T, MonitoredState> monitorFunc;
    private int curIconPos;
    private List<Integer> blinkSlots;
    private List<Integer> freeSlots;


    public static <T> HotbarMenuBuilder<T> create() {
        return new HotbarMenuBuilder<T>();
    }

    /**
     * Starting at -1 makes the first auto-placed icon land in slot 0.
     */
    private HotbarMenuBuilder() {
        this.curIconPos = -1;
        this.blinkSlots = new ArrayList<Integer>();
        this.freeSlots = Lists.newArrayList();
        this.icons = new HashMap<>();
    }

    /**
     * Adds an icon in the next available slot.
     *
     * @param icon Icon to add
     * @return This object for chaining.
     */
    public HotbarMenuBuilder<T> addIcon(Icon<? super T> icon) {
        // Advances past occupied slots, e.g. with slots 0 and 1 taken the next icon goes to 2. The
        // blinking flag is not checked here, so icons added this way are never refreshed as
        // blinking.
        do {
            curIconPos++;
        } while (icons.containsKey(curIconPos));

        this.icons.put(curIconPos, icon);
        return this;
    }

    /**
     * Adds an icon to the specified slot
     *
     * @param icon Icon to add
     * @return This object for chaining.
     */
    public HotbarMenuBuilder<T> addIcon(int slot, Icon<? super T> icon) {
        // Overwrites any icon already in the slot; a replaced blinking slot stays in the blink
        // list.
        this.icons.put(slot, icon);
        if (icon.isBlinkingIcon()) {
            this.blinkSlots.add(slot);
        }
        return this;
    }

    public HotbarMenuBuilder<T> addAllIcons(List<Icon<T>> iconList) {
        for (Icon<T> icon : iconList) {
            do {
                curIconPos++;
            } while (icons.containsKey(curIconPos));

            this.icons.put(curIconPos, icon);

            if (!icon.isBlinkingIcon())
                continue;

            this.blinkSlots.add(curIconPos);
        }
        return this;
    }

    /**
     * Explicit slots are placed as given and do not move the auto-placement counter.
     */
    public HotbarMenuBuilder<T> addAllIcons(Map<Integer, Icon<T>> icons) {
        icons.entrySet().stream().forEach(integerIconEntry -> {
            this.icons.put(integerIconEntry.getKey(), integerIconEntry.getValue());

            if (integerIconEntry.getValue().isBlinkingIcon()) {
                this.blinkSlots.add(integerIconEntry.getKey());
            }
        });

        return this;
    }

    /**
     * Create an icon using the specified icon builder.
     *
     * @param builderFunc function that returns a builder
     * @return This object for chaining.
     */
    public HotbarMenuBuilder<T> createIcon(Function<IconBuilder<T>, IconBuilder<T>> builderFunc) {
        this.addIcon(builderFunc.apply(IconBuilder.create()).build());
        return this;
    }

    /**
     * Create an icon using the specified icon builder at the specified slot.
     *
     * @param slot        slot to place the icon into
     * @param builderFunc function that returns a builder
     * @return This object for chaining.
     */
    public HotbarMenuBuilder<T> createIcon(int slot, Function<IconBuilder<T>, IconBuilder<T>> builderFunc) {
        this.addIcon(slot, builderFunc.apply(IconBuilder.create()).build());
        return this;
    }

    /**
     * The list is kept by reference; events on slots in it are left to the game.
     */
    public HotbarMenuBuilder<T> unprotectedSlots(List<Integer> freeSlots) {
        this.freeSlots = freeSlots;
        return this;
    }

    /**
     * Sets the function used to detect state changes for this menu.
     *
     * @param func function
     * @return This object for chaining.
     */
    public HotbarMenuBuilder<T> monitor(Function<T, MonitoredState> func) {
        this.monitorFunc = func;
        return this;
    }

    /**
     * Indicates this is a static menu with no monitorable state.
     *
     * @return This object for chaining.
     */
    public HotbarMenuBuilder<T> staticMenu() {
        // A constant timestamp of 0 means the state never looks changed, so after the first full
        // rebuild only blinking icons are redrawn.
        this.monitorFunc = _obj -> () -> 0;
        return this;
    }

    /**
     * Generates an HotbarMenu from this builder.
     *
     * @return HotbarMenu
     */
    public HotbarMenu<T> build() {
        // The icon map and blink list are handed over, not copied, so later builder calls alter
        // this menu too.
        HotbarMenu<T> menu = new HotbarMenu<T>(this.monitorFunc, this.icons, this.blinkSlots);
        menu.setFreeSlots(this.freeSlots);
        return menu;
    }
}
