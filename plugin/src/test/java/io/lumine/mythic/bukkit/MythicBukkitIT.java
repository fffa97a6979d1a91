/*
 * Loads the packaged plugin jar into a new StubServer, runs onLoad and then enables it through the
 * plugin manager, and drives it with console lines through Main.run, ticking the server so
 * scheduled work runs. The first test takes the plugin from start to stop, parsing a skill line
 * and spawning and hurting a mob of the example pack; the second checks that a variables file that
 * cannot be read survives the shutdown as it was written.
 */
package io.lumine.mythic.bukkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.mechanics.DamageMechanic;
import io.lumine.mythic.core.skills.targeters.TargetTargeter;
import io.lumine.stub.server.Main;
import io.lumine.stub.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.Plugin;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the packaged plugin jar in the server stand-in, as its main does, and uses it from the console.
 */
public class MythicBukkitIT {

	/**
	 * Each test gets a new, empty folder as the data root, so the example pack and the variables
	 * file found later were written by this run.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void startsSpawnsAMobOfItsExamplePackAndStops() throws Exception {
		StubServer server = StubServer.create();
		// The jar comes from the plugin.jar system property, or from the target path when that
		// property is not set.
		Plugin plugin = Main.load(server, new File(System.getProperty("plugin.jar", "target/plugin-1.0-SNAPSHOT.jar")), folder.getRoot());
		// onLoad is called before enablePlugin, the order a server keeps for its plugins.
		plugin.onLoad();
		server.getPluginManager().enablePlugin(plugin);
		assertTrue(plugin.isEnabled());
		assertTrue(new File(folder.getRoot(), "MythicMobs/mobs/ExampleMobs.yml").isFile());

		// a skill line becomes its mechanic, with its targeter
		SkillMechanic mechanic = MythicBukkit.inst().getSkillManager().getMechanic("damage{amount=10} @target ~onAttack");
		assertTrue(mechanic instanceof DamageMechanic);
		assertTrue(mechanic.getTargeter().get() instanceof TargetTargeter);

		// Main.run returns true while the console carries on and false once stop is typed, as the
		// assertion at the end shows.
		assertTrue(Main.run(server, "mm mobs spawn SkeletalKnight 1 world,0,70,0"));
		server.tick();
		List<LivingEntity> knights = server.getWorld("world").getLivingEntities().stream()
				.filter(e -> e.getType() == EntityType.SKELETON).collect(Collectors.toList());
		assertEquals(1, knights.size());
		// The example knight starts at 40 health, compared with zero tolerance.
		assertEquals(40.0, knights.get(0).getHealth(), 0.0);
		// its onSpawn skill shows a hologram
		assertEquals(1, holograms(server, "risen"));

		// 40 minus 5 leaves 35 on the only skeleton in the world.
		Main.run(server, "damage SKELETON 5");
		server.tick();
		assertEquals(35.0, knights.get(0).getHealth(), 0.0);
		// its onDamaged skill shows another
		assertEquals(1, holograms(server, "hurt"));

		// Disabling the plugin on shutdown writes variables.json, which the last assertion looks
		// for.
		assertFalse(Main.run(server, "stop"));
		server.shutdown();
		assertFalse(plugin.isEnabled());
		assertTrue(new File(folder.getRoot(), "MythicMobs/data/variables.json").isFile());
	}

	@Test
	public void storedGlobalVariablesThatCannotBeReadAreNotSavedOver() throws Exception {
		File stored = new File(folder.getRoot(), "MythicMobs/data/variables.json");
		stored.getParentFile().mkdirs();
		// The JSON stops after its first key, so it cannot be parsed.
		Files.writeString(stored.toPath(), "{\"variables\": ");
		StubServer server = StubServer.create();
		Plugin plugin = Main.load(server, new File(System.getProperty("plugin.jar", "target/plugin-1.0-SNAPSHOT.jar")), folder.getRoot());
		plugin.onLoad();
		server.getPluginManager().enablePlugin(plugin);
		assertFalse(Main.run(server, "stop"));
		server.shutdown();
		// The file must still hold exactly the cut-off text, so nothing was written over it on
		// shutdown.
		assertEquals("{\"variables\": ", Files.readString(stored.toPath()));
	}

	/**
	 * String.valueOf turns a missing custom name into "null", so armor stands without a name are
	 * counted as not matching instead of throwing.
	 */
	private static long holograms(StubServer server, String text) {
		return server.getWorld("world").getEntities().stream()
				.filter(e -> e.getType() == EntityType.ARMOR_STAND && String.valueOf(e.getCustomName()).contains(text)).count();
	}
}
