package io.lumine.mythic.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.DespawnMode;
import io.lumine.stub.server.Main;
import io.lumine.stub.server.StubPlayer;
import io.lumine.stub.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import net.objecthunter.exp4j.ExpressionBuilder;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.plugin.Plugin;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The defaults of config/config-*.yml, changed in the files and read through mm reload, on the started plugin jar in
 * the server stand-in. The settings' properties are statics bound to the first plugin that a JVM starts, so this class
 * runs in a JVM of its own (plugin/pom.xml) and checks them all in one test.
 */
public class SettingsIT {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private StubServer server;
	private StubPlayer steve;
	private World world;

	@Before
	public void start() throws Exception {
		// The mob's DEFENSE of 4 feeds the scaling check below: at level 3, 4 * 3 = 12. The item
		// has no Material, so it takes the default.
		write("Mobs/Mobs.yml", "FieldZombie:\n  Type: ZOMBIE\n  Stats:\n    DEFENSE: 4\n");
		write("Items/Items.yml", "FieldItem:\n  Display: Field\n");
		write("RandomSpawns/Spawns.yml", "FieldReplace:\n  Action: REPLACE\n  Types: [FieldZombie]\n");
		server = StubServer.create();
		Plugin plugin = Main.load(server, new File(System.getProperty("plugin.jar", "target/plugin-1.0-SNAPSHOT.jar")), folder.getRoot());
		plugin.onLoad();
		server.getPluginManager().enablePlugin(plugin);
		Main.run(server, "join Steve");
		Main.run(server, "op Steve");
		steve = (StubPlayer) server.getPlayerExact("Steve");
		world = server.getWorld("world");
		// Steve's profile loads on another thread: tick until it is there, or he casts nothing
		for (int i = 0; i < 400 && MythicBukkit.inst().getPlayerManager().getProfile(steve) == null; i++) {
			server.tick();
			Thread.sleep(5);
		}
	}

	@After
	public void stop() {
		server.shutdown();
	}

	@Test
	public void targeterFiltersAndRandomSpawnsFollowTheSettingsAfterAReload() throws Exception {
		// Each edit replaces the default text of a generated file. If that text changes, the
		// replace does nothing and the setting stays at its default.
		edit("config-skills.yml", "TargetSelf: false", "TargetSelf: true");
		edit("config-skills.yml", "TargetAnimals: true", "TargetAnimals: false");
		edit("config-spawning.yml", "SpawningLimit: -1", "SpawningLimit: 2");
		edit("config-spawning.yml", "DisableVanillaSpawns: false", "DisableVanillaSpawns: true");
		edit("config-spawning.yml", "ReplaceObeysCap: false", "ReplaceObeysCap: true");
		edit("config-mobs.yml", "Despawn: true", "Despawn: false");
		edit("config-mobs.yml", "Material: PIG_SPAWN_EGG", "Material: COW_SPAWN_EGG");
		edit("config-items.yml", "Material: STONE", "Material: DIAMOND");
		Main.run(server, "as Steve mm reload");
		for (int i = 0; i < 400 && !String.join("\n", steve.takeMessages()).contains("重载完成"); i++) {
			server.tick();
			Thread.sleep(5);
		}

		// a mob's despawn mode, its egg (built 5 ticks after the load) and an item without Id follow their defaults
		for (int i = 0; i < 5; i++) server.tick();
		final MythicMob type = MythicBukkit.inst().getMobManager().getMythicMob("FieldZombie").get();
		assertEquals(DespawnMode.NEVER, type.getDespawnMode());
		assertEquals(Material.COW_SPAWN_EGG, BukkitAdapter.adapt(type.getEgg()).getType());
		assertEquals(Material.DIAMOND, MythicBukkit.inst().getItemManager().getItem("FieldItem").get().getMaterial());

		// the caster is a target of its own line, an animal is not; a player in creative mode is (TargetCreativeMode: true)
		Main.run(server, "join Alex");
		((StubPlayer) server.getPlayerExact("Alex")).setGameMode(GameMode.CREATIVE);
		// The cow and the husk are 2 blocks from Steve, inside the radius of 10. The cow is left
		// out because TargetAnimals is false.
		world.spawnEntity(steve.getLocation().add(0, 0, 2), EntityType.COW);
		world.spawnEntity(steve.getLocation().add(0, 0, -2), EntityType.HUSK);
		Main.run(server, "as Steve mm test mechanic hologram{text=at-<target.name>} @EntitiesInRadius{r=10}");
		assertEquals(List.of("at-Alex", "at-Husk", "at-Steve"), world.getEntities().stream().filter(e -> e.getType() == EntityType.ARMOR_STAND)
				.map(e -> e.getCustomName()).sorted().collect(Collectors.toList()));

		// with the husk, the cap of 2 lets one natural spawn be replaced; past it, with vanilla spawns disabled, the next is cancelled
		world.spawnEntity(new Location(world, 20.5, 64, 20.5), EntityType.ZOMBIE, SpawnReason.NATURAL, null);
		world.spawnEntity(new Location(world, -20.5, 64, -20.5), EntityType.ZOMBIE, SpawnReason.NATURAL, null);
		assertEquals(1, MythicBukkit.inst().getMobManager().getActiveMobs().stream().map(ActiveMob::getMobType).filter("FieldZombie"::equals).count());
		assertEquals(1, world.getLivingEntities().stream().filter(e -> e.getType() == EntityType.ZOMBIE).count());

		// behind the premium check, which builds the stats' scaling equations: a mob's stat at its level l from its value v
		MythicBukkit.inst().getConfiguration().getStatScalingEquations().put("DEFENSE", new ExpressionBuilder("v * l").variables("l", "v").build());
		// ":3" spawns the mob at level 3.
		Main.run(server, "mm mobs spawn FieldZombie:3 1 world,0,64,30");
		final ActiveMob leveled = MythicBukkit.inst().getMobManager().getActiveMobs().stream().filter(am -> am.getLevel() == 3).findFirst().get();
		assertEquals(12, leveled.getStatRegistry().getStatData(MythicBukkit.inst().getStatManager().getStat("DEFENSE").get()).get().getBaseValue(), 0);

		// a config file that does not parse keeps what the user wrote: the reload fills in no defaults over it
		edit("config-items.yml", "Material: DIAMOND", "Material: DIAMOND\nBroken: [");
		Main.run(server, "as Steve mm reload");
		for (int i = 0; i < 400 && !String.join("\n", steve.takeMessages()).contains("重载完成"); i++) {
			server.tick();
			Thread.sleep(5);
		}
		assertTrue(Files.readString(new File(folder.getRoot(), "MythicMobs/config/config-items.yml").toPath()).contains("Material: DIAMOND\nBroken: ["));
	}

	private void edit(String file, String from, String to) throws Exception {
		File config = new File(folder.getRoot(), "MythicMobs/config/" + file);
		Files.writeString(config.toPath(), Files.readString(config.toPath()).replace(from, to));
	}

	private void write(String path, String text) throws Exception {
		File file = new File(folder.getRoot(), "MythicMobs/" + path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}
}
