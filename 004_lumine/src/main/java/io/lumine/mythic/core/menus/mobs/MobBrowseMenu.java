/*
 * Lists mobs for browsing, driven by a MobMenuContext that the buttons change before calling open
 * again. In PACKS mode with no pack chosen it shows one icon per pack, and clicking one sets the
 * pack filter and reopens. Otherwise it shows every non-hidden mob, narrowed by pack and text
 * filter and sorted by internal name. The back, view, filter and filter-reset buttons each change
 * the context's mode, pack or text and reopen, so the context carries all browsing state between
 * clicks.
 */
package io.lumine.mythic.core.menus.mobs;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.bukkit.utils.menu.MenuData;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.core.menus.MenuManager;
import io.lumine.mythic.core.menus.MythicMenu;
import io.lumine.mythic.core.mobs.MobType;

import java.util.Comparator;
import java.util.List;

import org.bukkit.entity.Player;

public class MobBrowseMenu extends MythicMenu<MobMenuContext> {

    public MobBrowseMenu(MythicBukkit plugin, MenuManager manager) {
        super(plugin, manager, "/menus/mob-browser.yml");
    }

    public void open(Player player) {
        // Starts from a fresh context: PACKS mode, an empty text filter and no pack.
        open(player, new MobMenuContext());
    }

    @Override
    public void open(Player player, MobMenuContext context) {
        // Pack selection page, reached only in PACKS mode before a pack is picked.
        if (context.getMode() == MobBrowseMode.PACKS && context.getPackFilter() == null) {
            List<MenuData<MobMenuContext>> data = Lists.newArrayList();
            for (Pack pack : getPlugin().getPackManager().getPacks()) {
                // Each icon captures its own pack. The click sets that pack on the context it is
                // given and reopens, which then takes the else branch.
                data.add((MenuData<MobMenuContext>) () -> pack.createMenuIcon((pContext, pPlayer) -> {
                    pContext.setPackFilter(pack);
                    open(pPlayer, pContext);
                }));
            }

            getPlugin().getMenuManager().getMobBrowseMenu().open(player, context, data);
        } else {
            List<MobType> mobs = Lists.newArrayList();
            getPlugin().getMobManager()
                    .getMobTypes()
                    .forEach((mob) -> {
                        if (!mob.isHidden()) {
                            // The cast expects every registered mob type to be a MobType.
                            mobs.add((MobType) mob);
                        }
                    });
            if (context.hasPackFilter()) {
                // Packs are compared by reference. While a pack filter is set, mobs with no pack
                // are always dropped.
                mobs.removeIf((mm) -> (mm.getPack() == null || (mm.getPack() != context.getPackFilter())));
            }
            if (context.hasFilter()) {
                getPlugin().getMobManager().filterMobs(mobs, context.getFilter());
            }

            // Case-insensitive order sorts alpha, Beta, gamma in that sequence.
            mobs.sort(Comparator.comparing(MythicMob::getInternalName, String.CASE_INSENSITIVE_ORDER));

            getPlugin().getMenuManager().getMobBrowseMenu().open(player, context, mobs);
        }
    }

    @Override
    public EditableMenuBuilder<MobMenuContext> build(EditableMenuBuilder<MobMenuContext> builder) {

        // Page Buttons
        builder = addPageButtons(builder);

        // Back Button
        builder.getIcon("BACK_BUTTON")
                .ifPresent((icon) -> icon.getBuilder().click((context, player) -> {
                    // Inside a chosen pack, back clears the pack and returns to the pack list.
                    // From the pack list or any other mode it goes to the main menu.
                    if (context.getMode() == MobBrowseMode.PACKS && context.hasPackFilter()) {
                        context.clearPackFilter();
                        open(player, context);
                    } else {
                        getMenuManager().getMainMenu().open(player, player);
                    }
                }));

        // View Button
        builder.getIcon("VIEW_BUTTON")
                .ifPresent((icon) -> icon.getBuilder()
                        .lore((context) -> Lists.newArrayList("<gold>Current View<white>: <yellow>" + context.getMode()))
                        .click((context, player) -> {
                            // The pack filter is cleared first because the mob list applies it in
                            // every mode, not just PACKS.
                            context.clearPackFilter();
                            context.setMode(context.getMode().next());
                            open(player, context);
                        }));

        // Filter Button
        builder.getIcon("FILTER_BUTTON")
                .ifPresent((icon) -> icon.getBuilder().click((context, player) -> {
                    player.closeInventory();
                    CommandHelper.sendEditorMessage(player,
                            "Type in the text you'd like to search for:",
                            "<gray>Type cancel to abort filtering.");

                    ChatPrompt.listen(
                            player,
                            (input) -> {
                                if (input.equalsIgnoreCase("cancel")) {
                                    // Cancel leaves the filter as it was, but the menu still
                                    // reopens below.
                                    return ChatPrompt.Response.ACCEPTED;
                                }

                                context.setFilter(input);
                                return ChatPrompt.Response.ACCEPTED;
                            }).thenAcceptSync((in) -> open(player, context));
                }));

        // Filter Reset Button
        builder.getIcon("FILTER_RESET_BUTTON")
                .ifPresent((icon) -> icon.getBuilder().click((context, player) -> {
                    context.clearFilter();
                    open(player, context);
                }));

        return builder;
    }
}
