/*
 * Checks how a pack's mob types behave once the plugin runs. Setup writes mob, skill and spawner
 * files, starts a StubServer with the plugin jar and a LibsDisguises-compatible jar, then joins
 * and ops Steve. Tests spawn mobs with commands and hurt them with the server's damage command.
 * They click menu icons by firing InventoryClickEvent, and read results from entities, holograms,
 * boss bars, chat and saved YAML. The living, eggs and click helpers read the single world or
 * Steve's open inventory. Teardown shuts the server down and clears the menu helper's static
 * instance, so the next test's menus listen on its own server.
 */
package io.lumine.mythic.core.mobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.volatilecode.VolatileCodeDisabled;
import io.lumine.mythic.api.volatilecode.handlers.VolatileAIHandler;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicMobDeathEvent;
import io.lumine.mythic.bukkit.events.MythicMobDespawnEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.menu.MenuHelper;
import io.lumine.mythic.core.menus.mobs.MobBrowseMode;
import io.lumine.mythic.core.menus.mobs.MobMenuContext;
import io.lumine.stub.server.Main;
import io.lumine.stub.server.StubPlayer;
import io.lumine.stub.server.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import me.libraryaddict.disguise.DisguiseAPI;
import me.libraryaddict.disguise.disguisetypes.DisguiseType;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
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
 * A pack's own mobs, spawned, hurt, renamed and hatched from eggs on the started plugin jar in the server stand-in;
 * the options, faction and events of a mob type, and a spawner file saved.
 */
public class MobTypeIT {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private StubServer server;
	private StubPlayer steve;

	@Before
	public void start() throws Exception {
		File mobs = new File(folder.getRoot(), "MythicMobs/mobs");
		mobs.mkdirs();
		// Each type serves one test. BarKnight's DAMAGE_REDUCTION of 0.5 halves each hit, and its
		// two onDamaged lines count hits and rename it from the count. Bonker's setname line comes
		// before its variableAdd, so on the first hit hits is still 0. Ranked has 10 health and a
		// death message showing the damage dealt.
		Files.writeString(new File(mobs, "Knights.yml").toPath(), String.join("\n",
				"BarKnight:",
				"  Type: SKELETON",
				"  Display: '&cBar Knight'",
				"  Health: 40",
				"  Equipment: [DIAMOND_SWORD HAND, IRON_HELMET HEAD]",
				"  Variables: { hits: 0 }",
				"  Stats: { DAMAGE_REDUCTION: 0.5 }",
				"  Nameplate: { Enabled: true }",
				"  Options: { HealthBar: true }",
				"  Skills:",
				"  - variableAdd{var=caster.hits;amount=1} ~onDamaged",
				"  - setname{name=hits<caster.var.hits>} ~onDamaged",
				"EggBoss:",
				"  Type: ZOMBIE",
				"Ghoul:",
				"  Type: ZOMBIE",
				"  Display: Ghoul",
				"  Faction: undead",
				"  Disguise: skeleton",
				"  Options: { Invisible: true, FlyingSpeed: 0.8, PreventSunburn: true }",
				"  BossBar: { Enabled: true, Title: Ghoul, Range: 10 }",
				"  AIGoalSelectors: [0 clear]",
				"  AINavigator: FLYING",
				"  KillMessages: [<caster.name> ate <target.name>]",
				"  Skills: ['damage{a=100} @PlayersInRadius{r=10} ~onDamaged']",
				"Walker:",
				"  Type: SKELETON",
				"  Faction: undead",
				"  Skills: ['hologram{text=Walker fell at last;stay=900} @self ~onDeath']",
				"EndKnight:",
				"  Type: COW",
				"  Skills: ['aura{auraName=brief;d=400;i=5;ot=CancelIt;oe=EndIt} @self ~onSpawn']",
				"Bonker:",
				"  Type: SHEEP",
				"  Health: 40",
				"  Variables: { hits: 0 }",
				"  Skills:",
				"  - setname{name=bonked;cd=60} @self ?variableEquals{var=caster.hits;value=1} ~onDamaged",
				"  - variableAdd{var=caster.hits;amount=1} ~onDamaged",
				"Ranked:",
				"  Type: PIG",
				"  Health: 10",
				"  Drops: [STONE 1]",
				"  DropOptions: { PerPlayerDrops: true, ShowDeathChatMessage: true, DeathChatMessage: ['dealt <player.damage>'] }", ""));
		File skills = new File(folder.getRoot(), "MythicMobs/skills");
		skills.mkdirs();
		// CancelIt and EndIt are the tick and end skills of EndKnight's aura. The tick skill
		// cancels, and the end skill still has to rename the cow.
		Files.writeString(new File(skills, "Auras.yml").toPath(), String.join("\n",
				"CancelIt:",
				"  Skills: [cancelEvent]",
				"EndIt:",
				"  Skills: ['setname{name=ended}']", ""));
		File spawners = new File(folder.getRoot(), "MythicMobs/Spawners");
		spawners.mkdirs();
		// A single spawner with a yaw of 90. The types test deletes this file later and expects
		// the clock save to write the yaw back.
		Files.writeString(new File(spawners, "gate.yml").toPath(), "gate: { MobName: Walker, World: world, X: 10, Y: 64, Z: 10, Yaw: 90, UseTimer: false }\n");
		server = StubServer.create();
		// with LibsDisguises beside it, for the mobs' disguises
		Main.start(server, List.of(new File(System.getProperty("plugin.jar", "target/plugin-1.0-SNAPSHOT.jar")),
				new File("../stubs/libsdisguises/target/libsdisguises-1.0-SNAPSHOT.jar")), folder.getRoot());
		Main.run(server, "join Steve");
		Main.run(server, "op Steve");
		steve = (StubPlayer) server.getPlayerExact("Steve");
		// Steve's profile loads on another thread: tick until it is there, or he casts nothing
		for (int i = 0; i < 400 && MythicBukkit.inst().getPlayerManager().getProfile(server.getPlayerExact("Steve")) == null; i++) {
			server.tick();
			Thread.sleep(5);
		}
		// Ten further ticks run before each test.
		for (int i = 0; i < 10; i++) server.tick();
	}

