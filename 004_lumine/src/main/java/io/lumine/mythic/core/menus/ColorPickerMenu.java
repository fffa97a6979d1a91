package io.lumine.mythic.core.menus;

import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.menu.Menu;
import io.lumine.mythic.bukkit.utils.menu.MenuBuilder;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;

import java.util.Collections;
import java.util.Locale;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * A small menu of the sixteen dye colours, shown as dyed leather; clicking one closes the menu and
 * hands the colour to whoever opened it.
 */
public class ColorPickerMenu {

    private static final String TITLE = "<dark_gray>选择颜色";

    private final Menu<Selection> menu;

    public ColorPickerMenu() {
        MenuBuilder<Selection> builder = MenuBuilder.<Selection>create()
                .title(TITLE)
                .size(27);

        // Slots run from 0 up in Chroma.Dyes order. This fits the 27-slot menu only while
        // Chroma.Dyes has no more than 27 constants.
        int slot = 0;
        for (Chroma.Dyes dye : Chroma.Dyes.values()) {
            final Chroma color = dye.getColor();
            // Locale.ROOT keeps the lower-casing the same on every server locale. Underscores
            // become spaces, so "A_B" shows as "a b".
            final String name = dye.name().toLowerCase(Locale.ROOT).replace('_', ' ');
            builder.addIcon(slot++, IconBuilder.<Selection>create()
                    .item(ItemFactory.of(Material.LEATHER_CHESTPLATE).color(color.toHexString()))
                    .name("<white>" + name)
                    .lore(Collections.singletonList("<gray>" + color.toHexString()))
                    .hideFlags()
                    .click((selection, player) -> {
                        // The picker closes before the callback runs. That lets the callback open
                        // another menu, as the item editor does, without this close undoing it.
                        player.closeInventory();
                        selection.onPick().accept(color);
                    })
                    .build());
        }
        // A single menu is built and shared by every player. Per-player state travels only in the
        // Selection passed to open.
        this.menu = builder.build();
    }

    /**
     * Opens the picker; the chosen colour goes to onPick. Closing the menu without a choice calls
     * nothing.
     */
    public void open(Player player, Consumer<Chroma> onPick) {
        menu.open(player, new Selection(onPick), TITLE, Collections.emptyList());
    }

    /**
     * Carries the callback for one opening, so the shared menu holds no per-player state.
     */
    private record Selection(Consumer<Chroma> onPick) {
    }
}
