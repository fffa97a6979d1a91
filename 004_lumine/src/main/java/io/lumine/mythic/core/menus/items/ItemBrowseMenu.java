/*
 * Lets a player browse registered items in a menu and create new ones. open decides what to list
 * from the context. In PACKS mode with no pack chosen it lists packs that contain items, in GROUPS
 * mode with no group chosen it lists item groups, and otherwise it lists filtered, sorted items.
 * Choosing a pack or group sets that filter and reopens the menu. build wires the back, view,
 * filter, reset and create buttons, and each of them changes the shared ItemMenuContext and
 * reopens the menu.
 */
package io.lumine.mythic.core.menus.items;

import static io.lumine.mythic.bukkit.commands.CommandHelper.sendEditorMessage;
import static io.lumine.mythic.bukkit.commands.CommandHelper.sendError;
import static io.lumine.mythic.bukkit.commands.CommandHelper.sendSuccess;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.menu.MenuData;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt.Response;
import io.lumine.mythic.core.items.ItemGroup;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.menus.MenuManager;
import io.lumine.mythic.core.menus.MythicMenu;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.bukkit.entity.Player;

public class ItemBrowseMenu extends MythicMenu<ItemMenuContext> {

	public ItemBrowseMenu(MythicBukkit plugin, MenuManager manager) {
		super(plugin, manager, "/menus/item-browser.yml");
	}
	
	public void open(Player player) {
		// A fresh context starts with no filters.
		open(player, new ItemMenuContext());
	}
	
	@Override
	public void open(Player player, ItemMenuContext context) {
		if (context.getMode() == ItemBrowseMode.PACKS && context.getPackFilter() == null) {
			List<MenuData<ItemMenuContext>> data = Lists.newArrayList();
			for (Pack pack : getPlugin().getPackManager().getPacks()) {
				// Packs with no items get no icon.
				if (pack.getItemCount() == 0) continue; 
				data.add(() -> pack.createMenuIcon((clickContext, clickPlayer) -> {
					clickContext.setPackFilter(pack);
					open(clickPlayer, clickContext);
				}));
			}
			// The list goes to the menu manager's item browser for display, and the click handlers
			// above reopen through this method so the new filter applies.
			getPlugin().getMenuManager().getItemBrowseMenu().open(player, context, data);
		} else if (context.getMode() == ItemBrowseMode.GROUPS && context.getGroupFilter() == null) {
			List<MenuData<ItemMenuContext>> data = Lists.newArrayList();
			for (ItemGroup group : getPlugin().getItemManager().getItemGroups()) {
				data.add(() -> IconBuilder.<ItemMenuContext>create()
						.item(group.getMenuItem())
						.name(group.getName())
						.click((clickContext, clickPlayer) -> {
							clickContext.setGroupFilter(group);
							open(clickPlayer, clickContext);
						})
						.build()
						);
			}
			getPlugin().getMenuManager().getItemBrowseMenu().open(player, context, data);
		} else {
			
			List<MythicItem> items = Lists.newArrayList(getPlugin().getItemManager().getItems());
			// Works on a copy, so removing entries does not change the item manager's collection.
			items.removeIf(MythicItem::isHidden);
			
			// A pack filter takes precedence over a group filter. Packs match by identity and
			// groups by id ignoring case, and items without a pack or group are dropped.
			if (context.hasPackFilter()) {
				items.removeIf(mi -> {
					return mi.getPack() == null || mi.getPack() != context.getPackFilter();
				});
			} else if (context.hasGroupFilter()) {
				items.removeIf(mi -> {
					return mi.getGroup() == null || !mi.getGroup().equalsIgnoreCase(context.getGroupFilter().getId());
				});
			}
			
			if (context.hasFilter()) {
				getPlugin().getItemManager().filterItems(items, context.getFilter());
			}
			
			// Case-insensitive ordering puts "apple", "Banana" and "cherry" in that sequence.
			items.sort(Comparator.comparing(MythicItem::getInternalName, String.CASE_INSENSITIVE_ORDER));
			getPlugin().getMenuManager().getItemBrowseMenu().open(player, context, items);
		}
	}