	@After
	public void stop() throws Exception {
		server.shutdown();
		// the menus' helper listens on the server that opened the first menu: the next server gets its own
		Field menus = MenuHelper.class.getDeclaredField("_instance");
		menus.setAccessible(true);
		menus.set(null, null);
	}

	@Test
	public void aMobGetsItsEquipmentDisplayStatsVariablesAndHolograms() {
		Main.run(server, "mm mobs spawn BarKnight 1 world,0.5,64,3.5");
		server.tick();
		LivingEntity knight = living(EntityType.SKELETON).get(0);
		assertEquals(Material.DIAMOND_SWORD, knight.getEquipment().getItemInMainHand().getType());
		assertEquals(Material.IRON_HELMET, knight.getEquipment().getHelmet().getType());
		assertEquals("§cBar Knight", knight.getCustomName());
		// its nameplate and health bar ride on it
		assertEquals(2, MythicBukkit.inst().getHologramManager().getAttachedHolograms(knight.getEntityId()).size());

		// each hit takes half, adds 1 to hits and names the knight after it
		for (int hit = 0; hit < 2; hit++) {
			// Steve hits the skeleton for 10, and with the 0.5 reduction it loses 5, so two hits
			// take it from 40 to 30. Twenty ticks let the onDamaged lines finish before the next
			// hit.
			Main.run(server, "damage SKELETON 10 Steve");
			for (int i = 0; i < 20; i++) server.tick();
		}
		assertEquals(30.0, knight.getHealth(), 0.0);
		assertEquals("hits2", knight.getCustomName());

		// The mechanic is cast by Steve and renames the knight. The name is trimmed, and & becomes
		// the section sign as in Display.
		Main.run(server, "as Steve mm test setname &aRenamed");
		assertEquals("§aRenamed", knight.getCustomName().trim());
	}

	@Test
	public void eggsOfTheCommandAndOfTheMobEditorHatchTheirMob() {
		// Two EggBoss eggs; eggs() counts them as pig spawn eggs.
		Main.run(server, "as Steve mm eggs give Steve EggBoss 2");
		assertEquals(2, eggs());
		// One interact spends one egg. After 30 ticks one zombie has hatched and one egg remains.
		Main.run(server, "interact Steve");
		for (int i = 0; i < 30; i++) server.tick();
		assertEquals(1, living(EntityType.ZOMBIE).size());
		assertEquals(1, eggs());

		// behind the premium check: the mob browser lists the mob, and its editor's egg button gets one
		MobMenuContext context = new MobMenuContext();
		// ALL mode lists every type, so EggBoss has an icon. Clicking it opens the editor, whose
		// egg button hands back one egg, making 2.
		context.setMode(MobBrowseMode.ALL);
		MythicBukkit.inst().getMenuManager().getMobBrowseMenu().open(steve, context);
		click(item -> item.getItemMeta().getDisplayName().contains("EggBoss"));
		click(item -> item.getType() == Material.EGG);
		assertEquals(2, eggs());
	}

