/*
 * Sets up a config menu whose layout comes from /menus/config.yml, keeping a search filter in a
 * ConfigMenuContext. build attaches click handlers to the page buttons and to the back, filter and
 * filter-reset icons, each only if the layout defines it. The filter flow closes the inventory,
 * reads one chat line into the context and then calls open again with that same context.
 */
package io.lumine.mythic.core.menus.config;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.core.menus.MenuManager;
import io.lumine.mythic.core.menus.MythicMenu;

import org.bukkit.entity.Player;

public class ConfigMenu extends MythicMenu<ConfigMenuContext> {

    public ConfigMenu(MythicBukkit plugin, MenuManager manager) {
        super(plugin, manager, "/menus/config.yml");
    }

    public void open(Player player) {
        // Each call starts with a fresh context, so no filter carries over from an earlier visit.
        this.open(player, new ConfigMenuContext());
    }

    @Override
    public void open(Player player, ConfigMenuContext context) {


    }

    @Override
    public EditableMenuBuilder<ConfigMenuContext> build(EditableMenuBuilder<ConfigMenuContext> builder) {
        builder = addPageButtons(builder);

        // Back button
        builder.getIcon("BACK_BUTTON").ifPresent(icon -> icon.getBuilder()
                .click((context, player) -> {
                    getMenuManager().getMainMenu().open(player, player);
                }));


        // Filter
        builder.getIcon("FILTER_BUTTON").ifPresent(icon -> icon.getBuilder()
                .click((context, player) -> {
                    // The inventory is closed so the player can type into chat.
                    player.closeInventory();
                    CommandHelper.sendEditorMessage(player, "请输入要搜索的文本：", "<gray>输入 cancel 取消筛选。");
                    ChatPrompt.listen(player, (input) -> {
                        // "cancel" in any letter case leaves the filter as it was, but still ends
                        // the prompt, so the menu is reopened below.
                        if (input.equalsIgnoreCase("cancel")) return ChatPrompt.Response.ACCEPTED;
                        context.setFilter(input);
                        return ChatPrompt.Response.ACCEPTED;
                    }).thenAcceptSync(in -> {
                        open(player, context);
                    });
                }));

        builder.getIcon("FILTER_RESET_BUTTON").ifPresent(icon -> icon.getBuilder()
                .click((context, player) -> {
                    // The same context object is cleared and passed back to open, so all other
                    // context state is kept.
                    context.clearFilter();
                    open(player, context);
                }));

        return builder;
    }


}
