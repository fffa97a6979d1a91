package io.lumine.mythic.bukkit.compatibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.stub.server.Main;
import io.lumine.stub.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import me.clip.placeholderapi.PlaceholderAPI;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.ArmorStand;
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
 * is reported while the console carries on; PlaceholderAPI, WorldGuard and AllinCore answer the mythic placeholders,
 * the region conditions and the frames condition.
 */
public class HooksIT {

	/**
	 * MythicMobs is listed first among the jars, yet start asserts that it enables last, so the
	 * order of this list is not the start order.
	 */
	private static final String[] OTHERS = {"worldedit", "worldguard", "placeholderapi", "vault", "libsdisguises",
			"decentholograms", "mmoitems", "plotsquared", "residence", "allincore"};

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aMoneyDropPaysTheKillerThroughVault() throws Exception {
		// The mob file goes into the top-level mobs folder, not into a pack.
		File mobs = new File(folder.getRoot(), "MythicMobs/mobs");
		mobs.mkdirs();
		// The drops are 25 money, 2 bones and 10 experience. The empty last entry ends the file
		// with a newline.
		Files.writeString(new File(mobs, "Rich.yml").toPath(), String.join("\n",
				"RichZombie:", "  Type: ZOMBIE", "  Health: 10", "  Drops:", "  - money 25 1", "  - BONE 2 1", "  - exp 10 1", ""));
		StubServer server = StubServer.create();
		List<Plugin> plugins = start(server);

		Main.run(server, "join Steve");
		Player steve = server.getPlayerExact("Steve");
		Main.run(server, "mm mobs spawn RichZombie 1 world,0,70,0");
		server.tick();
		// 20 damage is more than the zombie's 10 health, so it dies and Steve, as the killer, is
		// paid.
		Main.run(server, "damage ZOMBIE 20 Steve");
		server.tick();
		Economy economy = server.getServicesManager().getRegistration(Economy.class).getProvider();
		assertEquals(25.0, economy.getBalance(steve), 0.0);
		List<Entity> dropped = server.getWorld("world").getEntities().stream()
				.filter(e -> e instanceof Item || e instanceof ExperienceOrb).collect(Collectors.toList());
		// Money spawns no entity, so only the bone item and the experience orb are in the world.
		assertEquals(2, dropped.size());
		assertTrue(dropped.stream().anyMatch(e -> e instanceof Item item && item.getItemStack().getType().name().equals("BONE") && item.getItemStack().getAmount() == 2));
		assertTrue(dropped.stream().anyMatch(e -> e instanceof ExperienceOrb orb && orb.getExperience() == 10));

		// a command that throws (no argument) is reported, and the console carries on until stop
		assertTrue(Main.run(server, "mm u activeinfo"));
		assertFalse(Main.run(server, "stop"));
		server.shutdown();
		// The shutdown disables every plugin.
		assertTrue(plugins.stream().noneMatch(Plugin::isEnabled));
	}

