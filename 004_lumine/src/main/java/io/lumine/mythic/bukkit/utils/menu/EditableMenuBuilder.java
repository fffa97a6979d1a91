/*
 * Wraps a MenuBuilder with icons stored by key and with slot lists, so callers can look up or
 * replace icons by key before build() adds each icon to its slots, applies the data,
 * secondary-data and unprotected slots, and returns a Menu linked back to this wrapper.
 */
package io.lumine.mythic.bukkit.utils.menu;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.inventory.InventoryClickEvent;

@Data
@AllArgsConstructor
public class EditableMenuBuilder<T> {

    private final ConfigurationSection configurationSection;
    private final MenuBuilder<T> builder;

    private final Map<String, EditableIcon<T>> icons;
    private final List<Integer> dataIcons;
    private final List<Integer> secondaryDataIcons;
    private final List<Integer> freeIcons;

    public Optional<EditableIcon<T>> getIcon(String key) {
        return Optional.ofNullable(icons.getOrDefault(key, null));
    }

    public void defaultClick(BiFunction<MenuHelper.OpenMenu<T>, InventoryClickEvent, Boolean> freeSlotFunc) {
        builder.defaultClick(freeSlotFunc);
    }

    public Menu<T> build() {
        icons.values().forEach(eIcon -> {
            // Icons with no slots stay in the map but are not placed.
            if (eIcon.getSlots() == null)
                return;

            // Each slot gets its own build() result from the icon's builder.
            eIcon.getSlots().forEach(slot -> builder.addIcon(slot, eIcon.getBuilder().build()));
        });

        builder.dataSlots(dataIcons);
        builder.secondaryDataSlots(secondaryDataIcons);
        builder.unprotectedSlots(freeIcons);
        var menu = builder.build();
        // The built menu keeps a link back to this wrapper.
        menu.setBuilder(this);
        return menu;
    }

    public void overwriteIcon(String key, EditableIcon<T> icon) {
        icons.put(key, icon);
    }
}
