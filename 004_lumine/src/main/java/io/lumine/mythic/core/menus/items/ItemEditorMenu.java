/*
 * Edits one MythicItem in a menu laid out by /menus/item-editor.yml. Opening copies the shared
 * button set, keeps only the buttons that apply to the item, and titles the menu with the item's
 * internal name. build wires a back button to the context's previous menu, an item preview that
 * gives the player a copy, and a delete button that asks for confirmation in chat.
 */
package io.lumine.mythic.core.menus.items;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.menus.MenuManager;
import io.lumine.mythic.core.menus.MythicMenu;

import org.bukkit.entity.Player;

public class ItemEditorMenu extends MythicMenu<ItemEditorMenuContext> {
	/**
	 * One button set per menu instance, reused on every open.
	 */
	private ItemEditorButtons buttons = new ItemEditorButtons();

	public ItemEditorMenu(MythicBukkit plugin, MenuManager manager) {
		super(plugin, manager, "/menus/item-editor.yml");
	}

	public void open(Player player, MythicItem mythicItem) {
		this.open(player, new ItemEditorMenuContext(mythicItem, new ItemMenuContext()));
	}

	@Override
	public void open(Player player, ItemEditorMenuContext context) {
		// A copy is filtered, so removeIf does not change the list held by the button set.
		var buttons = Lists.newArrayList(this.buttons.getButtons());
		// For example, a button whose isApplicable returns false for this item is left out of this
		// open only.
		buttons.removeIf(itemButton -> !itemButton.isApplicable(context.getItem()));
		this.open(player, context, Text.colorize("编辑物品：" + context.getItem().getInternalName()), buttons);
	}

	@Override
	public EditableMenuBuilder<ItemEditorMenuContext> build(EditableMenuBuilder<ItemEditorMenuContext> builder) {
		builder = addPageButtons(builder);

		// Back button
		builder.getIcon("BACK_BUTTON").ifPresent(icon -> icon.getBuilder().click((context, player) -> {
			context.openPreviousMenu(player);
		}));

		// Item button
		builder.getIcon("ITEM_BUTTON").ifPresent(icon -> icon.getBuilder()
			.itemStack(context -> context.getItem().getCachedMenuItem())
			.hideFlags(false)
			.click((context, player) -> {
				// The command runs as the player, so the player's own permissions decide whether
				// they get the item.
				player.performCommand("mythicmobs i get " + context.getItem().getInternalName());
				player.playSound(player.getLocation(), "entity.experience_orb.pickup", 1F, 1F);
			}));


		// Click to delete
		builder.getIcon("DELETE_BUTTON").ifPresent(icon -> icon.getBuilder().hideFlags(false).click((context, player) -> {
			CommandHelper.sendEditorMessage(player, "输入 <red>DELETE <white> 以确认删除", "输入其他任意内容取消");
			// The inventory is closed so the confirmation can be typed into chat.
			player.closeInventory();
			ChatPrompt.listen(player, (input) -> {
				// The match is exact and case sensitive: "delete" or any other text cancels and
				// reopens the editor.
				if (!input.equals("DELETE")) {
					context.openMenu( player);
					return ChatPrompt.Response.ACCEPTED;
				}

				MythicItem item = context.getItem();
				this.getPlugin().getItemManager().deleteItem(item);
				// After deletion the editor goes back to the previous menu rather than reopening
				// on the removed item.
				context.openPreviousMenu(player);
				player.playSound(player.getLocation(), "entity.zombie.break_wooden_door", 1F, 1F);

				return ChatPrompt.Response.ACCEPTED;
			}).thenAcceptSync(in -> {});
		}));

		return builder;
	}


}
