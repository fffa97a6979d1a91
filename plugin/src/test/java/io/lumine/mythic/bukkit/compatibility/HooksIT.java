package io.lumine.mythic.bukkit.compatibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.lumine.stub.server.Main;
import io.lumine.stub.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the plugin jar with the other plugins' stand-in jars in the server stand-in, as its main does: a money drop
 * pays the killer through Vault, the death's item and experience drops reach the world, and a command that throws
 * is reported while the console carries on.
 */
public class HooksIT {

	private static final String[] OTHERS = {"worldedit", "worldguard", "placeholderapi", "vault", "libsdisguises",
			"decentholograms", "mmoitems", "plotsquared", "residence"};

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aMoneyDropPaysTheKillerThroughVault() throws Exception {
		File mobs = new File(folder.getRoot(), "MythicMobs/mobs");
		mobs.mkdirs();
		Files.writeString(new File(mobs, "Rich.yml").toPath(), String.join("\n",
				"RichZombie:", "  Type: ZOMBIE", "  Health: 10", "  Drops:", "  - money 25 1", "  - BONE 2 1", "  - exp 10 1", ""));
		List<File> jars = new ArrayList<>();
		jars.add(new File(System.getProperty("plugin.jar", "target/plugin-1.0-SNAPSHOT.jar")));
		for (String other : OTHERS) {
			jars.add(new File("../stubs/" + other + "/target/" + other + "-1.0-SNAPSHOT.jar"));
		}
		StubServer server = StubServer.create();
		List<Plugin> plugins = Main.start(server, jars, folder.getRoot());
		// MythicMobs after the plugins it hooks into, each of them hooked
		assertEquals("MythicMobs", plugins.get(plugins.size() - 1).getName());
		assertTrue(plugins.stream().allMatch(Plugin::isEnabled));
		// Vault's economy is looked up a second after the start
		for (int i = 0; i < 20; i++) {
			server.tick();
		}

		Main.run(server, "join Steve");
		Player steve = server.getPlayerExact("Steve");
		Main.run(server, "mm mobs spawn RichZombie 1 world,0,70,0");
		server.tick();
		Main.run(server, "damage ZOMBIE 20 Steve");
		server.tick();
		Economy economy = server.getServicesManager().getRegistration(Economy.class).getProvider();
		assertEquals(25.0, economy.getBalance(steve), 0.0);
		List<Entity> dropped = server.getWorld("world").getEntities().stream()
				.filter(e -> e instanceof Item || e instanceof ExperienceOrb).collect(Collectors.toList());
		assertEquals(2, dropped.size());
		assertTrue(dropped.stream().anyMatch(e -> e instanceof Item item && item.getItemStack().getType().name().equals("BONE") && item.getItemStack().getAmount() == 2));
		assertTrue(dropped.stream().anyMatch(e -> e instanceof ExperienceOrb orb && orb.getExperience() == 10));

		// a command that throws (no argument) is reported, and the console carries on until stop
		assertTrue(Main.run(server, "mm u activeinfo"));
		assertFalse(Main.run(server, "stop"));
		server.shutdown();
		assertTrue(plugins.stream().noneMatch(Plugin::isEnabled));
	}
}
