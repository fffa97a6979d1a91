/*
 * Builds the in-game editor menu for one mob from a YAML layout, titles it with the mob's internal
 * name and fills it with the shared editor buttons. Opening with just a mob wraps it in a new
 * context first. The build step wires a back icon and an icon that gives the mob's spawn egg.
 */
package io.lumine.mythic.core.menus.mobs;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.core.menus.MenuManager;
import io.lumine.mythic.core.menus.MythicMenu;

import java.util.ArrayList;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class MobEditorMenu extends MythicMenu<MobEditorMenuContext> {

	private MobEditorButtons buttons = new MobEditorButtons();
	
	public MobEditorMenu(MythicBukkit plugin, MenuManager manager) {
		super(plugin, manager, "/menus/mob-editor.yml");
	}

	public void open(Player player, MythicMob mythicMob) {
		this.open(player, new MobEditorMenuContext(mythicMob, new MobMenuContext()));
	}

	@Override
	public void open(Player player, MobEditorMenuContext context) {
		// Copies the shared button list into a new list for each opening.
		ArrayList<MobEditorButton> buttons = Lists.newArrayList(this.buttons.getButtons());
		super.open(player, context, Text.colorize("编辑生物：" + context.getMob().getInternalName()), buttons);
	}

	@Override
	public EditableMenuBuilder<MobEditorMenuContext> build(EditableMenuBuilder<MobEditorMenuContext> builder) {
		// The result is reassigned because the page-button helper returns the builder to keep
		// using.
		builder = addPageButtons(builder);

		builder.getIcon("BACK_BUTTON").ifPresent(dummy -> {
			dummy.getBuilder().click((c, p) -> {
				c.openPreviousMenu(p);
			});
		});

		builder.getIcon("MOB_BUTTON").ifPresent(dummy -> {
			dummy.getBuilder()
					.name("<green>获取生物蛋")
					.material(Material.EGG)
					.hideFlags(false)
					.click((c, p) -> {
						// Runs the egg command as the clicking player, then plays a pickup sound
						// as feedback.
						p.performCommand("mythicmobs egg get " + c.getMob().getInternalName());
						p.playSound(p.getLocation(), "entity.experience_orb.pickup", 1f, 1f);
					});
		});

		return builder;
	}
	
}
