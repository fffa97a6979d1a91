/*
 * Keeps keyed editable icons next to a hotbar menu builder; build places every icon in each of its
 * slots, marks the free slots unprotected, then hands off to that builder.
 */
package io.lumine.mythic.bukkit.utils.menu.hotbar;

import io.lumine.mythic.bukkit.utils.menu.EditableIcon;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Data;

@Data
public class EditableHotbarMenuBuilder<T> {
    private final HotbarMenuBuilder<T> builder;
    private final Map<String, EditableIcon<T>> icons;
    private final List<Integer> freeIcons;

    public Optional<EditableIcon<T>> getIcon(String key) {
        return Optional.ofNullable(this.icons.getOrDefault(key, null));
    }


    public HotbarMenu<T> build() {
        this.icons.values().forEach(eIcon -> {
            eIcon.getSlots().forEach(slot -> {
                // The icon builder runs once per listed slot, and a slot claimed by two icons
                // keeps whichever one is added last.
                this.builder.addIcon(slot, eIcon.getBuilder().build());
            });
        });
        this.builder.unprotectedSlots(this.freeIcons);
        return this.builder.build();
    }
}
