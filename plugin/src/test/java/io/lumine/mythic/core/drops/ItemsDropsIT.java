package io.lumine.mythic.core.drops;

import static org.junit.Assert.assertEquals;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.stub.server.Main;
import io.lumine.stub.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Skeleton;
import org.bukkit.inventory.ItemStack;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Items, drops and item placeholders on the plugin jar started with the other plugins' stand-in jars (MMOItems among
 * them), each read from the holograms Steve's test lines make or from the world.
 */
public class ItemsDropsIT {

	/**
	 * Each name is both the folder under ../stubs and the jar's base name, as in
	 * name-1.0-SNAPSHOT.jar.
	 */
	private static final String[] OTHERS = {"worldedit", "worldguard", "placeholderapi", "vault", "libsdisguises",
			"decentholograms", "mmoitems", "plotsquared", "residence"};

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private StubServer server;

	@Test
	public void itemsDropsAndItemPlaceholders() throws Exception {
		File pack = new File(folder.getRoot(), "MythicMobs");
		new File(pack, "items").mkdirs();
		new File(pack, "mobs").mkdirs();
		// FireBlade and RedCap are the two ids the holding checks below compare against.
		Files.writeString(new File(pack, "items/Gear.yml").toPath(), "FireBlade:\n  Id: DIAMOND_SWORD\nRedCap:\n  Id: LEATHER_HELMET\n");
		// The command drop's spaces and commas are written as <&sp> and <&cm> so the drop line
		// keeps its own fields; the command spawns one CmdDropRan at 30,70,0. GoldMob reads amount
		// 3 with chance 1 and amount 2 with chance 0, so 3 gold and no iron fall.
		Files.writeString(new File(pack, "mobs/DropMobs.yml").toPath(), String.join("\n", "CmdDropMob:", "  Type: ZOMBIE", "  Drops:",
				"  - command{c=\"mm<&sp>mobs<&sp>spawn<&sp>CmdDropRan<&sp>1<&sp>world<&cm>30<&cm>70<&cm>0\"} 1 1", "  - STONE 1 1",
				"CmdDropRan:", "  Type: SHEEP", "CopyMob:", "  Type: SKELETON", "  Skills:", "  - equipCopy @PIR{r=30} ~onDamaged",
				"GoldMob:", "  Type: PIG", "  Drops:", "  - GOLD_INGOT  3 1", "  - IRON_INGOT  2 0", ""));
		List<File> jars = new ArrayList<>();
		// The plugin.jar system property overrides the default path, which is relative to the
		// working directory.
		jars.add(new File(System.getProperty("plugin.jar", "target/plugin-1.0-SNAPSHOT.jar")));
		for (String other : OTHERS) {
			jars.add(new File("../stubs/" + other + "/target/" + other + "-1.0-SNAPSHOT.jar"));
		}
		server = StubServer.create();
		Main.start(server, jars, folder.getRoot());
		Main.run(server, "join Steve");
		Main.run(server, "op Steve");
		// Steve's profile loads on another thread: tick until it is there, or he casts nothing
		for (int i = 0; i < 400 && MythicBukkit.inst().getPlayerManager().getProfile(server.getPlayerExact("Steve")) == null; i++) {
			server.tick();
			Thread.sleep(5);
		}
		for (int i = 0; i < 25; i++) server.tick();
		List<String> errors = new ArrayList<>();
		// Added after startup, so only errors raised by the steps below are collected; the list
		// must be empty at the end.
		server.getPluginManager().getPlugin("MythicMobs").getLogger().addHandler(new Handler() {
			@Override public void publish(LogRecord record) { if (record.getMessage().contains("Error executing")) errors.add(record.getMessage()); }
			@Override public void flush() { }
			@Override public void close() { }
		});

		// with MMOItems present an item without its data is not like any other: Steve holds FireBlade, not RedCap
		Main.run(server, "as Steve mm i get FireBlade");
		assertEquals(List.of(), holograms("hologram{text=h} @self ?holding{m=RedCap}"));
		assertEquals(List.of("h"), holograms("hologram{text=h} @self ?holding{m=FireBlade}"));

		// a command drop runs its command with the escapes turned into spaces and commas
		Main.run(server, "mm mobs spawn CmdDropMob 1 world,0,64,3");
		// Steve is the attacker, so the kill counts as his and the drops run.
		Main.run(server, "damage ZOMBIE 20 Steve");
		server.tick();
		// Exactly one: the command ran once, with amount 1.
		assertEquals(1, MythicBukkit.inst().getMobManager().getActiveMobs().stream().filter(am -> am.getMobType().equals("CmdDropRan")).count());

		// the dropped stone has no model data; the example item's material is read from its attribute
		assertEquals(List.of("0"), holograms("hologram{text=<target.item.model>} @IIR{r=30}"));
		assertEquals(List.of("IRON_SWORD"), holograms("hologram{text=<mythicitem.ExampleSword.material>} @self"));

		// equipCopy from a player copies his hand, leaving out the body slot he does not have
		Main.run(server, "mm mobs spawn CopyMob 1 world,0,64,-3");
		Main.run(server, "damage SKELETON 1 Steve");
		server.tick();
		// There is only one skeleton here; get() throws if the copy mob is missing.
		Skeleton skeleton = (Skeleton) server.getWorld("world").getEntities().stream().filter(e -> e instanceof Skeleton).findFirst().get();
		assertEquals(Material.DIAMOND_SWORD, skeleton.getEquipment().getItemInMainHand().getType());

		// drop lines with two spaces between their fields keep their amount and their chance
		Main.run(server, "mm mobs spawn GoldMob 1 world,0,64,6");
		Main.run(server, "damage PIG 20 Steve");
		server.tick();
		assertEquals(3, dropped(Material.GOLD_INGOT));
		assertEquals(0, dropped(Material.IRON_INGOT));
		assertEquals(List.of(), errors);
		// Reached only when every assertion passes.
		server.shutdown();
	}

	/** How many of the material lie on the ground. */
	private int dropped(Material material) {
		// Amounts are summed over every stack of the material.
		return server.getWorld("world").getEntities().stream().filter(e -> e instanceof Item).map(e -> ((Item) e).getItemStack())
				.filter(item -> item.getType() == material).mapToInt(ItemStack::getAmount).sum();
	}

	/** The lines of the holograms that Steve's test line makes. */
	private List<String> holograms(String line) {
		// Snapshot before the line runs, so only armor stands it creates are returned.
		List<Entity> before = new ArrayList<>(server.getWorlds().get(0).getEntities());
		Main.run(server, "as Steve mm test mechanic " + line);
		for (int i = 0; i < 3; i++) server.tick();
		List<String> names = new ArrayList<>();
		for (Entity entity : server.getWorlds().get(0).getEntities()) {
			// Stands from earlier calls are excluded by the snapshot.
			if (entity instanceof ArmorStand && !before.contains(entity)) names.add(entity.getCustomName());
		}
		return names;
	}
}
