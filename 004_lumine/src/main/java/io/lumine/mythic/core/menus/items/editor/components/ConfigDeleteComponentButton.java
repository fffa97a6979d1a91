/*
 * A button that removes a component from the edited item: clicking it unsets each configured key
 * and saves, then reloads the item, rebuilds its cache and reopens the menu.
 */
package io.lumine.mythic.core.menus.items.editor.components;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.menus.items.ItemComponentEditorMenuContext;

import java.util.List;

import org.bukkit.Material;

public class ConfigDeleteComponentButton extends ComponentMenuButton<ItemComponentEditorMenuContext> {

    private final Material material;
    private final String name;
    /**
     * Keys are unset in list order; an empty list still triggers the reload and reopen.
     */
    private final List<String> keysToUnset;

    public ConfigDeleteComponentButton(int sortIndex, Material material, String name, List<String> keysToUnset) {
        super(sortIndex);
        this.material = material;
        this.name = name;
        this.keysToUnset = keysToUnset;
    }

    @Override
    public Icon<ItemComponentEditorMenuContext> getIcon() {
        return IconBuilder.<ItemComponentEditorMenuContext>create()
            .material(this.material)
            .name(this.name)
            .lore((ctx) -> Lists.newArrayList("&c", "<yellow>Remove this component"))
            .click((ac, p) -> {
                MythicItem item = ac.getItem();
                for (String key : this.keysToUnset) {
                    item.getConfig().unsetSave(key);
                }
                // Reloading and rebuilding come after all unsets, so the item is refreshed once
                // however many keys were removed.
                item.loadItem();
                item.buildItemCache();
                ac.openMenu(p);
            })
            .build();
    }
}