	@Test
	public void placeholdersRegionsAndFramesAreAnsweredByTheOtherPlugins() throws Exception {
		StubServer server = StubServer.create();
		start(server);
		Main.run(server, "join Steve");
		Main.run(server, "op Steve");
		Player steve = server.getPlayerExact("Steve");
		// Steve's profile loads on another thread: tick until it is there, or he casts nothing
		for (int i = 0; i < 400 && MythicBukkit.inst().getPlayerManager().getProfile(steve) == null; i++) {
			server.tick();
			Thread.sleep(5);
		}

		// PlaceholderAPI: the mythic expansion answers its placeholders, another identifier stays as it is
		Main.run(server, "as Steve mm test mechanic variableSetLocation{var=global.x}");
		assertEquals("world,0.5,64.0,0.5 %nosuch_x%", PlaceholderAPI.setPlaceholders(steve, "%mythic_var_global_x% %nosuch_x%"));
		// a mythic placeholder that no node answers stays as it is too
		assertEquals("%mythic_nosuch_x%", PlaceholderAPI.setPlaceholders(steve, "%mythic_nosuch_x%"));

		// WorldGuard: Steve stands in arena, not in far
		RegionManager regions = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(steve.getWorld()));
		// Steve's place lies inside arena (-2..2) and outside far (10..20).
		regions.addRegion(new ProtectedCuboidRegion("arena", BlockVector3.at(-2, 60, -2), BlockVector3.at(2, 70, 2)));
		regions.addRegion(new ProtectedCuboidRegion("far", BlockVector3.at(10, 60, 10), BlockVector3.at(20, 70, 20)));
		// Each line closes the hologram's braces. Its hologram appears only where the condition
		// holds, so region{r=far,arena} passes on any one region listed.
		for (String line : new String[] {"in-arena} @self ?region{r=far,arena}", "in-far} @self ?region{r=far}",
				"not-in-arena} @self ?notinregion{r=arena}", "not-in-far} @self ?notinregion{r=far}"}) {
			Main.run(server, "as Steve mm test mechanic hologram{text=" + line);
		}
		assertEquals(List.of("in-arena", "not-in-far"), holograms(server));

		// AllinCore: Steve's action invulnerability frames, then after they end
		Main.run(server, "allin iframe Steve 20");
		Main.run(server, "as Steve mm test mechanic hologram{text=framed} @self ?allincoreiframe");
		assertTrue(holograms(server).contains("framed"));
		for (int i = 0; i < 20; i++) server.tick();
		Main.run(server, "as Steve mm test mechanic hologram{text=after} @self ?allincoreiframe");
		// Holograms stay in the world across calls, so from here on only contains is checked, not
		// the whole list.
		assertFalse(holograms(server).contains("after"));
		server.shutdown();
	}

	@Test
	public void anUndefinedVariableOfAPlayerReadsAsUndefined() throws Exception {
		StubServer server = StubServer.create();
		start(server);
		Main.run(server, "join Steve");
		assertEquals("[Undefined]", PlaceholderAPI.setPlaceholders(server.getPlayerExact("Steve"), "%mythic_var_Steve_nosuch%"));
		server.shutdown();
	}

	@Test
	public void aStatOfAnOfflinePlayerReadsAsInvalid() throws Exception {
		StubServer server = StubServer.create();
		start(server);
		// Alex never joined, so his stat cannot be read.
		assertEquals("[Invalid]", PlaceholderAPI.setPlaceholders(server.getOfflinePlayer("Alex"), "%mythic_stat_health%"));
		server.shutdown();
	}

	/** Starts the plugin jar with the other plugins' stand-ins, each of them hooked. */
	private List<Plugin> start(StubServer server) throws Exception {
		List<File> jars = new ArrayList<>();
		jars.add(new File(System.getProperty("plugin.jar", "target/plugin-1.0-SNAPSHOT.jar")));
		for (String other : OTHERS) {
			jars.add(new File("../stubs/" + other + "/target/" + other + "-1.0-SNAPSHOT.jar"));
		}
		List<Plugin> plugins = Main.start(server, jars, folder.getRoot());
		// MythicMobs after the plugins it hooks into, each of them hooked
		assertEquals("MythicMobs", plugins.get(plugins.size() - 1).getName());
		assertTrue(plugins.stream().allMatch(Plugin::isEnabled));
		// Vault's economy is looked up a second after the start
		for (int i = 0; i < 20; i++) {
			server.tick();
		}
		return plugins;
	}

	/** The names of the holograms in the world, sorted. */
	private static List<String> holograms(StubServer server) {
		// The holograms need these ticks to appear as armour stands.
		for (int i = 0; i < 3; i++) server.tick();
		return server.getWorld("world").getEntities().stream().filter(e -> e instanceof ArmorStand)
				.map(Entity::getCustomName).sorted().collect(Collectors.toList());
	}
}
