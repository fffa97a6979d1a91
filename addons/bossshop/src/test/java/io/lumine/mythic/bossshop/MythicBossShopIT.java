/*
 * Checks the buying path end to end. The plugins must load in dependency order, the add-on's
 * reward type must be registered, and a player who joins by console command must receive the
 * bought Mythic item. The shop's menu item must get its lore parts, an unknown name must log a
 * warning and give nothing, and a lower-case equippable slot must still load. The server is
 * stopped at the end, and every plugin must then be disabled.
 */
package io.lumine.mythic.bossshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.stub.bossshop.StubBossShop;
import io.lumine.stub.server.Main;
import io.lumine.stub.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.stream.Collectors;

import org.black_ixx.bossshop.core.rewards.BSRewardType;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the plugin jar, the BossShopPro stand-in's jar and the add-on's jar in the server stand-in, as its main
 * does, and buys shop items with the add-on's reward type and item parts from the console.
 */
public class MythicBossShopIT {

	/**
	 * The temporary folder is passed to Main.start as the server root, and the item file is
	 * written beneath it before startup.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void buysTheNamedMythicItemAndReportsAnUnknownName() throws Exception {
		File hats = new File(folder.getRoot(), "MythicMobs/Items/Hats.yml");
		hats.getParentFile().mkdirs();
		// The file is written before Main.start so it is present when the plugins load. Its
		// equippable slot is given in lower case.
		Files.writeString(hats.toPath(), "ShopHat:\n  Id: LEATHER_HELMET\n  Equippable:\n    Slot: head\n");
		StubServer server = StubServer.create();
		List<Plugin> plugins = Main.start(server, Arrays.asList(jar("addon.jar", "target/bossshop-addon-1.0-SNAPSHOT.jar"),
				jar("plugin.jar", "../../plugin/target/plugin-1.0-SNAPSHOT.jar"), jar("bossshop.jar", "../../stubs/bossshop/target/bossshop-1.0-SNAPSHOT.jar")), folder.getRoot());
		// each after those it depends on
		assertEquals(Arrays.asList("MythicMobs", "BossShopPro", "MythicBossShop"), plugins.stream().map(Plugin::getName).collect(Collectors.toList()));
		assertTrue(plugins.stream().allMatch(Plugin::isEnabled));
		server.tick();
		assertTrue(BSRewardType.detectType("mythicitem") instanceof MythicShopItem);

		List<String> warnings = new ArrayList<>();
		// Collects every server log message so that the unknown-name warning can be found later.
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				warnings.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		server.getLogger().addHandler(handler);
		Main.run(server, "join Steve");
		Player steve = server.getPlayerExact("Steve");
		Main.run(server, "bs buy Steve mythicitem item:ExampleSword mi:ExampleSword;prependlore:&eFrom the shop;appendlore:&7Free");
		// Empty inventory slots are null, so only real stacks are counted.
		List<ItemStack> items = Arrays.stream(steve.getInventory().getContents()).filter(Objects::nonNull).collect(Collectors.toList());
		assertEquals(1, items.size());
		assertEquals("ExampleSword", MythicBukkit.inst().getItemManager().getMythicTypeFromItem(items.get(0)));
		// the menu item: the Mythic item, its lore between the prepended and the appended line
		ItemStack menuItem = ((StubBossShop) server.getPluginManager().getPlugin("BossShopPro")).getShopItem("item:ExampleSword").getItem();
		assertEquals("ExampleSword", MythicBukkit.inst().getItemManager().getMythicTypeFromItem(menuItem));
		// Colour codes are stripped, so the check covers only the text and the order of the lines.
		assertEquals(Arrays.asList("From the shop", "An example Mythic item", "Free"),
				menuItem.getItemMeta().getLore().stream().map(ChatColor::stripColor).collect(Collectors.toList()));

		Main.run(server, "bs buy Steve mythicitem item:NoSuchItem");
		// The inventory still holds one stack, so the unknown name gave nothing.
		assertEquals(1, Arrays.stream(steve.getInventory().getContents()).filter(Objects::nonNull).count());
		assertTrue(warnings.stream().anyMatch(m -> m.contains("Add-on Error: Item Not Found: NoSuchItem")));

		// an item whose equippable slot is written in lower case loads, and is bought like the others
		Main.run(server, "bs buy Steve mythicitem item:ShopHat");
		items = Arrays.stream(steve.getInventory().getContents()).filter(Objects::nonNull).collect(Collectors.toList());
		assertEquals(2, items.size());
		// The hat is the second non-null stack because the sword already fills an earlier slot.
		assertEquals("ShopHat", MythicBukkit.inst().getItemManager().getMythicTypeFromItem(items.get(1)));
		// The handler is detached before the stop, so shutdown messages are not collected.
		server.getLogger().removeHandler(handler);

		assertFalse(Main.run(server, "stop"));
		server.shutdown();
		// Shutting down must leave every plugin disabled.
		assertFalse(plugins.stream().anyMatch(Plugin::isEnabled));
	}

	private static File jar(String property, String path) {
		// A system property with the given name overrides the jar path. Without it, the path is
		// resolved against the working directory.
		return new File(System.getProperty(property, path));
	}
}