	@Test
	public void theMobEditorsTypeButtonSavesTheType() {
		MobMenuContext context = new MobMenuContext();
		context.setMode(MobBrowseMode.ALL);
		MythicBukkit.inst().getMenuManager().getMobBrowseMenu().open(steve, context);
		click(item -> item.getItemMeta().getDisplayName().contains("EggBoss"));
		// The type button shows as a pig spawn egg and waits for chat input. The chatted PIG must
		// land in EggBoss.Type in Knights.yml on disk.
		click(item -> item.getType() == Material.PIG_SPAWN_EGG);
		steve.chat("PIG");
		assertEquals("PIG", YamlConfiguration.loadConfiguration(new File(folder.getRoot(), "MythicMobs/mobs/Knights.yml")).getString("EggBoss.Type"));
	}

	@Test
	public void theTypesOptionsFactionsEventsAndSpawnersReachTheServer() throws Exception {
		// The recorder keeps every pathfinder line, target line and navigator type in call order,
		// so the Ghoul's AI settings can be checked.
		List<String> ai = new ArrayList<>();
		VolatileAIHandler recorder = new VolatileAIHandler() {
			public void addPathfinderGoals(LivingEntity entity, List<String> aiMods) { ai.addAll(aiMods); }
			public void addTargetGoals(LivingEntity entity, List<String> aiMods) { ai.addAll(aiMods); }
			public void setNavigationController(AbstractEntity entity, String type) { ai.add(type); }
		};
		Field handler = MythicBukkit.class.getDeclaredField("volatileCodeHandler");
		handler.setAccessible(true);
		// The handler is swapped by reflection before anything spawns, so the Ghoul's spawn
		// reaches the recorder.
		handler.set(MythicBukkit.inst(), new VolatileCodeDisabled() {
			public VolatileAIHandler getAIHandler() { return recorder; }
		});
		// Death and despawn events feed one list, so its order shows which came first.
		List<ActiveMob> died = new ArrayList<>();
		Events.subscribe(MythicMobDeathEvent.class).handler(e -> died.add(e.getMob()));
		Events.subscribe(MythicMobDespawnEvent.class).handler(e -> died.add(e.getMob()));

		Main.run(server, "mm mobs spawn Ghoul 1 world,0.5,64,3.5");
		Main.run(server, "mm mobs spawn Walker 1 world,3.5,64,0.5");
		// Twenty ticks let the spawn options apply and the sun set the walker burning.
		for (int i = 0; i < 20; i++) server.tick();
		Mob ghoul = (Mob) living(EntityType.ZOMBIE).get(0);
		Mob walker = (Mob) living(EntityType.SKELETON).get(0);
		// the options at spawn, the AI lines to the AI handler, the boss bar to Steve nearby
		assertEquals(DisguiseType.SKELETON, DisguiseAPI.getDisguise(ghoul).getType());
		assertTrue(ghoul.isInvisible());
		assertEquals(0.8, ghoul.getAttribute(Attribute.FLYING_SPEED).getBaseValue(), 0.0);
		// The recorder got the selector line first and the FLYING navigator second.
		assertEquals(List.of("0 clear", "FLYING"), ai);
		assertEquals(List.of("Ghoul"), names(steve.activeBossBars()));
		// the sun burns the walker, not the ghoul that prevents it
		assertTrue(walker.getFireTicks() > 0);
		assertTrue(ghoul.getFireTicks() <= 0);
		// one faction: the walker does not target the ghoul, Steve it does
		walker.setTarget(ghoul);
		// Both mobs are in faction undead, so the target is refused and stays null.
		assertNull(walker.getTarget());
		walker.setTarget(steve);
		assertEquals(steve, walker.getTarget());

		// the ghoul kills Steve with its kill message; out of its range he no longer sees its bar
		steve.takeMessages();
		// Steve hits the ghoul for 1. Its onDamaged line deals 100 to players within 10 blocks,
		// killing Steve with the kill message, with caster and target names filled in.
		Main.run(server, "damage ZOMBIE 1 Steve");
		assertTrue(steve.takeMessages().contains("Ghoul ate Steve"));
		// At (100,64,100) Steve is past the bar's Range of 10. The ticks let the bar be taken
		// away.
		steve.teleport(new Location(steve.getWorld(), 100, 64, 100));
		for (int i = 0; i < 20; i++) server.tick();
		assertEquals(List.of(), names(steve.activeBossBars()));

		// the walker's death and the ghoul's despawn are told to the other plugins
		ActiveMob ghoulMob = MythicBukkit.inst().getMobManager().getMythicMobInstance(ghoul);
		// The damage command names no attacker and kills the skeleton. The ghoul is despawned
		// after it, so the list reads Walker, Ghoul.
		Main.run(server, "damage SKELETON 100");
		ghoulMob.despawn();
		server.tick();
		assertEquals(List.of("Walker", "Ghoul"), died.stream().map(ActiveMob::getMobType).collect(Collectors.toList()));
		// the walker's own skill line keeps its spaced text
		assertTrue(server.getWorld("world").getEntities().stream().anyMatch(e -> e.getType() == EntityType.ARMOR_STAND && "Walker fell at last".equals(e.getCustomName())));

		// the spawner keeps its yaw when the saving clock writes it (mm save writes no spawners)
		File gate = new File(folder.getRoot(), "MythicMobs/Spawners/gate.yml");
		gate.delete();
		// The clock save writes the spawner anew. Its yaw comes out as 90.0, a double.
		MythicBukkit.inst().getConfiguration().doClockSave();
		assertTrue(Files.readString(gate.toPath()).contains("Yaw: 90.0"));
	}