	@Override
	public EditableMenuBuilder<ItemMenuContext> build(EditableMenuBuilder<ItemMenuContext> builder) {

		builder = addPageButtons(builder);
		
		builder.getIcon("BACK_BUTTON").ifPresent(icon -> {
			icon.getBuilder().click((context, player) -> {
				// Back first steps out of a chosen pack or group to its list, and goes to the main
				// menu only when none is chosen or in other modes.
				if (context.getMode() == ItemBrowseMode.PACKS && context.hasPackFilter()) {
					context.clearPackFilter();
					open(player, context);
				} else if (context.getMode() == ItemBrowseMode.GROUPS && context.hasGroupFilter()) {
					context.clearGroupFilter();
					open(player, context);
				}else {
					getMenuManager().getMainMenu().open(player, player);
				}
			});
		});
		
		builder.getIcon("VIEW_BUTTON").ifPresent(icon -> {
			icon.getBuilder().lore(context -> {
				return Lists.newArrayList("<gold>Current View<white>: <yellow>" + context.getMode() + "");
			}).click((context, player) -> {
				// Both filters are cleared before the mode advances, so the next view does not
				// inherit a pack or group from the previous one.
				context.clearPackFilter();
				context.clearGroupFilter();
				context.setMode(context.getMode().next());
				open(player, context);
			});
		});
		
		builder.getIcon("FILTER_BUTTON").ifPresent(icon -> {
			icon.getBuilder().click((context, player) -> {
				// The inventory is closed so the player can type in chat.
				player.closeInventory();
				sendEditorMessage(player, 
						"Type in the text you'd like to search for:",
						"<gray>Type cancel to abort filtering.");
				ChatPrompt.listen(player, input -> {
					// Typing cancel, in any letter case, keeps the current filter, and either way
					// the menu reopens through thenAcceptSync.
					if (input.equalsIgnoreCase("cancel")) return Response.ACCEPTED;
					context.setFilter(input);
					return Response.ACCEPTED;
				}).thenAcceptSync(in -> {
					open(player, context);
				});
			});
		});

		builder.getIcon("FILTER_RESET_BUTTON").ifPresent(icon -> {
			icon.getBuilder().click((context, player) -> {
				// Only the text filter is cleared; a chosen pack or group stays.
				context.clearFilter();
				open(player, context);
			});
		});

		builder.getIcon("CREATE_BUTTON").ifPresent(icon -> {
			icon.getBuilder().click((context, player) -> {
				player.closeInventory();
				sendEditorMessage(player, 
						"Type in the item name in one of the following ways:",
						"<yellow>- &6[item_name]", 
						"<yellow>- &3<pack>&7.&6[item_name] &3<path_to_file>",
						"<gray>Type cancel to abort editing.");

				ChatPrompt.listen(player, input -> {
					if (input.equalsIgnoreCase("cancel")) return Response.ACCEPTED;
					
					// Find pack 
					String packName = null;
					String filePath = null;
					// Example: "mypack.sword weapons/blades" gives pack "mypack", name "sword" and
					// file "weapons/blades.yml". Plain "sword" gives no pack name and file
					// "sword.yml". Only the first two space- or dot-separated parts are used.
					String pack_item[] = input.split(" ");
					
					if (pack_item.length > 1) {
						input = pack_item[0];
						filePath = pack_item[1];
					}
					String item[] = input.split("\\.");
					if (item.length > 1) {
						packName = item[0];
						input = item[1];
					}
					final String name = input;
					
					if (filePath == null) {
						filePath = name.toLowerCase() + ".yml";
					} else if (!filePath.endsWith(".yml")) {
						filePath = filePath + ".yml";
					}
					
					// A path containing ".." is refused and the prompt asks again.
					if (filePath.contains("..")) {
						sendError(player, "Invalid file path");
						return Response.TRY_AGAIN;
					}
					
					final Optional<Pack> maybePack = getPlugin().getPackManager().getPack(packName);
					if (maybePack.isEmpty()) {
						sendError(player, "Invalid pack specified: not found");
						return Response.TRY_AGAIN;
					}
					final Pack pack = maybePack.get();
					
					File file = new File(pack.getFolder(), "Items/" + filePath);
					// An existing file is reused rather than recreated.
					if (!file.exists()) {
						// mkdirs returns false when the folders already exist, so the exists check
						// stops that case from counting as a failure.
						if (!file.getParentFile().mkdirs() && !file.getParentFile().exists()) {
							sendError(player, "Failed to create file: see console for errors C");
							return Response.TRY_AGAIN;
						}
						
						try {
							if (!file.createNewFile()) {
								sendError(player, "Failed to create file: see console for errors A");
								return Response.TRY_AGAIN;
							}
						} catch (IOException e) {
							e.printStackTrace();
							sendError(player, "Failed to create file: see console for errors B");
							return Response.TRY_AGAIN;
						}
					}
					
					final MythicItem newItem = new MythicItem(pack, file, name);
					// The item is registered at once under the typed name, and its editor then
					// opens through the sync scheduler with this browser context passed along.
					getPlugin().getItemManager().registerItem(name, newItem);
					sendSuccess(player, "Created new item " + name + "...");
					
					final ItemEditorMenuContext ctx = new ItemEditorMenuContext(newItem, context);
					Schedulers.sync().run(() -> {
						getPlugin().getMenuManager().getItemEditorMenu().open(player, ctx);
					});
					
					return Response.ACCEPTED;
				}).thenAcceptSync(in -> {
					// When the typed reply is cancel, the player returns to the browser through
					// the context.
					if (in.getResponse().equalsIgnoreCase("cancel")) {
						context.openMenu(player);
						return;
					}
				});
				
			});
		});
		
		return builder;
	}
	
}
