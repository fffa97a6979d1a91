/*
 * Runs the mob browser. open either shows one icon per pack or shows a filtered list of mob types,
 * sorted by internal name with case ignored. build wires the menu's buttons, and each button only
 * edits the shared MobMenuContext and then calls open again. The context therefore carries the
 * mode, the chosen pack and the search text across every reopen. Chat prompts handle searching and
 * creating mobs. Creation parses the typed line, writes a YAML file inside a pack, registers the
 * mob and hands off to the mob editor, keeping this context as its previous menu.
 */
package io.lumine.mythic.core.menus.mobs;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.bukkit.utils.menu.MenuData;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.core.config.MythicConfigImpl;
import io.lumine.mythic.core.menus.MenuManager;
import io.lumine.mythic.core.menus.MythicMenu;
import io.lumine.mythic.core.mobs.MobType;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.bukkit.entity.Player;

public class MobBrowseMenu extends MythicMenu<MobMenuContext> {
    /**
     * Entity type written into the Type key of each mob made with the create button.
     */
    private static final String DEFAULT_NEW_MOB_TYPE = "ZOMBIE";

    public MobBrowseMenu(MythicBukkit plugin, MenuManager manager) {
        super(plugin, manager, "/menus/mob-browser.yml");
    }

    /**
     * Starts from a new context rather than reusing the pack or search text of an earlier one.
     */
    public void open(Player player) {
        open(player, new MobMenuContext());
    }

    @Override
    public void open(Player player, MobMenuContext context) {
        // Showing packs
        if (context.getMode() == MobBrowseMode.PACKS && context.getPackFilter() == null) {

            // Start building menu data icons
            List<MenuData<MobMenuContext>> data = Lists.newArrayList();
            // One entry per pack, in the order the pack manager returns them.
            for (var pack : this.getPlugin().getPackManager().getPacks()) {

                // Create menu data that when selected, sets filter and opens mob list
                data.add(() -> pack.createMenuIcon((menuContext, menuPlayer) -> {
                    // Picking a pack stores it and reopens, and because the pack filter is now
                    // set, that reopen takes the mob-list branch.
                    menuContext.setPackFilter(pack);
                    this.open(menuPlayer, menuContext);
                }));
            }

            // Show packs
            this.getPlugin().getMenuManager().getMobBrowseMenu().open(player, context, data);

            // Showing Mobs
        } else {
            // Collects every mob type not marked hidden into a new list that the filters below can
            // shrink.
            List<MobType> mobs = Lists.newArrayList();
            this.getPlugin().getMobManager().getMobTypes().forEach(mob -> {
                if (!mob.isHidden()) mobs.add((MobType) mob);
            });

            // Apply pack filter
            if (context.hasPackFilter()) {
                // Drops mobs with no pack and mobs whose pack is not the very same object as the
                // chosen one; the comparison is by reference, not by name.
                mobs.removeIf(mm -> mm.getPack() == null || mm.getPack() != context.getPackFilter());
            }

            // Apply string token filter
            if (context.hasFilter()) {
                // The return value is not used, so this step relies on the manager narrowing the
                // list it is given.
                this.getPlugin().getMobManager().filterMobs(mobs, context.getFilter());
            }

            // Sort mobs
            mobs.sort(Comparator.comparing(MobType::getInternalName, String.CASE_INSENSITIVE_ORDER));

            // Show mobs
            this.getPlugin().getMenuManager().getMobBrowseMenu().open(player, context, mobs);
        }
    }

