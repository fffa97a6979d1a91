package io.lumine.mythic.core.skills.placeholders;

import static org.junit.Assert.assertEquals;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.config.MythicLineConfigImpl;
import io.lumine.stub.server.Main;
import io.lumine.stub.server.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Skill lines and placeholders as an op player tries them with {@code mm test mechanic}, on the started plugin jar in
 * the server stand-in; each placeholder is read from the hologram it writes.
 */
public class PlaceholdersIT {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private StubServer server;

	@Before
	public void start() throws Exception {
		server = StubServer.create();
		Plugin plugin = Main.load(server, new File(System.getProperty("plugin.jar", "target/plugin-1.0-SNAPSHOT.jar")), folder.getRoot());
		plugin.onLoad();
		server.getPluginManager().enablePlugin(plugin);
		Main.run(server, "join Steve");
		Main.run(server, "op Steve");
		// Steve's profile loads on another thread: tick until it is there, or he casts nothing
		for (int i = 0; i < 400 && MythicBukkit.inst().getPlayerManager().getProfile(server.getPlayerExact("Steve")) == null; i++) {
			server.tick();
			Thread.sleep(5);
		}
		for (int i = 0; i < 25; i++) server.tick();
	}

	@After
	public void stop() {
		server.shutdown();
	}

	/** The lines of the holograms that Steve's test line makes. */
	private List<String> holograms(String line) {
		List<Entity> before = new ArrayList<>(server.getWorlds().get(0).getEntities());
		Main.run(server, "as Steve mm test mechanic " + line);
		for (int i = 0; i < 3; i++) server.tick();
		List<String> names = new ArrayList<>();
		for (Entity entity : server.getWorlds().get(0).getEntities()) {
			if (entity instanceof ArmorStand && !before.contains(entity)) names.add(entity.getCustomName());
		}
		return names;
	}

	private String placeholder(String placeholder) {
		return holograms("hologram{text=" + placeholder + "}").get(0);
	}

	@Test
	public void itemMatchersWithoutAConditionKeyAndTargetersOverNoLocations() {
		// getItemMatcher passes a null extra key: the line config skips it, so the mechanics are built, not left unknown
		assertEquals("StealItemMechanic", MythicBukkit.inst().getSkillManager().getMechanic("stealitem{a=1}").getClass().getSimpleName());
		assertEquals("TakeItemMechanic", MythicBukkit.inst().getSkillManager().getMechanic("takeitem{a=1}").getClass().getSimpleName());
		// no location target was set: the targeters find none instead of throwing
		assertEquals(List.of(), holograms("hologram{text=X} @LivingNearTargetLocation"));
		assertEquals(List.of(), holograms("hologram{text=X} @relativeLocationInLoadedChunks"));
	}

	@Test
	public void placeholdersResolve() {
		// an exact name beats a wildcard of the same length
		assertEquals("1.0", placeholder("<skill.power>"));
		// without braces the placeholder still gets a config
		assertEquals("AIR", placeholder("<caster.raytrace>"));
		assertEquals("NaN", placeholder("<caster.fovoffset>")); // the caster's offset from itself: no angle
		// a name with arguments after it finds its placeholder, as the trigger's lookup of target.var.home does
		assertEquals("target.var", MythicBukkit.inst().getPlaceholderManager().getPlaceholder("target.var.home").getKey());
		// meta keywords and serializers are registered with the placeholders, and the entity-scoped name wins
		assertEquals("steve", placeholder("<caster.name.lowercase>"));
		Main.run(server, "mm mobs spawn SkeletalKnight 1 world,0,70,0");
		assertEquals(List.of("0"), holograms("hologram{text=<target.children.size>} @MobsInRadius{r=200}"));
		// an empty hand serializes as air
		assertEquals("AIR", placeholder("<target.item.itemstack>"));
	}

	@Test
	public void aCachedChainKeepsAResultForEachValueOfItsArguments() {
		Main.run(server, "mm mobs spawn SkeletalKnight 1 world,0,70,0");
		assertEquals("SteveSteve", placeholder("<caster.name.cache.append.<target.name>>"));
		assertEquals(List.of("Steve§6Skeletal Knight"), holograms("hologram{text=<caster.name.cache.append.<target.name>>} @MobsInRadius{r=200}"));
	}

	@Test
	public void aBarAboveItsMaximumKeepsItsLength() {
		assertEquals("<green>||||||||||<gray>", placeholder("<bar{v=150;max=100;l=10}>"));
	}

	@Test
	public void quotedValuesKeepTheirQuotes() {
		// callers strip the quotes themselves (drop lore entries each cut their own), so the line config keeps them
		assertEquals("\"a b\",\"c\"", new MythicLineConfigImpl("d{lore=\"a b\",\"c\"}").getString("lore"));
		// the example pack's spawn message is written without them
		Main.run(server, "mm mobs spawn SkeletalKnight 1 world,0,70,0");
		for (int i = 0; i < 3; i++) server.tick();
		List<String> names = new ArrayList<>();
		for (Entity entity : server.getWorlds().get(0).getEntities()) {
			if (entity instanceof ArmorStand) names.add(entity.getCustomName());
		}
		assertEquals(List.of("§6The Skeletal Knight has risen!"), names);
	}
}
