/*
 * A button that flips a boolean config value: the lore shows the stored value or the default, and
 * each click writes the opposite, reloads the item and reopens the menu.
 */
package io.lumine.mythic.core.menus.items.editor.components;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.menus.items.ItemComponentEditorMenuContext;

import org.bukkit.Material;

public class ConfigToggleButton extends ComponentMenuButton<ItemComponentEditorMenuContext> {

    private final Material material;
    private final String name;
    private final String configPath;
    /**
     * Used when the key is unset, both for the lore and as the value to invert.
     */
    private final boolean defaultValue;

    public ConfigToggleButton(int sortIndex, Material material, String name, String configPath, boolean defaultValue) {
        super(sortIndex);
        this.material = material;
        this.name = name;
        this.configPath = configPath;
        this.defaultValue = defaultValue;
    }

    @Override
    public Icon<ItemComponentEditorMenuContext> getIcon() {
        return IconBuilder.<ItemComponentEditorMenuContext>create()
            .material(this.material)
            .name(this.name)
            .lore((ac) -> Lists.newArrayList("&c", "<yellow>Current: <white>" + ac.getItem().getConfig().getBoolean(configPath, defaultValue)))
            .click((ac, p) -> {
                MythicItem item = ac.getItem();
                boolean current = item.getConfig().getBoolean(this.configPath, this.defaultValue);
                // The value is always written explicitly: with an unset key and default true, the
                // first click saves false, and from then on the default no longer applies.
                item.getConfig().setSave(this.configPath, !current);
                item.loadItem();
                item.buildItemCache();
                ac.openMenu(p);
            })
            .build();
    }
}