    @Override
    public EditableMenuBuilder<MobMenuContext> build(EditableMenuBuilder<MobMenuContext> builder) {
        // Page buttons are added first, and each handler below attaches only if the menu file
        // defines an icon with that key, since every lookup returns an Optional.
        builder = this.addPageButtons(builder);

        // Handle back button
        builder.getIcon("BACK_BUTTON").ifPresent(icon -> icon.getBuilder().click((context, player) -> {

            // When packs are shown and a pack has been opened
            if (context.getMode() == MobBrowseMode.PACKS && context.hasPackFilter()) {
                // Clearing the pack and reopening in PACKS mode lands back on the pack icons
                // instead of leaving the browser.
                context.clearPackFilter();
                this.open(player, context);

                // Otherwise just go back to main menu
            } else {
                // The main menu's context argument here is the player itself.
                this.getMenuManager().getMainMenu().open(player, player);
            }
        }));

        // Handle Mode Button
        builder.getIcon("VIEW_BUTTON").ifPresent(icon -> icon.getBuilder()
                .lore(context -> Lists.newArrayList("<gold>Current View<white>: <yellow>" + context.getMode()))
                .click((context, player) -> {
                    // The chosen pack is dropped before the mode switches, so returning to PACKS
                    // shows the pack list rather than one pack's mobs.
                    context.clearPackFilter();
                    context.setMode(context.getMode().next());
                    this.open(player, context);
                }));

        // Handle filtering
        builder.getIcon("FILTER_BUTTON").ifPresent(icon -> icon.getBuilder()
                .click((context, player) -> {
                    // The inventory is closed so the player can type in chat, and the menu comes
                    // back once the prompt ends.
                    player.closeInventory();
                    CommandHelper.sendEditorMessage(player, "Type in the text you'd like to search for:", "<gray>Type cancel to abort filtering.");
                    ChatPrompt.listen(player, (input) -> {
                                // Typing cancel keeps the old search text; either way the prompt
                                // is accepted and the sync callback below reopens the list.
                                if (input.equalsIgnoreCase("cancel")) {
                                    return ChatPrompt.Response.ACCEPTED;
                                }
                                context.setFilter(input);
                                return ChatPrompt.Response.ACCEPTED;
                            })
                            .thenAcceptSync(in -> {
                                open(player, context);
                            });
                }));
        builder.getIcon("FILTER_RESET_BUTTON").ifPresent(icon -> icon.getBuilder()
                .click((context, player) -> {
                    // Clears only the search text; the mode and any chosen pack stay.
                    context.clearFilter();
                    this.open(player, context);
                }));

        // Handle creating new mobs
        builder.getIcon("CREATE_BUTTON").ifPresent(icon -> icon.getBuilder()
                .click((context, player) -> {
                    player.closeInventory();
                    CommandHelper.sendEditorMessage(player, "Type in the mob name in one of the following ways:",
                            "<yellow>- &6[mob_name]",
                            "<yellow>- &3<pack>&7.&6[mob_name] &3<path_to_file>",
                            "<gray>Type cancel to abort editing.");
                    ChatPrompt.listen(player, (input) -> {
                                if (input.equalsIgnoreCase("cancel")) {
                                    return ChatPrompt.Response.ACCEPTED;
                                }

                                // Handle arguments: optional file path after a space
                                String packName = null;
                                String filePath = null;
                                // Worked example: 'mypack.boss bosses/big' splits on the space
                                // into the name part 'mypack.boss' and the path 'bosses/big';
                                // words after the second are ignored.
                                String[] split1 = input.split(" ");
                                if (split1.length > 1) {
                                    input = split1[0];
                                    filePath = split1[1];
                                }

                                // Handle pack name
                                String[] split2 = input.split("\\.");
                                // A dot separates pack from name, so 'mypack.boss' gives pack
                                // 'mypack' and name 'boss'. With no dot packName stays null, and
                                // with more dots only the first two pieces are used.
                                if (split2.length > 1) {
                                    packName = split2[0];
                                    input = split2[1];
                                }
                                final String name = input; // Final ref for use in lambdas

                                // Check if mob already exists
                                if (this.getPlugin().getMobManager().getMythicMob(name).isPresent()) {
                                    CommandHelper.sendError(player, "A mob named " + name + " already exists");
                                    return ChatPrompt.Response.TRY_AGAIN;
                                }

                                // Generate File Path if not specified
                                if (filePath == null) {
                                    // With no path the file is named after the mob in lower case,
                                    // so 'Boss' becomes 'boss.yml'; a given path gains '.yml' only
                                    // if it lacks it, so 'bosses/big' becomes 'bosses/big.yml'.
                                    filePath = name.toLowerCase() + ".yml";
                                } else if (!filePath.endsWith(".yml")) {
                                    filePath += ".yml";
                                }

                                // Check Path
                                if (filePath.contains("..")) {
                                    CommandHelper.sendError(player, "Invalid file path");
                                    return ChatPrompt.Response.TRY_AGAIN;
                                }

                                // Get our pack
                                Optional<Pack> maybePack = this.getPlugin().getPackManager().getPack(packName);
                                if (maybePack.isEmpty()) {
                                    CommandHelper.sendError(player, "Invalid pack specified: not found");
                                    return ChatPrompt.Response.TRY_AGAIN;
                                }

                                // Generate File, if it doesn't exist
                                var pack = maybePack.get();
                                // Files go under the pack's Mobs folder, so the example lands at
                                // Mobs/bosses/big.yml inside mypack.
                                File file = new File(pack.getFolder(), "Mobs/" + filePath);
                                // An existing file is reused as is; only a missing one is created.
                                if (!file.exists()) {
                                    // mkdirs returns false when the folders already exist, so the
                                    // error is sent only if it failed and the parent is still
                                    // absent.
                                    if (!file.getParentFile().mkdirs() && !file.getParentFile().exists()) {
                                        CommandHelper.sendError(player, "Failed to create file: see console for errors C");
                                        return ChatPrompt.Response.TRY_AGAIN;
                                    }
                                    try {
                                        if (!file.createNewFile()) {
                                            CommandHelper.sendError(player, "Failed to create file: see console for errors A");
                                            return ChatPrompt.Response.TRY_AGAIN;
                                        }
                                    }
                                    catch (IOException e) {
                                        e.printStackTrace();
                                        CommandHelper.sendError(player, "Failed to create file: see console for errors B");
                                        return ChatPrompt.Response.TRY_AGAIN;
                                    }
                                }

                                // Setup our config
                                MythicConfigImpl config = new MythicConfigImpl(name, file);
                                config.load();
                                config.set("Type", DEFAULT_NEW_MOB_TYPE);
                                config.set("Display", name);
                                config.save();

                                // Make the mob
                                MobType newMob = new MobType(this.getPlugin().getMobManager(), pack, file, name, config);
                                // Registering makes the mob known to the manager by name, which is
                                // what the duplicate check above looks up.
                                this.getPlugin().getMobManager().registerMob(name, newMob);
                                CommandHelper.sendSuccess(player, "Created new mob " + name +"...");

                                // Show Mob
                                var ctx = new MobEditorMenuContext(newMob, context);
                                // Opens the editor through the sync scheduler, on the server's
                                // main thread, with the browser context kept as its previous menu
                                // for the back button.
                                Schedulers.sync().run(() -> this.getPlugin().getMenuManager().getMobEditorMenu()
                                        .open(player, ctx));
                                return ChatPrompt.Response.ACCEPTED;
                            })
                            .thenAcceptSync(in -> {
                                // Only a cancel response reopens the browser here; after a
                                // successful create, the editor opened above takes over.
                                if (in.getResponse().equalsIgnoreCase("cancel")) {
                                    context.openMenu(player);
                                }
                            });
                }));
        return builder;
    }
}
