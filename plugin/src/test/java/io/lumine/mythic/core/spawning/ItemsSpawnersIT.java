/*
 * Each test begins in start(), which writes a small MythicMobs pack into the temporary folder,
 * loads and enables the plugin jar in a fresh StubServer, then joins and ops Steve and ticks until
 * his profile exists. Tests drive the server with console commands through Main.run, advance it
 * with ticks(), and check results through MythicBukkit's managers, the world's entities or Steve's
 * inventory. The server, steve and world fields are set in start() and shared by every test, and
 * stop() shuts the server down after each one.
 */
package io.lumine.mythic.core.spawning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.spawning.random.generators.ClusterGenerator;
import io.lumine.stub.server.Main;
import io.lumine.stub.server.StubPlayer;
import io.lumine.stub.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.SpawnCategory;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A pack's items, spawners, random spawns and a player's saved variables on the started plugin jar in the server stand-in.
 */
public class ItemsSpawnersIT {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private StubServer server;
	private StubPlayer steve;
	private World world;

	@Before
	public void start() throws Exception {
		// An Amount of 2 makes each grant of TwinGem add two emeralds, which is why the counts
		// expected below are 2 and then 4.
		write("Items/TwinGems.yml", "TwinGem:", "  Id: EMERALD", "  Amount: 2");
		write("Mobs/FieldMobs.yml", "FieldZombie:", "  Type: ZOMBIE", "FieldSkeleton:", "  Type: SKELETON");
		// FieldReplace only acts on SEA positions, so the random-spawn test puts water under just
		// one of its two natural zombie spawns and expects one FieldZombie and one FieldSkeleton
		// from them.
		write("RandomSpawns/FieldSpawns.yml",
				"FieldReplace:", "  Action: REPLACE", "  Types: [FieldZombie]", "  PositionType: SEA",
				"FieldAdd:", "  Action: ADD", "  Types: [FieldSkeleton]", "  Priority: 10");
		// sp1 sits far from every player, while sp2 lies a few blocks from -7000,64,7000, the
		// spawn point that aSpawnerBesideAJoinedPlayerSpawns moves Alex to.
		write("spawners/FieldSpawners.yml", "sp1:", "  MobName: FieldZombie", "  World: world", "  X: 5000", "  Y: 64", "  Z: 0",
				"sp2:", "  MobName: FieldZombie", "  World: world", "  X: -6995", "  Y: 64", "  Z: 7003");
		server = StubServer.create();
		Plugin plugin = Main.load(server, new File(System.getProperty("plugin.jar", "target/plugin-1.0-SNAPSHOT.jar")), folder.getRoot());
		plugin.onLoad();
		server.getPluginManager().enablePlugin(plugin);
		Main.run(server, "join Steve");
		Main.run(server, "op Steve");
		steve = (StubPlayer) server.getPlayerExact("Steve");
		world = server.getWorld("world");
		// Steve's profile loads on another thread: tick until it is there, or he casts nothing
		for (int i = 0; i < 400 && MythicBukkit.inst().getPlayerManager().getProfile(server.getPlayerExact("Steve")) == null; i++) {
			server.tick();
			Thread.sleep(5);
		}
		ticks(10);
	}

	@After
	public void stop() {
		server.shutdown();
	}

	@Test
	public void itemsComeOutAsStacksOfTheirAmount() {
		Main.run(server, "as Steve mm i get TwinGem");
		assertEquals(2, emeralds());
		// An unknown item name adds nothing, so the total after the giveitem mechanic is 2 + 2 =
		// 4; the 40 ticks give the mechanic time to run before the count.
		Main.run(server, "as Steve mm i get NoSuchItem");
		Main.run(server, "as Steve mm test mechanic giveitem{item=TwinGem}");
		ticks(40);
		assertEquals(4, emeralds());
	}

	@Test
	public void aSpawnerTakesOnlyAConditionThatExists() {
		Main.run(server, "as Steve mm spawners addspawncondition sp1 notacondition");
		Main.run(server, "as Steve mm spawners addspawncondition sp1 outside");
		// Only the known condition is stored, and it comes back with a trailing space.
		assertEquals(List.of("outside "), MythicBukkit.inst().getSpawnerManager().getSpawnerByName("sp1").getConditionLines());
	}

	@Test
	public void aSpawnerBesideAJoinedPlayerSpawns() {
		// nothing but Alex, who joins at this spawn, loads the chunks around sp2: the spawner ticks only in a loaded chunk
		world.setSpawnLocation(-7000, 64, 7000);
		Main.run(server, "join Alex");
		ticks(100);
		assertEquals(1, MythicBukkit.inst().getSpawnerManager().getSpawnerByName("sp2").getNumberOfMobs());
	}

