/*
 * Lists spawners in a paged menu, rebuilding the list on every open from the sort mode and text
 * filter held in a SpawnerMenuContext. The view, filter and reset buttons change that context and
 * call open again, so each change re-filters and re-sorts the full spawner list. The filter button
 * reads its text from a chat prompt, and the back button returns to the main menu.
 */
package io.lumine.mythic.core.menus.spawners;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.core.menus.MenuManager;
import io.lumine.mythic.core.menus.MythicMenu;
import io.lumine.mythic.core.spawning.spawners.MythicSpawner;

import java.util.Comparator;
import java.util.List;

import org.bukkit.entity.Player;

public class SpawnerBrowseMenu extends MythicMenu<SpawnerMenuContext> {

    public SpawnerBrowseMenu(MythicBukkit plugin, MenuManager manager) {
        super(plugin, manager, "/menus/spawner-browser.yml");
    }

    public void open(Player player) {
        this.open(player, new SpawnerMenuContext());
    }

    @Override
    public void open(Player player, SpawnerMenuContext context) {
        // A copy of the manager's spawners is taken, so filtering and sorting change only this
        // list.
        List<MythicSpawner> spawners = Lists.newArrayList(getPlugin().getSpawnerManager().getSpawners());
        if (context.hasFilter()) getPlugin().getSpawnerManager().filterSpawners(spawners, context.getFilter());

        // Alphabetical mode orders by internal name and ignores case, so "alpha" sorts before
        // "Beta".
        if (context.getMode() == SpawnerBrowseMode.ALPHABETICAL) spawners.sort(Comparator.comparing(MythicSpawner::getInternalName, String.CASE_INSENSITIVE_ORDER));
        else if (context.getMode() == SpawnerBrowseMode.DISTANCE) {
            // Distances are measured from where the player stands when the menu opens, so moving
            // and reopening can change the order.
            AbstractLocation base = BukkitAdapter.adapt(player.getLocation());
            spawners.sort((spawner1, spawner2) -> {
                boolean sameWorld1 = base.getWorld().getName().equals(spawner1.getLocation().getWorld().getName());
                boolean sameWorld2 = base.getWorld().getName().equals(spawner2.getLocation().getWorld().getName());
                // Spawners in the player's world, matched by world name, come before those in
                // other worlds. For a player in world A, a spawner in A at any distance sorts
                // ahead of one in B. Spawners outside the player's world are ordered by name,
                // ignoring case.
                if (sameWorld1 != sameWorld2) return sameWorld1 ? -1 : 1;
                else if (!sameWorld1) return spawner1.getInternalName().compareToIgnoreCase(spawner2.getInternalName());
                else {
                    // Squared distances keep the same order as real distances without taking a
                    // root: 9 (3 blocks) sorts before 16 (4 blocks).
                    return Double.compare(base.distanceSquared(spawner1.getLocation()), base.distanceSquared(spawner2.getLocation()));
                }
            });
        }
        // The sorted list and the context go to the three-argument open of the menu manager's
        // spawner browse menu.
        getPlugin().getMenuManager().getSpawnerBrowseMenu().open(player, context, spawners);
    }

    @Override
    public EditableMenuBuilder<SpawnerMenuContext> build(EditableMenuBuilder<SpawnerMenuContext> builder) {
        builder = addPageButtons(builder);
        // The player is passed as both the viewer and the context of the main menu.
        builder.getIcon("BACK_BUTTON").ifPresent((icon -> icon.getBuilder().click((context, player) -> getMenuManager().getMainMenu().open(player, player))));

        builder.getIcon("VIEW_BUTTON").ifPresent((icon -> icon.getBuilder().lore((context) -> Lists.newArrayList("<gold>Current View<white>: <yellow>" + context.getMode()))
                .click((context, player) -> {
                    // The view button steps to the next mode and reopens at once, so the new order
                    // shows straight away.
                    context.setMode(context.getMode().next());
                    this.open(player, context);
                })));

        builder.getIcon("FILTER_BUTTON").ifPresent((icon -> icon.getBuilder().click((context, player) -> {
            player.closeInventory();
            CommandHelper.sendEditorMessage(player, "Type in the text you'd like to search for:", "<gray>Type cancel to abort filtering.");
            // Cancel returns ACCEPTED without touching the filter, yet the menu still reopens. Any
            // other text, even text that matches nothing, becomes the filter.
            ChatPrompt.listen(player, (input) -> {
                if (input.equalsIgnoreCase("cancel")) return ChatPrompt.Response.ACCEPTED;
                context.setFilter(input);
                return ChatPrompt.Response.ACCEPTED;
            }).thenAcceptSync((result) -> this.open(player, context));
        })));

        builder.getIcon("FILTER_RESET_BUTTON").ifPresent((icon -> icon.getBuilder().click((context, player) -> {
            // The filter goes back to an empty string, which hasFilter treats as no filter.
            context.clearFilter();
            this.open(player, context);
        })));

        return builder;
    }
}
