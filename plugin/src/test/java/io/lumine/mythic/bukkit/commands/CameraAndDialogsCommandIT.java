/*
 * Each test starts the plugin jar on a new StubServer with one camera path, intro, already written
 * to the data folder, then joins and ops Steve and waits for his profile; the server is shut down
 * after every test. The tests type commands as Steve and read what he was sent, which cinematic
 * events fired, and what the isInCinematic condition and the cinematic placeholder report during
 * and after a run.
 */
package io.lumine.mythic.bukkit.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicCinematicEndEvent;
import io.lumine.mythic.bukkit.events.MythicCinematicStartEvent;
import io.lumine.mythic.core.skills.conditions.all.IsInCinematicCondition;
import io.lumine.stub.server.Main;
import io.lumine.stub.server.StubPlayer;
import io.lumine.stub.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The camera and dialogs commands, typed on the started plugin jar in the server stand-in.
 */
public class CameraAndDialogsCommandIT {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private StubServer server;
	private Plugin plugin;
	private StubPlayer steve;

	@Before
	public void start() throws Exception {
		File paths = new File(folder.getRoot(), "MythicMobs/CameraPaths");
		paths.mkdirs();
		// Written before the plugin starts, so the registry loads intro with a duration of 20 and
		// a single point.
		Files.writeString(new File(paths, "intro.yml").toPath(), "intro:\n  duration: 20\n  points:\n  - world,0,80,0,0,0\n");
		server = StubServer.create();
		plugin = Main.load(server, new File(System.getProperty("plugin.jar", "target/plugin-1.0-SNAPSHOT.jar")), folder.getRoot());
		plugin.onLoad();
		server.getPluginManager().enablePlugin(plugin);
		Main.run(server, "join Steve");
		Main.run(server, "op Steve");
		// The cast reaches takeMessages, which the tests use to read what Steve was sent.
		steve = (StubPlayer) server.getPlayerExact("Steve");
		// Steve's profile loads on another thread: tick until it is there, or he casts nothing
		for (int i = 0; i < 400 && MythicBukkit.inst().getPlayerManager().getProfile(server.getPlayerExact("Steve")) == null; i++) {
			// At most 400 ticks with a 5 ms pause each; if the profile never appears, the loop
			// ends and the test fails later.
			server.tick();
			Thread.sleep(5);
		}
		// Ten more ticks let work started once the profile exists run before the test begins.
		for (int i = 0; i < 10; i++) server.tick();
	}

	@After
	public void stop() {
		// Every test starts its own server, so each one is shut down here.
		server.shutdown();
	}

	@Test
	public void cameraKeyframesAreAddedAndACinematicRunsFromStartToEnd() throws Exception {
		Main.run(server, "as Steve mm camera intro add");
		// The first add keeps the defaults; the second stores a hold of 10 and the easing, which
		// the file keeps in capitals.
		Main.run(server, "as Steve mm camera intro add hold=10 easing=smoothstep");
		String file = Files.readString(new File(folder.getRoot(), "MythicMobs/CameraPaths/intro.yml").toPath());
		assertTrue(file, file.contains(",10,SMOOTHSTEP"));
		// One point read from the file plus the two just added gives 3.
		assertEquals(3, MythicBukkit.inst().getCinematicManager().getRegistry().get("intro").get().getPoints().size());
		// Earlier messages are drained so the next check sees only the reply to the bare path
		// command, which lists the add usage.
		steve.takeMessages();
		Main.run(server, "as Steve mm camera intro");
		assertTrue(String.join("\n", steve.takeMessages()).contains("/mm camera <pathId> add"));

		// Start events and end reasons go in one list in the order they fire, so index 1 holds the
		// end reason.
		List<Object> events = new ArrayList<>();
		server.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void onStart(MythicCinematicStartEvent event) {
				events.add(event);
			}

			@EventHandler
			public void onEnd(MythicCinematicEndEvent event) {
				events.add(event.getReason());
			}
		}, plugin);
		Main.run(server, "as Steve mm test mechanic cinematicCamera{path=intro}");
		// The start event has fired before any tick is run.
		assertEquals(1, events.size());
		AbstractEntity entity = BukkitAdapter.adapt(steve);
		SkillCaster caster = MythicBukkit.inst().getSkillManager().getCaster(entity);
		// The condition is true at once, while the placeholder is read only after a tick.
		assertTrue(new IsInCinematicCondition("isInCinematic", null).check(entity));
		server.tick();
		assertEquals("true", PlaceholderString.of("<caster.cinematic.active>").get(caster));

		// 100 ticks run well past the path's duration of 20.
		for (int i = 0; i < 100; i++) server.tick();
		// The cinematic must end as FINISHED, not for some other reason.
		assertEquals(MythicCinematicEndEvent.Reason.FINISHED, events.get(1));
		assertFalse(new IsInCinematicCondition("isInCinematic", null).check(entity));
		assertEquals("false", PlaceholderString.of("<caster.cinematic.active>").get(caster));
	}

	@Test
	public void aCinematicGivesBackTheInvisibilityThePlayerHadAndNoMore() {
		// Invisibility for 600 ticks at amplifier 0, given before the cinematic starts.
		steve.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 600, 0));
		Main.run(server, "as Steve mm test mechanic cinematicCamera{path=intro}");
		for (int i = 0; i < 100; i++) server.tick();
		assertFalse(new IsInCinematicCondition("isInCinematic", null).check(BukkitAdapter.adapt(steve)));
		// the timed effect he had is back, not the cinematic's endless one (-1)
		int left = steve.getPotionEffect(PotionEffectType.INVISIBILITY).getDuration();
		// Any value from 1 to 600 passes, since ticks have gone by, but the endless -1 fails.
		assertTrue(String.valueOf(left), left > 0 && left <= 600);
	}

	@Test
	public void dialogsAreListedAndShowingOneWaitsForPremium() {
		Main.run(server, "as Steve mm dialogs list");
		assertTrue(String.join("\n", steve.takeMessages()).contains("ExampleDialog"));
		Main.run(server, "as Steve mm dialogs show ExampleDialog");
		// Showing a dialog only replies with a message about Premium.
		assertTrue(String.join("\n", steve.takeMessages()).contains("Premium"));
	}
}