	@Test
	public void anAuraThatItsTickSkillCancelsStillRunsItsEndSkill() {
		// The aura lasts 400 ticks, yet 20 suffice, because the tick skill's cancel ends it early
		// and the end skill must still run.
		Main.run(server, "mm mobs spawn EndKnight 1 world,3.5,64,0.5");
		for (int i = 0; i < 20; i++) server.tick();
		assertEquals("ended", living(EntityType.COW).get(0).getCustomName());
	}

	@Test
	public void aMechanicWhoseConditionFailsKeepsItsCooldownCharge() {
		// the first hit fails the condition, so the second, that passes it, is not on cooldown
		Main.run(server, "mm mobs spawn Bonker 1 world,3.5,64,0.5");
		server.tick();
		LivingEntity bonker = living(EntityType.SHEEP).get(0);
		for (int hit = 0; hit < 2; hit++) {
			Main.run(server, "damage SHEEP 1 Steve");
			for (int i = 0; i < 20; i++) server.tick();
		}
		assertEquals("bonked", bonker.getCustomName());
	}

	@Test
	public void theLeaderboardCountsAnOverkillHitAsTheHealthItTook() {
		Main.run(server, "mm mobs spawn Ranked 1 world,3.5,64,0.5");
		server.tick();
		steve.takeMessages();
		// A 100-point hit on the 10-health pig must be reported as 10.00, the health it actually
		// took.
		Main.run(server, "damage PIG 100 Steve");
		assertTrue(steve.takeMessages().contains("dealt 10.00"));
	}

	/**
	 * Plain text of each boss bar's name, in iteration order.
	 */
	private static List<String> names(Iterable<? extends BossBar> bars) {
		List<String> names = new ArrayList<>();
		bars.forEach(bar -> names.add(PlainTextComponentSerializer.plainText().serialize(bar.name())));
		return names;
	}

	private List<LivingEntity> living(EntityType type) {
		return server.getWorld("world").getLivingEntities().stream().filter(e -> e.getType() == type).collect(Collectors.toList());
	}

	/**
	 * Sums stack amounts, so one stack of two eggs counts as 2.
	 */
	private int eggs() {
		return Arrays.stream(steve.getInventory().getContents()).filter(Objects::nonNull)
				.filter(item -> item.getType() == Material.PIG_SPAWN_EGG).mapToInt(ItemStack::getAmount).sum();
	}

	/**
	 * Fires a left pickup on the first top-inventory slot whose item matches. With no match the
	 * index runs past the array.
	 */
	private void click(Predicate<ItemStack> icon) {
		ItemStack[] slots = steve.getOpenInventory().getTopInventory().getContents();
		int slot = 0;
		while (slots[slot] == null || !icon.test(slots[slot])) slot++;
		server.getPluginManager().callEvent(new InventoryClickEvent(steve.getOpenInventory(), InventoryType.SlotType.CONTAINER, slot, ClickType.LEFT, InventoryAction.PICKUP_ALL));
	}
}
