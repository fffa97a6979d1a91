/*
 * Builds a mob-editor menu icon that edits one mob attribute through two callbacks: one reads the
 * current value for the lore, the other writes a new value into the mob. Left click collects the
 * new value from chat and right click clears it. Both paths also update the mob's config and then
 * rebuild its cache.
 */
package io.lumine.mythic.core.menus.mobs.editor;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.core.menus.mobs.MobEditorButton;
import io.lumine.mythic.core.menus.mobs.MobEditorButtons;
import io.lumine.mythic.core.menus.mobs.MobEditorMenuContext;

import java.util.function.BiConsumer;
import java.util.function.Function;

import org.bukkit.Material;

public class EditAttrButton extends MobEditorButton {

	private String attribute;
	private Material icon;
	private Function<MythicMob, String> currentValue;
	private BiConsumer<MythicMob, String> saveValue;
	/**
	 * Config key override: when null, the attribute name itself is used as the key by both the
	 * save and the reset handlers.
	 */
	private String option;
	
	public EditAttrButton(MobEditorButtons parent, int sort, String attribute, Material icon, Function<MythicMob, String> currentValue, BiConsumer<MythicMob, String> saveValue) {
		// Delegates with a null option, so the config key falls back to the attribute name.
		this(parent, sort, attribute, null, icon, currentValue, saveValue);
	}
	
	public EditAttrButton(MobEditorButtons parent, int sort, String attribute, String option, Material icon, Function<MythicMob, String> currentValue, BiConsumer<MythicMob, String> saveValue) {
		super(parent, sort);
		this.attribute = attribute;
		this.icon = icon;
		this.currentValue = currentValue;
		this.saveValue = saveValue;
		this.option = option;
	}
	
	@Override
	public Icon<MobEditorMenuContext> getIcon() {
		final IconBuilder<MobEditorMenuContext> builder = IconBuilder.<MobEditorMenuContext>create();
		return builder.material(icon)
			.name("<green>Set " + attribute)
			.hideFlags()
			.lore(context -> {
				// If the reader throws, even an Error, the lore shows no value plus the left and
				// right click hints instead of failing to draw the icon.
				try {
					final String currentVal = this.currentValue.apply(context.getMob());
					// A null current value is shown as an explicit empty marker rather than the
					// text null.
					if (currentVal == null) {
						return Lists.newArrayList(
								"&c",
								"<yellow>当前：<white>无");
					}
					return Lists.newArrayList(
							"&c",
							"<yellow>当前：<white>" + currentVal);
				} catch (Error | Exception ex) {
					return Lists.newArrayList(
							"&c",
							"<yellow>当前：<white>无",
							"<red> ",
							"<gray>⊳ <yellow>左键编辑属性",
							"<gray>⊳ <yellow>右键重置属性");
				}
			})
			.click((context, player) -> {
				CommandHelper.sendEditorMessage(player,
						"请输入 " + attribute + " 属性值。",
						"<white>你可以使用数学表达式和占位符，例如 <aqua><mob.level>",
						"输入 cancel 取消编辑。");
				// The inventory is closed first so the player can type the reply in chat.
				player.closeInventory();
				ChatPrompt.listen(player, input -> {
					// Cancel matches in any letter case and skips saving, but the menu is still
					// reopened by the sync callback below.
					if (input.equalsIgnoreCase("cancel")) {
						return ChatPrompt.Response.ACCEPTED;
					}
					
					final MythicMob editing = context.getMob();
					this.saveValue.accept(editing, input);
					// Example: attribute Health with a null option saves the typed input under the
					// config key Health.
					editing.getConfig().setSave(option == null ? attribute : option, input);
					// The cache is rebuilt only after both the mob and its config hold the new
					// value.
					editing.buildCache();
					
					return ChatPrompt.Response.ACCEPTED;
				}).thenAcceptSync(in -> context.openMenu(player));
			})
			.rightClick((context, player) -> {
				final MythicMob editing = context.getMob();
				// Reset passes null to the writer and removes the config key, mirroring the save
				// path.
				this.saveValue.accept(editing, null);
				editing.getConfig().unsetSave(option == null ? attribute : option);
				editing.buildCache();
			})
			.build();
	}
}
