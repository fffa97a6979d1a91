/*
 * Drives the plugin's commands end to end, as an op player would type them. Each test writes pack
 * files under a temporary folder and starts a fresh StubServer with the plugin jar and a
 * WorldEdit-compatible jar. It then joins and ops Steve, and waits until his profile exists before
 * any command runs. Tests issue commands as Steve through say, then assert on his color-stripped
 * replies or on the plugin's managers and files. Waits are loops that tick the server with short
 * sleeps, up to 400 times, until a condition holds. Teardown shuts the server down and clears
 * MenuHelper's static instance, so menus opened in the next test listen on the new server.
 */
package io.lumine.mythic.bukkit.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.menu.MenuHelper;
import io.lumine.mythic.bukkit.utils.worldedit.Regions;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.stub.server.Main;
import io.lumine.stub.server.StubPlayer;
import io.lumine.stub.server.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The base, reload, save, pins, debug, signal and threat commands, typed by an op player on the started plugin jar
 * (with the WorldEdit stand-in's, for regions) in the server stand-in.
 */
public class CommandsIT {

	/**
	 * A zombie type with 10 health and the threat table module. Its one skill renames it "pinged"
	 * on the PING signal. The reload test rewrites its Health line, and the signal and threat
	 * tests spawn it.
	 */
	private static final String GRUNT = "Grunt:\n  Type: ZOMBIE\n  Health: 10\n  Modules:\n    ThreatTable: true\n"
			+ "  Skills:\n  - setname{name=pinged} ~onSignal:PING\n";

	/**
	 * A fresh root folder for every test, so pack files and saved data never carry over from one
	 * test to the next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private StubServer server;
	private StubPlayer steve;

	@Before
	public void start() throws Exception {
		// Pack files must exist before Main.start, since the plugin reads them while it enables.
		write("packs/Jobs/mobs/Jobs.yml", GRUNT);
		write("packs/Jobs/items/Jobs.yml", "Blade:\n  Id: IRON_SWORD\nClub:\n  Id: STICK\n");
		server = StubServer.create();
		// The plugin jar comes from the plugin.jar system property, falling back to the module's
		// build output. The second jar supplies the selections that the region commands and
		// Regions read.
		Main.start(server, List.of(new File(System.getProperty("plugin.jar", "target/plugin-1.0-SNAPSHOT.jar")),
				new File("../stubs/worldedit/target/worldedit-1.0-SNAPSHOT.jar")), folder.getRoot());
		Main.run(server, "join Steve");
		Main.run(server, "op Steve");
		steve = (StubPlayer) server.getPlayerExact("Steve");
		// The loop gives up quietly after 400 tries. A test that needs the profile then fails on
		// its own assertion instead of here.
		for (int i = 0; i < 400 && MythicBukkit.inst().getPlayerManager().getProfile(steve) == null; i++) {
			server.tick();
			Thread.sleep(5);
		}
		// Drains the join messages, so the first say returns only that command's replies.
		steve.takeMessages();
	}

	@After
	public void stop() throws Exception {
		server.shutdown();
		// the menus' helper listens on the server that opened the first menu: the next server gets its own
		Field menus = MenuHelper.class.getDeclaredField("_instance");
		menus.setAccessible(true);
		// A static field is set through reflection with a null target object.
		menus.set(null, null);
	}

	@Test
	public void theCommandListTheCountsAndTheVersionAreForOpsOnly() {
		assertTrue(say("mm").contains("/mm reload"));
		MythicBukkit mythic = MythicBukkit.inst();
		String info = say("mm info");
		// The counts are compared with the managers' live sizes, so the test holds whatever types,
		// items and skills are loaded.
		assertTrue(info, info.contains("生物 · " + mythic.getMobManager().getMobTypes().size())
				&& info.contains("物品 · " + mythic.getItemManager().getItems().size())
				&& info.contains("技能 · " + mythic.getSkillManager().getSkillNames().size()));
		assertTrue(say("mm version").contains("MythicMobs v" + mythic.getVersion()));

		// Alex joins without op, so the same info command exercises the permission check. His
		// messages are read directly because say only drains Steve's.
		Main.run(server, "join Alex");
		Main.run(server, "as Alex mm info");
		String alex = String.join("\n", strip(((StubPlayer) server.getPlayerExact("Alex")).takeMessages()));
		assertTrue(alex, alex.contains("你没有使用此命令的权限") && !alex.contains("生物"));
	}

	@Test
	public void aReloadReadsChangedFilesAndSettingsAtOnceAndRefusesASecondOneAndSaveWritesTheData() throws Exception {
		// The mob is spawned before the reload, so the test can check that a mob already alive
		// picks up its type's new Health.
		Main.run(server, "mm mobs spawn Grunt 1 world,0.5,64,3");
		ActiveMob grunt = MythicBukkit.inst().getMobManager().getActiveMobs().iterator().next();
		// One write changes an existing type and the other adds a file the plugin has not read
		// yet.
		write("packs/Jobs/mobs/Jobs.yml", GRUNT.replace("Health: 10", "Health: 30"));
		write("packs/Jobs/mobs/Extra.yml", "Brute:\n  Type: HUSK\n");
		// the settings' properties keep this file as the last reload read it; in this JVM (one for every IT) they are
		// those of the first plugin started, so it is read here as they would
		Scope.CONFIG_GENERAL.getConfig();
		File general = new File(folder.getRoot(), "MythicMobs/config/config-general.yml");
		// Flipping AllowMetrics in the written settings file shows the reload re-read the settings
		// as well as the packs.
		Files.writeString(general.toPath(), Files.readString(general.toPath()).replace("AllowMetrics: true", "AllowMetrics: false"));

		Main.run(server, "as Steve mm reload -a");
		// The second reload is sent while the first one is still running, so it must be refused.
		assertTrue(say("mm reload").contains("重载已在进行中"));
		// Each pass drains Steve's messages and stops once the completion text appears. Messages
		// drained here are gone for later checks.
		for (int i = 0; i < 400 && !String.join("\n", steve.takeMessages()).contains("重载完成"); i++) {
			server.tick();
			Thread.sleep(5);
		}
		// The old ActiveMob now reports 30, so it resolves its health through the reloaded type.
		assertEquals(30.0, grunt.getType().getHealth(grunt), 0.0);
		assertTrue(MythicBukkit.inst().getMobManager().getMythicMob("Brute").isPresent());
		assertFalse(MythicBukkit.inst().getConfiguration().getAllowMetrics());

		// The global variables file and Steve's profile file, which is named by his UUID. Deleting
		// both first proves that mm save writes them anew.
		List<File> data = List.of(new File(folder.getRoot(), "MythicMobs/data/variables.json"),
				new File(folder.getRoot(), "MythicMobs/data/players/" + steve.getUniqueId() + ".json"));
		data.forEach(File::delete);
		say("mm save");
		// a player's profile is written off the main thread
		for (int i = 0; i < 400 && !data.stream().allMatch(File::isFile); i++) {
			server.tick();
			Thread.sleep(5);
		}
		// Asserted again because the loop ends silently when its 400 tries run out.
		assertTrue(data.stream().allMatch(File::isFile));
	}

	@Test
	public void pinsAreSwappedWarpedToMovedAndRemovedAndARegionNeedsASelection() {
		// Pin a sits at Steve's start at x=0.5 and pin b at x=10. After the swap, warping to b
		// must land Steve at x=0.5.
		say("mm pins createpin Jobs a");
		steve.teleport(new Location(steve.getWorld(), 10, 64, 0.5));
		say("mm pins createpin Jobs b");
		say("mm pins swap a b");
		say("mm pins warp b");
		assertEquals(0.5, steve.getLocation().getX(), 0.0);
		// the console swaps them back
		Main.run(server, "mm pins swap a b");
		// Swapped back, b is again at x=10.
		assertEquals(10.0, MythicBukkit.inst().getPinManager().getPin("b").get().getLocations().get(0).getX(), 0.0);
		// Steve is still at x=0.5 after the warp, so moving a to him leaves it at 0.5.
		say("mm pins move a");
		assertEquals(0.5, MythicBukkit.inst().getPinManager().getPin("a").get().getLocations().get(0).getX(), 0.0);
		assertTrue(say("mm pins removepin Jobs a").contains("Pin removed"));
		assertFalse(MythicBukkit.inst().getPinManager().getPin("a").isPresent());
		// Removing a pin must also drop its key from the pack's pins.yml on disk.
		assertFalse(YamlConfiguration.loadConfiguration(new File(folder.getRoot(), "MythicMobs/packs/Jobs/pins.yml")).contains("a"));

		// No //pos command has run yet, so the region command has no selection and refuses. The
		// two corners then span (-60,60,-60) to (-40,80,-40).
		assertTrue(say("pin createregion Jobs yard").contains("No region selected"));
		say("//pos1 -60,60,-60");
		say("//pos2 -40,80,-40");
		assertTrue(say("pin createregion Jobs yard").contains("Created Region yard"));
		assertTrue(MythicBukkit.inst().getPinManager().getRegion("yard").isPresent());
	}

	@Test
	public void theSelectionsFirstPointIsItsFirstPosition() {
		// Alex, as Steve's selection stays in WorldEdit's sessions for the next test
		Main.run(server, "join Alex");
		Main.run(server, "as Alex //pos1 -60,60,-60");
		Main.run(server, "as Alex //pos2 -40,80,-40");
		StubPlayer alex = (StubPlayer) server.getPlayerExact("Alex");
		// Point 1 must report the //pos1 corner's x of -60, and point 2 the //pos2 corner's x of
		// -40.
		assertEquals(-60.0, Regions.getPlayerSelectionPoint1(alex).get().getX(), 0.0);
		assertEquals(-40.0, Regions.getPlayerSelectionPoint2(alex).get().getX(), 0.0);
	}

	@Test
	public void aSignalRunsTheMobsSkillForItAndDebugSetsTheLevel() {
		Main.run(server, "mm mobs spawn Grunt 1 world,0.5,64,3");
		ActiveMob grunt = MythicBukkit.inst().getMobManager().getActiveMobs().iterator().next();
		// PONG does not match the ~onSignal:PING trigger, so after a tick the zombie still has no
		// custom name.
		say("mm signal " + grunt.getUniqueId() + " PONG");
		server.tick();
		assertNull(grunt.getEntity().getBukkitEntity().getCustomName());
		say("mm signal " + grunt.getUniqueId() + " PING");
		server.tick();
		assertEquals("pinged", grunt.getEntity().getBukkitEntity().getCustomName());

		// With an argument debug sets the level. Without one it reports the level, here the 1 just
		// set.
		say("mm debug 1");
		assertTrue(say("mm debug").contains("当前调试等级：1"));
	}

	@Test
	public void theReadStatsPermissionDoesNotSetABaseStat() {
		Main.run(server, "join Alex");
		((StubPlayer) server.getPlayerExact("Alex")).setPermission("mythicmobs.command.utilities.getstats", true);
		Main.run(server, "as Alex mm utilities setbasestat DODGE_CHANCE 5 Steve");
		assertFalse(MythicBukkit.inst().getPlayerManager().getProfile(steve).getStatRegistry().getBaseStats().containsKey("DODGE_CHANCE"));
	}

	@Test
	public void theItemEditorOpensOnTheItemNamedAfterAnotherWasEdited() {
		say("mm items edit Blade");
		// Finds the first writable-book icon in the editor. If no slot holds one, the index runs
		// past the array and the test errors.
		ItemStack[] slots = steve.getOpenInventory().getTopInventory().getContents();
		int lore = 0;
		while (slots[lore] == null || slots[lore].getType() != Material.WRITABLE_BOOK) lore++;
		// The click is fired straight through the plugin manager, so the menu's listener sees a
		// left pickup in that slot.
		server.getPluginManager().callEvent(new InventoryClickEvent(steve.getOpenInventory(), InventoryType.SlotType.CONTAINER, lore, ClickType.LEFT, InventoryAction.PICKUP_ALL));
		// After the Blade edit, the editor for Club must carry Club's title.
		say("mm items edit Club");
		assertTrue(steve.getOpenInventory().getTitle(), steve.getOpenInventory().getTitle().endsWith("Club"));
	}

	@Test
	public void reduceThreatLowersTheThreatOfTheMobInSight() {
		// With no mob spawned, the command has no mob in sight and replies with its failure text.
		assertTrue(say("mm test reducethreat 2").contains("降低目标生物仇恨失败"));
		Main.run(server, "mm mobs spawn Grunt 1 world,0.5,64,3");
		ActiveMob grunt = MythicBukkit.inst().getMobManager().getActiveMobs().iterator().next();
		// Steve hits the zombie for 5, and its threat table records 5 against him. Reducing by 2
		// leaves 3.
		Main.run(server, "damage ZOMBIE 5 Steve");
		assertEquals(5.0, grunt.getThreatTable().getThreat(BukkitAdapter.adapt(steve)), 0.0);
		say("mm test reducethreat 2");
		assertEquals(3.0, grunt.getThreatTable().getThreat(BukkitAdapter.adapt(steve)), 0.0);
	}

	/**
	 * Runs a command as Steve and returns every message he got since the last drain. The messages
	 * are joined by newlines with color codes stripped.
	 */
	private String say(String command) {
		Main.run(server, "as Steve " + command);
		return String.join("\n", strip(steve.takeMessages()));
	}

	private static List<String> strip(List<String> messages) {
		return messages.stream().map(ChatColor::stripColor).toList();
	}

	private void write(String path, String text) throws Exception {
		// Paths are relative to the MythicMobs folder under the temporary root. Missing parent
		// folders are created, and an existing file is overwritten.
		File file = new File(folder.getRoot(), "MythicMobs/" + path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}
}
