/*
 * Shows the spawners as a paged, filterable, sortable list of icons and handles the buttons around
 * it. Each open copies the manager's spawners, narrows the copy by the context's filter, orders it
 * by the context's mode, and hands one lazily built icon per spawner to the menu. The context
 * carries filter and mode across reopens: the view, filter, filter-reset and create buttons change
 * it or the spawner set and then call open again. Spawner icons teleport on left-click and open
 * the spawner editor on right-click.
 */
package io.lumine.mythic.core.menus.spawners;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.menu.MenuData;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.menus.MenuManager;
import io.lumine.mythic.core.menus.MythicMenu;
import io.lumine.mythic.core.spawning.spawners.MythicSpawner;

import java.util.Comparator;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class SpawnerBrowseMenu extends MythicMenu<SpawnerMenuContext> {

	public SpawnerBrowseMenu(MythicBukkit plugin, MenuManager manager) {
		super(plugin, manager, "/menus/spawner-browser.yml");
	}

	public void open(Player player) {
		// Starts from a fresh context rather than one carried over from an earlier view.
		open(player, new SpawnerMenuContext());
	}

	@Override
	public void open(Player player, SpawnerMenuContext context) {
		// Copies the manager's collection so the filtering and sorting below work on this list,
		// not on the manager's.
		List<MythicSpawner> spawners = Lists.newArrayList(getPlugin().getSpawnerManager().getSpawners());

		if (context.hasFilter())
			getPlugin().getSpawnerManager().filterSpawners(spawners, context.getFilter());

		// Modes other than alphabetical and distance keep the manager's order after filtering.
		if (context.getMode() == SpawnerBrowseMode.ALPHABETICAL)
			spawners.sort(Comparator.comparing(MythicSpawner::getInternalName, String.CASE_INSENSITIVE_ORDER));
		else if (context.getMode() == SpawnerBrowseMode.DISTANCE) {
			AbstractLocation base = BukkitAdapter.adapt(player.getLocation());
			// Spawners in the player's world come first, nearest first; the rest follow by name,
			// ignoring case. Example: player in world, A in world 10 blocks away, B in world 3
			// blocks away, C in world_nether gives B, A, C. Squared distance keeps the same order
			// as true distance without a square root.
			spawners.sort((i1, i2) -> {
				boolean sameWorld1 = base.getWorld().getName().equals(i1.getWorldName());
				boolean sameWorld2 = base.getWorld().getName().equals(i2.getWorldName());
				if (sameWorld1 != sameWorld2)
					return sameWorld1 ? -1 : 1;

				if (!sameWorld1)
					return i1.getInternalName().compareToIgnoreCase(i2.getInternalName());

				return Double.compare(base.distanceSquared(i1.getLocation()), base.distanceSquared(i2.getLocation()));
			});
		}

		List<MenuData<SpawnerMenuContext>> data = Lists.newArrayList();
		// Each entry is a supplier, so a spawner's icon is only built when the menu asks for it.
		for (MythicSpawner spawner : spawners) {
			data.add(() -> this.createSpawnerIcon(spawner));
		}
		getPlugin().getMenuManager().getSpawnerBrowseMenu().open(player, context, data);
	}

	private Icon<SpawnerMenuContext> createSpawnerIcon(MythicSpawner spawner) {
		return IconBuilder.create()
				.material(Material.SPAWNER)
				.name("<gold>" + spawner.getInternalName())
				.hideFlags()
				.lore(context -> {
					// describeSpawner returns a new list on each call, so appending the click
					// hints here does not pile up across renders.
					List<String> lore = describeSpawner(spawner);
					lore.add("<red> ");
					lore.add("<gray>⊳ <yellow>Left-Click to Teleport");
					lore.add("<gray>⊳ <yellow>Right-Click to Edit");
					return lore;
				})
				.click((context, player) -> {
					player.closeInventory();

					// Folia servers use the asynchronous teleport; other servers teleport
					// directly.
					if (ServerVersion.isFolia()) {
						player.teleportAsync(BukkitAdapter.adapt(spawner.getLocation()));
					} else {
						player.teleport(BukkitAdapter.adapt(spawner.getLocation()));
					}

					player.playSound(player.getLocation(), "block.respawn_anchor.deplete", 1, 2);
				})
				.rightClick((context, player) -> {
					// The editor context receives both the chosen spawner and the current browse
					// context.
					this.getMenuManager().getSpawnerEditorMenu().open(player, new SpawnerEditorMenuContext(spawner, context));
				})
				.build();
	}

	/**
	 * Builds the shared description lines for a spawner; the Group line appears only when the
	 * group is non-null and non-empty, and max mobs is resolved against the spawner rather than
	 * shown raw.
	 */
	public static List<String> describeSpawner(MythicSpawner spawner) {
		AbstractLocation location = spawner.getLocation();
		List<String> lore = Lists.newArrayList();
		lore.add("<red> ");
		lore.add("<yellow>Mob(s)<white>: <white>" + spawner.getTypeName());
		lore.add("<yellow>World<white>: <white>" + spawner.getWorldName());
		lore.add("<yellow>Position<white>: <white>" + location.getBlockX() + ", " + location.getBlockY() + ", " + location.getBlockZ());
		if (spawner.getGroup() != null && !spawner.getGroup().isEmpty())
			lore.add("<yellow>Group<white>: <white>" + spawner.getGroup());
		lore.add("<yellow>Mobs<white>: <white>" + spawner.getNumberOfMobs() + " <gray>/ " + spawner.getMaxMobs().get(spawner));
		lore.add("<yellow>Cooldown<white>: <white>" + spawner.getRemainingCooldownSeconds() + "s <gray>/ " + spawner.getCooldownSeconds() + "s");
		lore.add("<yellow>Warmup<white>: <white>" + spawner.getRemainingWarmupSeconds() + "s <gray>/ " + spawner.getWarmupSeconds() + "s");
		return lore;
	}

	@Override
	public EditableMenuBuilder<SpawnerMenuContext> build(EditableMenuBuilder<SpawnerMenuContext> builder) {
		builder = addPageButtons(builder);

		// Each icon is looked up by its id and only wired up when present, so a missing entry is
		// skipped instead of failing.
		builder.getIcon("BACK_BUTTON").ifPresent(icon -> icon.getBuilder().click((context, player) -> {
			getMenuManager().getMainMenu().open(player, player);
		}));

		builder.getIcon("VIEW_BUTTON").ifPresent(icon -> icon.getBuilder().lore(context -> Lists.newArrayList("<gold>Current View<white>: <yellow>" + context.getMode())).click((context, player) -> {
			// Advances to the next mode and reopens, which re-sorts the list under the new mode.
			context.setMode(context.getMode().next());
			this.open(player, context);
		}));

		builder.getIcon("FILTER_BUTTON").ifPresent(icon -> icon.getBuilder().click((context, player) -> {
			player.closeInventory();
			CommandHelper.sendEditorMessage(player, "Type in the text you'd like to search for:", "<gray>Type cancel to abort filtering.");
			ChatPrompt.listen(player, input -> {
				if (input.equalsIgnoreCase("cancel"))
					return ChatPrompt.Response.ACCEPTED;

				// Only stores the text; the matching happens in open when the menu reopens.
				context.setFilter(input);
				return ChatPrompt.Response.ACCEPTED;
			}).thenAcceptSync(in -> {
				this.open(player, context);
			});
		}));

		builder.getIcon("FILTER_RESET_BUTTON").ifPresent(icon -> icon.getBuilder().click((context, player) -> {
			context.clearFilter();
			this.open(player, context);
		}));

		builder.getIcon("CREATE_BUTTON").ifPresent(icon -> icon.getBuilder().click((context, player) -> {
			player.closeInventory();
			CommandHelper.sendEditorMessage(player,
					"Type in the spawner name and mob type:",
					"<yellow>- &6[spawner_name] &3[mob_type]",
					"<gray>The spawner is created at your current location.",
					"<gray>Type cancel to abort creating.");
			ChatPrompt.listen(player, input -> {
				if (input.equalsIgnoreCase("cancel")) return ChatPrompt.Response.ACCEPTED;
				// Splits on single spaces and ignores tokens after the second. Example: "crypt
				// SkeletalKnight extra" gives name crypt and mob type SkeletalKnight.
				String[] split = input.split(" ");
				if (split.length < 2) {
					CommandHelper.sendError(player, "You must supply both a spawner name and a mob type");
					return ChatPrompt.Response.TRY_AGAIN;
				}

				String name = split[0];
				String mobType = split[1];

				// Checks run in order: unique name, existing mob type, then creation; each failure
				// sends an error and returns TRY_AGAIN.
				if (getPlugin().getSpawnerManager().getSpawnerByName(name) != null) {
					CommandHelper.sendError(player, "A spawner named " + name + " already exists");
					return ChatPrompt.Response.TRY_AGAIN;
				}

				if (getPlugin().getMobManager().getMythicMob(mobType).isEmpty()) {
					CommandHelper.sendError(player, "Mob type '" + mobType + "' not found");
					return ChatPrompt.Response.TRY_AGAIN;
				}

				// Uses the player's location when the reply is handled, not where they stood when
				// clicking.
				MythicSpawner spawner = getPlugin().getSpawnerManager().createSpawner(name, player.getLocation(), mobType);
				if (spawner == null) {
					CommandHelper.sendError(player, "Failed to create spawner: see console for errors");
					return ChatPrompt.Response.TRY_AGAIN;
				}
				CommandHelper.sendSuccess(player, "Created new spawner " + name + "...");
				return ChatPrompt.Response.ACCEPTED;
			}).thenAcceptSync(in -> {
				this.open(player, context);
			});
		}));

		return builder;
	}
}
