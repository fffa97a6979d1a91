/*
 * Builds the mob-editor icon that shows a mob's display name and, on click, replaces it with text
 * typed in chat.
 */
package io.lumine.mythic.core.menus.mobs.editor;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.core.menus.mobs.MobEditorButton;
import io.lumine.mythic.core.menus.mobs.MobEditorButtons;
import io.lumine.mythic.core.menus.mobs.MobEditorMenuContext;

import org.bukkit.Material;

public class EditDisplayButton extends MobEditorButton {

	public EditDisplayButton(MobEditorButtons parent, int sort) {
		super(parent, sort);
	}
	
	@Override
	public Icon<MobEditorMenuContext> getIcon() {
		final IconBuilder<MobEditorMenuContext> builder = IconBuilder.<MobEditorMenuContext>create();
		return builder.material(Material.NAME_TAG)
			.name("<green>设置显示名称")
			.lore(context -> Lists.newArrayList("&c", "<yellow>当前：<white>" + context.getMob().getDisplayName()))
			.click((context, player) -> {
				CommandHelper.sendEditorMessage(player,
						"请输入要使用的显示名称。",
						"输入 cancel 取消编辑。");
				// Closing the menu lets the player answer in chat, and the prompt reopens it
				// afterwards whether the input was saved or cancelled.
				player.closeInventory();
				ChatPrompt.listen(player, input -> {
					if (input.equalsIgnoreCase("cancel")) {
						return ChatPrompt.Response.ACCEPTED;
					}
					
					final MythicMob editing = context.getMob();
					// The input is wrapped as a placeholder string for the mob and stored raw
					// under the Display config key, then the cache is rebuilt.
					editing.setDisplayName(PlaceholderString.of(input));
					editing.getConfig().setSave("Display", input);
					editing.buildCache();
					
					return ChatPrompt.Response.ACCEPTED;
				}).thenAcceptSync(in -> context.openMenu(player));
			})
			.build();
	}
}
