/*
 * Builds the item-editor button that shows and edits the stat modifiers of a Crucible item. The
 * current-stats lore and the left click only do work when the compatibility layer's getCrucible()
 * holds a value. A left click closes the inventory and reads "amount stat [modifier]" lines from
 * chat. Each line goes into the item's in-memory stats map, the whole map is written back to the
 * "Stats" config key, and the menu reopens. A right click stores the context in
 * ItemEditCommand.lastEdited and hands off to the "mm i edit stats" command.
 */
package io.lumine.mythic.core.menus.items.editor;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.commands.items.edit.ItemEditCommand;
import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.menus.items.ItemEditorButton;
import io.lumine.mythic.core.menus.items.ItemEditorButtons;
import io.lumine.mythic.core.menus.items.ItemEditorMenuContext;
import io.lumine.mythic.core.skills.stats.StatModifierType;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythiccrucible.items.CrucibleItem;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.bukkit.Material;

public class EditStatsButton extends ItemEditorButton {

	public EditStatsButton(ItemEditorButtons parent, int sort) {
		super(parent, sort);
	}

	@Override
	public Icon<ItemEditorMenuContext> getIcon() {
		return IconBuilder.<ItemEditorMenuContext>create()
				.material(Material.ENDER_EYE)
				.name("<green>Edit Stats")
				.lore(context -> {
					var lore = Lists.<String>newArrayList();
					// Without getCrucible() the lore still renders, but with a warning and an
					// empty "Current:" section.
					if (MythicBukkit.inst().getCompatibility().getCrucible().isEmpty()) {
						lore.add("<red>[Requires MythicCrucible Add-on]");
						lore.add("<red> ");
					}
					lore.add("<white>Left-click add a stat");
					lore.add("<white>Right-click to edit stats");

					lore.add("<red>");
					lore.add("<yellow>Current:");
					lore.add("<red>");

					if (MythicBukkit.inst().getCompatibility().getCrucible().isPresent()) {
						MythicItem item = context.getItem();
						CrucibleItem crucibleItem = MythicBukkit.inst().getCompatibility().getCrucible().get()
								.getCrucibleItem(item.getInternalName()).get();

						lore.addAll(getItemStats(crucibleItem));
					}
					return lore;
				})
				.click((context, player) -> {
					if (MythicBukkit.inst().getCompatibility().getCrucible().isEmpty()) {
						CommandHelper.sendError(player, "This feature requires the MythicCrucible add-on");
						player.playSound(player, "entity.villager.no", 1, 1);
						return;
					}

					CommandHelper.sendEditorMessage(player, "Type in the stat you'd like to add.", "Format: [amount] [stat_name] <ADDITIVE/MULTIPLY/COMPOUND>",
							"Type <yellow>cancel to abort editing or <yellow>list to list stats.");
					player.closeInventory();
					// TRY_AGAIN keeps the prompt waiting for another line, while ACCEPTED ends it
					// so the menu reopens through thenAcceptSync.
					ChatPrompt.listen(player, input -> {
						if (input.equalsIgnoreCase("cancel"))
							return ChatPrompt.Response.ACCEPTED;
						if (input.equalsIgnoreCase("list")) {
							// The stat names are copied into a new list so they can be sorted
							// alphabetically for display without touching the manager's key set.
							var sortedStats = Lists.newArrayList(MythicBukkit.inst().getStatManager().getStats().keySet());
							Collections.sort(sortedStats);
							for (String stat : sortedStats) {
								CommandHelper.send(player, "⟶ " + stat);
							}
							return ChatPrompt.Response.TRY_AGAIN;
						}
						MythicItem item = context.getItem();
						CrucibleItem crucibleItem = MythicBukkit.inst().getCompatibility().getCrucible().get()
								.getCrucibleItem(item.getInternalName()).get();

						// For example, "5 DAMAGE MULTIPLY" yields amount "5", stat "DAMAGE" and
						// modifier "MULTIPLY", while "5 DAMAGE" keeps ADDITIVE. A one-word input
						// fails at split[1], lands in the catch, and is asked for again.
						var split = input.split(" ");
						try {
							PlaceholderDouble amount = PlaceholderDouble.of(split[0]);
							Optional<StatType> maybeStat = MythicBukkit.inst().getStatManager().getStat(split[1]);
							if (maybeStat.isEmpty()) {
								CommandHelper.sendError(player, "Stat '" + split[1] + "' not found. Make sure it's registered in stats.yml!");
								return ChatPrompt.Response.TRY_AGAIN;

							}
							StatType stat = maybeStat.get();
							StatModifierType modifierType = StatModifierType.ADDITIVE;
							if (split.length > 2) {
								modifierType = StatModifierType.get(split[2]);
							}

							// Stats are nested by stat key and then by modifier type, so entering
							// the same stat and modifier again replaces the earlier amount instead
							// of adding a second one.
							var statMap = crucibleItem.getStats().computeIfAbsent(stat.getKey(), s -> Maps.newHashMap());

							statMap.put(modifierType, amount);

							// Each accepted line is saved and the item cache rebuilt immediately,
							// before the prompt completes.
							saveItemStats(crucibleItem);

						} catch (Throwable ex) {
							CommandHelper.sendError(player, "Format: [amount] [stat_name] <ADDITIVE/MULTIPLICATIVE/COMPOUND>");
							return ChatPrompt.Response.TRY_AGAIN;
						}

						return ChatPrompt.Response.ACCEPTED;
					}).thenAcceptSync(in -> context.openMenu(player));


				})
				.rightClick((context, player) -> {
					// The menu context is recorded under the player's UUID before the player runs
					// the edit command.
					ItemEditCommand.lastEdited.put(player.getUniqueId(), context);
					player.performCommand("mm i edit stats " + context.getItem().getInternalName());
					player.closeInventory();
				})
				.build();
	}

	/**
	 * Flattens the nested stats map into one "value STAT MODIFIER" string per stat and modifier
	 * pair, with the stat key upper-cased. For instance, if serialize() gives 5 for key damage
	 * under ADDITIVE, the line is "5 DAMAGE ADDITIVE". The same strings serve as lore lines and as
	 * the saved "Stats" list.
	 */
	public static List<String> getItemStats(CrucibleItem item) {
		List<String> saveList = Lists.newArrayList();
		for (var entry : item.getStats().entrySet()) {
			final String stat = entry.getKey().toUpperCase();
			var valueMap = entry.getValue();
			for (var opEntry : valueMap.entrySet()) {
				StatModifierType operation = opEntry.getKey();
				String value = opEntry.getValue().serialize();
				saveList.add(value + " " + stat + " " + operation);
			}
		}
		return saveList;
	}

	/**
	 * Overwrites the whole "Stats" list from the in-memory map, then rebuilds the owning item's
	 * cache.
	 */
	public static void saveItemStats(CrucibleItem item) {
		List<String> saveList = getItemStats(item);
		item.getConfig().setSave("Stats", saveList);
		item.getMythicItem().buildItemCache();
	}
}
