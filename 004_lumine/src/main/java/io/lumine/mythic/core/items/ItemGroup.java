/*
 * Describes a group of items by id, display name and an item factory, and offers it to menus as
 * MenuData by turning it into an icon. Lombok generates a constructor taking all three fields,
 * plus getters, equals, hashCode and toString.
 */
package io.lumine.mythic.core.items;

import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.menu.MenuData;
import io.lumine.mythic.core.menus.items.ItemMenuContext;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ItemGroup implements MenuData<ItemMenuContext> {

    private final String id;
    private final String name;
    private final ItemFactory menuItem;

    @Override
    public Icon<ItemMenuContext> getIcon() {
        // The icon shows the factory's item, titled with the group name.
        return IconBuilder.<ItemMenuContext>create()
                .item(menuItem)
                .name(name)
                .click((context, player) -> {

                })
                .build();
    }
}