	@Test
	public void randomSpawnsSpawnWithTheDefaultAndTheClusterGenerator() {
		// default generator: the server's own spawns are the spawn points
		world.getBlockAt(20, 64, 20).setType(Material.WATER);
		world.spawnEntity(new Location(world, 20.5, 64, 20.5), EntityType.ZOMBIE, SpawnReason.NATURAL, null);
		world.spawnEntity(new Location(world, -20.5, 64, -20.5), EntityType.ZOMBIE, SpawnReason.NATURAL, null);
		assertEquals(1, mobs("FieldZombie"));
		assertEquals(1, mobs("FieldSkeleton"));
		assertEquals(2, world.getLivingEntities().stream().filter(e -> e.getType() == EntityType.ZOMBIE).count());

		// the generator that Generator: CLUSTER starts places its own spawn points around the players
		ClusterGenerator generator = new ClusterGenerator(MythicBukkit.inst().getRandomSpawningManager());
		// The cluster generator places its spawn points while these ticks run, and it is closed
		// before the count so no more spawns arrive.
		ticks(60);
		generator.close();
		assertTrue(mobs("FieldSkeleton") > 1);
		Main.run(server, "as Steve mm test spawnstate");
		Main.run(server, "as Steve mm u getspawnstate");
		// The spawning handler's monster count for the world must equal the world's own count of
		// MONSTER-category living entities.
		assertEquals(world.getLivingEntities().stream().filter(e -> e.getSpawnCategory() == SpawnCategory.MONSTER).count(),
				MythicBukkit.inst().getVolatileCodeHandler().getSpawningHandler().getSpawnState(BukkitAdapter.adapt(world)).getMonsterCount());
	}

	@Test
	public void aLocationVariableOutlastsQuitAndJoin() throws Exception {
		// Steve comes back with the home that an earlier session saved, leaves and comes back again
		File profile = new File(folder.getRoot(), "MythicMobs/data/players/" + steve.getUniqueId() + ".json");
		// Deleting the file first makes the wait below see only the save that this quit writes.
		profile.delete();
		Main.run(server, "quit Steve");
		for (int i = 0; i < 100 && !(profile.exists() && Files.readString(profile.toPath()).contains("Steve")); i++) ticks(1);
		// The file is replaced by a profile with one Location variable named home at
		// world,0.5,64.0,0.5 and an expirationTime of 0.
		Files.writeString(profile.toPath(), "{\"uniqueId\":\"" + steve.getUniqueId() + "\",\"name\":\"Steve\",\"variables\":{\"entries\":"
				+ "{\"home\":{\"type\":\"Location\",\"value\":\"world,0.5,64.0,0.5\",\"expirationTime\":0}}}}");
		Main.run(server, "join Steve");
		ticks(20);
		Main.run(server, "quit Steve");
		// The hand-written profile has no "timestamp", so finding it shows the plugin has saved
		// the file again after the second quit.
		for (int i = 0; i < 100 && !Files.readString(profile.toPath()).contains("timestamp"); i++) ticks(1);
		Main.run(server, "join Steve");
		ticks(20);
		// After two quit-and-join cycles, home must still be a location in world at x 0.5.
		AbstractLocation home = (AbstractLocation) MythicBukkit.inst().getPlayerManager().getProfile(server.getPlayerExact("Steve")).getVariables().get("home").get();
		assertEquals("world", home.getWorld().getName());
		assertEquals(0.5, home.getX(), 0.0);
	}

	private void write(String path, String... lines) throws Exception {
		File file = new File(folder.getRoot(), "MythicMobs/" + path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), String.join("\n", lines) + "\n");
	}

	/**
	 * Each tick is followed by a 10 ms sleep so work running on other threads can catch up; an
	 * interrupt is rethrown unchecked so callers need not declare it.
	 */
	private void ticks(int count) {
		for (int i = 0; i < count; i++) {
			server.tick();
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				throw new IllegalStateException(ex);
			}
		}
	}

	/**
	 * Counts active mobs by their MythicMobs type name, so vanilla zombies never count as
	 * FieldZombie.
	 */
	private long mobs(String type) {
		return MythicBukkit.inst().getMobManager().getActiveMobs().stream().map(ActiveMob::getMobType).filter(type::equals).count();
	}

	/**
	 * Sums the amounts over every non-null inventory slot, so emeralds split across several stacks
	 * are still counted.
	 */
	private int emeralds() {
		return Arrays.stream(steve.getInventory().getContents()).filter(Objects::nonNull)
				.filter(item -> item.getType() == Material.EMERALD).mapToInt(ItemStack::getAmount).sum();
	}
}
