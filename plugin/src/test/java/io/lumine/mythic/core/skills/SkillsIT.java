/*
 * Exercises skill mechanics, targeters and conditions, run from a pack or cast with mm test
 * mechanic as Steve. Setup writes a skills file and a mobs file. It loads the plugin jar with
 * Main.load, then calls onLoad and enables it by hand. It joins and ops Steve, spawns a cow and a
 * sword-holding zombie, and waits for Steve's profile. Results are counted through holograms,
 * which finds armor stands whose name equals the text a line was given. Timed mechanics are driven
 * by a set number of server.tick calls, so counts depend on those tick numbers.
 */
package io.lumine.mythic.core.skills;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.lumine.stub.server.Main;
import io.lumine.stub.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Skill lines of a pack and of `mm test mechanic`, run by an op player with mobs nearby, on the started
 * plugin jar in the server stand-in. Each line shows a hologram named after what ran.
 */
public class SkillsIT {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private StubServer server;

	@Before
	public void start() throws Exception {
		File pack = new File(folder.getRoot(), "MythicMobs");
		new File(pack, "mobs").mkdirs();
		new File(pack, "skills").mkdirs();
		// Hit names its hologram after its target, so hit-Cow counts hits on the cow. Mark uses
		// @self, so its name shows whose skill ran. HitAt and AtTargetedLocation place theirs at
		// the targeted location.
		Files.writeString(new File(pack, "skills/Skills.yml").toPath(), String.join("\n",
				"Hello:",
				"  Skills:",
				"  - hologram{text=hello}",
				"Ended:",
				"  Skills:",
				"  - hologram{text=ended} @self",
				"Mark:",
				"  Skills:",
				"  - hologram{text=self-<target.name>} @self",
				"Hit:",
				"  Skills:",
				"  - hologram{text=hit-<target.name>}",
				"HitAt:",
				"  Skills:",
				"  - hologram{text=hit-at} @targetedLocation",
				"Burn:",
				"  Skills:",
				"  - ignite{ticks=200}",
				"TimedPolygon:",
				"  Skills:",
				"  - polygon{points=3;duration=2;oh=Hit} @EntitiesInRadius{r=30}",
				"TimedSlash:",
				"  Skills:",
				"  - slash{points=5;duration=3;w=0.5;h=0.5;oh=Hit} @self",
				"AtTargetedLocation:",
				"  Skills:",
				"  - hologram{text=at-targeted-location} @targetedLocation", ""));
		// SwordZombie's two trigger conditions are a test and its negation, so exactly one line
		// fires when Steve hits it. TParent summons two TKid chickens on spawn, which is where
		// kids=2 and the child and sibling counts come from.
		Files.writeString(new File(pack, "mobs/Mobs.yml").toPath(), String.join("\n",
				"SelfCow:",
				"  Type: COW",
				"  Skills:",
				"  - setname{name=Named} @self ~onDamaged",
				"  - hologram{text=caster-<caster.name>} ~onDamaged",
				"SwordZombie:",
				"  Type: ZOMBIE",
				"  Equipment: [DIAMOND_SWORD HAND]",
				"  Skills:",
				"  - hologram{text=trigger-holds} ~onDamaged ?~holding{m=DIAMOND_SWORD}",
				"  - hologram{text=trigger-empty} ~onDamaged ?~!holding{m=DIAMOND_SWORD}",
				"TParent:",
				"  Type: SKELETON",
				"  Skills:",
				"  - summon{type=TKid;a=2} @self ~onSpawn",
				"  - hologram{text=kids=<caster.children.size>} @self ~onDamaged",
				"  - hologram{text=child} @MIR{r=10} ~onDamaged ?ischild",
				"TKid:",
				"  Type: CHICKEN",
				"  Skills:",
				"  - hologram{text=sibling} @siblings ~onDamaged",
				"TTaunted:",
				"  Type: HUSK",
				"  Modules:",
				"    ThreatTable: true",
				"  Skills:",
				"  - hologram{text=R=<caster.target.name>} @self ~onDamaged",
				"THelmed:",
				"  Type: STRAY",
				"  Equipment: [DIAMOND_SWORD HAND, IRON_HELMET HEAD]", ""));
		server = StubServer.create();
		// Loading and enabling are separate steps here: onLoad runs before enablePlugin, as a
		// server would run them.
		Plugin plugin = Main.load(server, new File(System.getProperty("plugin.jar", "target/plugin-1.0-SNAPSHOT.jar")), folder.getRoot());
		plugin.onLoad();
		server.getPluginManager().enablePlugin(plugin);
		Main.run(server, "join Steve");
		Main.run(server, "op Steve");
		// The cow stands at (0.5,64,6.5) and the zombie at (3.5,64,6.5). Several tests check these
		// spots.
		Main.run(server, "mm mobs spawn SelfCow 1 world,0.5,64,6.5");
		Main.run(server, "mm mobs spawn SwordZombie 1 world,3.5,64,6.5");
		// Steve's profile loads on another thread: tick until it is there, or he casts nothing
		for (int i = 0; i < 400 && MythicBukkit.inst().getPlayerManager().getProfile(server.getPlayerExact("Steve")) == null; i++) {
			server.tick();
			Thread.sleep(5);
		}
		for (int i = 0; i < 10; i++) server.tick();
	}

	@After
	public void stop() {
		server.shutdown();
	}

	@Test
	public void aMobsSkillTargetsItselfWithSelfAndTriggerConditionsTestTheTrigger() {
		Main.run(server, "damage COW 1 Steve");
		Main.run(server, "damage ZOMBIE 1 Steve");
		server.tick();
		assertEquals("Named", server.getWorld("world").getLivingEntities().stream().filter(e -> e.getType() == EntityType.COW).findFirst().get().getCustomName());
		// The hologram reads caster-Named, so the setname line ran before the next line resolved
		// caster.name.
		assertEquals(1, holograms("caster-Named"));
		// handed the mobs, a skill's @self line still targets its caster
		Main.run(server, "as Steve mm test mechanic skill{s=Mark} @MobsInRadius{r=30}");
		assertEquals(1, holograms("self-Steve"));
		// Steve, who hit it, holds nothing; the zombie holds the sword
		assertEquals(0, holograms("trigger-holds"));
		assertEquals(1, holograms("trigger-empty"));
	}

	@Test
	public void linesMadeAfterLoadingFindTheirSkillsAndFieldsAtOnce() {
		// A skill named by a line cast after loading is found at once, and one hello hologram
		// appears without a tick.
		Main.run(server, "as Steve mm test mechanic skill{s=Hello}");
		assertEquals(1, holograms("hello"));
		// Without a duration, the polygon runs onPoint at its points right away, giving more than
		// one hello.
		Main.run(server, "as Steve mm test mechanic polygon{points=3;onPoint=Hello}");
		assertTrue(holograms("hello") > 1);
		// One diamond is taken for each of the two mobs, so Steve ends up with 2.
		Main.run(server, "as Steve mm test mechanic giveitemfromtarget{items=DIAMOND} @EntitiesInRadius{r=30}");
		Player steve = server.getPlayerExact("Steve");
		assertEquals(2, Arrays.stream(steve.getInventory().getContents()).filter(Objects::nonNull)
				.filter(item -> item.getType() == Material.DIAMOND).mapToInt(ItemStack::getAmount).sum());
		// Only the stone check passes near Steve, giving one stone hologram and no gold.
		Main.run(server, "as Steve mm test mechanic hologram{text=stone} ??blockTypeInRadius{t=STONE;r=3}");
		Main.run(server, "as Steve mm test mechanic hologram{text=gold} ??blockTypeInRadius{t=GOLD_BLOCK;r=3}");
		assertEquals(1, holograms("stone"));
		assertEquals(0, holograms("gold"));
	}

	@Test
	public void aTimedPolygonRunsItsPointsOnTheServerTicks() throws Exception {
		Main.run(server, "as Steve mm test mechanic polygon{points=3;duration=2;onPoint=Hello}");
		// nothing runs between ticks, off the main thread
		Thread.sleep(200);
		assertEquals(0, holograms("hello"));
		// A single tick runs the first points.
		server.tick();
		assertTrue(holograms("hello") > 0);
	}

	@Test
	public void twoTimedPolygonsCastAtOnceEachHitTheCow() {
		// Both casts of the same timed polygon keep their own state. Three ticks outlast the
		// duration of 2, and the cow shows one hit hologram per cast.
		Main.run(server, "as Steve mm test mechanic skill{s=TimedPolygon}");
		Main.run(server, "as Steve mm test mechanic skill{s=TimedPolygon}");
		for (int i = 0; i < 3; i++) server.tick();
		assertEquals(2, holograms("hit-Cow"));
	}

	@Test
	public void aPolygonsShortDIsItsDurationNotItsSpacing() {
		Main.run(server, "as Steve mm test mechanic polygon{points=3;d=2;onPoint=Hello}");
		for (int i = 0; i < 2; i++) server.tick();
		// the three edges of a triangle at the 0.1 spacing, run over two ticks
		assertEquals(51, holograms("hello"));
	}

	@Test
	public void aPolygonsPointSkillLeavesItsHitSkillAimedAtWhatItHit() {
		// onPoint runs Mark and oh runs HitAt over both mobs.
		Main.run(server, "as Steve mm test mechanic polygon{points=3;onPoint=Mark;oh=HitAt} @EntitiesInRadius{r=30}");
		// each hit is marked where the cow or the zombie stands, not at the point that hit it
		assertTrue(holograms("hit-at") > 0);
		assertTrue(server.getWorld("world").getEntities().stream().filter(e -> "hit-at".equals(e.getCustomName())).map(e -> e.getLocation())
				.allMatch(at -> at.getZ() == 6.5 && (at.getX() == 0.5 || at.getX() == 3.5)));
	}

	@Test
	public void aPolygonsHitSkillLeavesTheCasterAloneWhereItHitsNothing() {
		Main.run(server, "as Steve mm test mechanic polygon{points=3;oh=Burn} @EntitiesInRadius{r=30}");
		// Steve stands six blocks from the cow and the zombie, out of the polygons' reach
		assertTrue(server.getPlayerExact("Steve").getFireTicks() <= 0);
	}

	@Test
	public void aPolygonAimedAtItsTargetLeavesTheTargetWhereItIs() {
		// The bracketed skill is inline: a polygon raised 5 on y, then a hologram at the targeted
		// location.
		Main.run(server, "as Steve mm test mechanic skill{s=[ - polygon{points=3;mcd=false;dtt=true;ty=5} - hologram{text=aimed;stay=200} ]} @Location{c=0.5,64,-10.5}");
		// the next mechanic of the skill gets the same location, not the one five blocks above it that the polygon aimed at
		assertEquals(1, holograms("aimed"));
		assertTrue(server.getWorld("world").getEntities().stream().filter(e -> "aimed".equals(e.getCustomName())).allMatch(e -> e.getLocation().getY() == 64));
	}

	@Test
	public void aMissileRunsItsEndSkillAndATotemTicksAtItsInterval() {
		// A missile to each of the two mobs, each running Ended when it finishes.
		Main.run(server, "as Steve mm test mechanic missile{v=5;md=10;oe=Ended} @EntitiesInRadius{r=30}");
		// Twenty ticks of duration at an interval of 5 give 4 runs of Hello within the 25 ticks.
		Main.run(server, "as Steve mm test mechanic totem{md=20;i=5;ot=Hello}");
		for (int i = 0; i < 25; i++) server.tick();
		// one missile to each mob
		assertEquals(2, holograms("ended"));
		assertEquals(4, holograms("hello"));
	}

	@Test
	public void aProjectilesPowerScalesItsSpeedOnce() {
		Main.run(server, "as Steve mm test mechanic projectile{v=20;power=2;md=40;par=false;i=1;ot=[ - hologram{text=step;stay=200} ]} @Location{c=0.5,64,-40.5}");
		for (int i = 0; i < 5; i++) server.tick();
		Location[] steps = server.getWorld("world").getEntities().stream().filter(e -> "step".equals(e.getCustomName()))
				.map(e -> e.getLocation()).sorted((a, b) -> Double.compare(a.getZ(), b.getZ())).toArray(Location[]::new);
		// a block a tick at power 2 is two blocks a tick
		assertTrue(steps.length > 1);
		assertEquals(2, steps[0].distance(steps[1]), 1e-6);
	}

	@Test
	public void theBaseOptionsKeepToTheirNamesAndAnUnknownTargeterTargetsNothing() {
		// r=2 is not a repeat count, so there is one hologram. repeat=2 runs the line twice more,
		// for 3.
		Main.run(server, "as Steve mm test mechanic hologram{text=once;r=2}");
		Main.run(server, "as Steve mm test mechanic hologram{text=thrice;repeat=2}");
		// An unknown targeter name yields no targets, so no hologram appears.
		Main.run(server, "as Steve mm test mechanic hologram{text=typo} @EntitiesInRadiusTypo{r=10}");
		// an aura's t is not its duration: it ticks every 5 of its 20 ticks
		Main.run(server, "as Steve mm test mechanic aura{auraName=A;ot=Hello;i=5;d=20;t=3}");
		for (int i = 0; i < 30; i++) server.tick();
		assertEquals(1, holograms("once"));
		assertEquals(3, holograms("thrice"));
		assertEquals(0, holograms("typo"));
		// Over 20 ticks at an interval of 5, the aura's Hello runs 4 times.
		assertEquals(4, holograms("hello"));
	}

	@Test
	public void anOnDamagedAuraWithoutDamageModifiersRunsWithoutAnError() {
		List<String> warnings = new ArrayList<>();
		// Records every log message so the test can check for DamageModifier warnings. The handler
		// is removed right after the hit.
		Handler recorder = new Handler() {
			public void publish(LogRecord record) { warnings.add(record.getMessage()); }
			public void flush() {}
			public void close() {}
		};
		MythicLogger.getLogger().addHandler(recorder);
		// The aura sits on the cow for 400 ticks. Steve's one hit runs its onDamaged component's
		// Hello once.
		Main.run(server, "as Steve mm test mechanic aura{auraName=od;d=400;components=ondamaged{oh=Hello}} @EntitiesInRadius{r=30;types=COW}");
		Main.run(server, "damage COW 1 Steve");
		MythicLogger.getLogger().removeHandler(recorder);
		assertEquals(1, holograms("hello"));
		assertTrue(warnings.toString(), warnings.stream().noneMatch(message -> message.contains("DamageModifier")));
	}

	@Test
	public void summonedChildrenLocationsOfEntityTargetsAuraGroupsForwardedPlaceholdersStanceAndLineOfSight() {
		// Parsing the line through the skill manager yields SetPathfindingMalusMechanic, so the
		// line's name maps to that class.
		assertEquals("SetPathfindingMalusMechanic", MythicBukkit.inst().getSkillManager().getMechanic("setpathfindingmalus{malus=WATER;value=1}").getClass().getSimpleName());
		Main.run(server, "mm mobs spawn TParent 1 world,-4.5,64,6.5");
		Main.run(server, "mm mobs spawn TTaunted 1 world,6.5,64,6.5");
		Main.run(server, "damage SKELETON 1 Steve");
		Main.run(server, "damage CHICKEN 1 Steve");
		Main.run(server, "damage HUSK 1 Steve");
		assertEquals(1, holograms("kids=2"));
		assertEquals(2, holograms("child"));
		// each kid targets the other
		assertEquals(2, holograms("sibling"));
		// the husk's threat table made Steve, who hit it, its target
		assertEquals(1, holograms("R=Steve"));
		// The aura's group gboth is what ?hasAuraType matches, so one group hologram appears on
		// Steve.
		Main.run(server, "as Steve mm test mechanic aura{auraName=nm;auragroup=gboth;d=400} @self");
		Main.run(server, "as Steve mm test mechanic hologram{text=group} @self ?hasAuraType{t=gboth}");
		assertEquals(1, holograms("group"));
		// six mobs (cow, zombie, skeleton, two chickens, husk), new and in plain view of Steve on the ground
		Main.run(server, "as Steve mm test mechanic skill{s=AtTargetedLocation} @MIR{r=30}");
		Main.run(server, "as Steve mm test mechanic hologram{text=stance} @MIR{r=30} ?stance");
		Main.run(server, "as Steve mm test mechanic hologram{text=los} @MIR{r=30} ?lineOfSightFromOrigin");
		// the skeleton and its kids stand in one place
		assertEquals(4, holograms("at-targeted-location"));
		assertEquals(6, holograms("stance"));
		assertEquals(6, holograms("los"));
	}

	@Test
	public void aTimedAttributeCastTwiceOnATargetComesBackAndEquipCopyCopiesTheSlotsGiven() {
		// the target's attribute, named as the caster's would be, is set by both casts and back to its base after the last
		Main.run(server, "as Steve mm test mechanic attribute{attr=armor;a=5;dur=20} @self");
		Main.run(server, "as Steve mm test mechanic attribute{attr=armor;a=5;dur=20} @self");
		Player steve = server.getPlayerExact("Steve");
		assertEquals(5, steve.getAttribute(Attribute.ARMOR).getBaseValue(), 1e-9);
		// Twenty-five ticks outlast dur=20, after which the armor base returns to 0.
		for (int i = 0; i < 25; i++) server.tick();
		assertEquals(0, steve.getAttribute(Attribute.ARMOR).getBaseValue(), 1e-9);
		// only the helmet of the stray's sword and helmet is copied
		Main.run(server, "mm mobs spawn THelmed 1 world,-2.5,64,-2.5");
		// t=STRAY limits the targets to THelmed, and slots=HEAD copies only its helmet.
		Main.run(server, "as Steve mm test mechanic equipCopy{slots=HEAD} @EntitiesInRadius{r=30;t=STRAY}");
		assertEquals(Material.IRON_HELMET, steve.getEquipment().getHelmet().getType());
		assertEquals(Material.AIR, steve.getEquipment().getItemInMainHand().getType());
	}

	@Test
	public void aTradeWithNoSpecialPriceCostsWhatItsIngredientsSay() {
		// A villager with no trades. One tick after addtrade it has exactly one recipe, whose
		// special price is 0.
		Villager villager = (Villager) server.getWorld("world").spawnEntity(new Location(server.getWorld("world"), -2.5, 64, 2.5), EntityType.VILLAGER);
		Main.run(server, "as Steve mm test mechanic addtrade{i=EMERALD;r=DIAMOND} @EntitiesInRadius{r=30;t=VILLAGER}");
		server.tick();
		assertEquals(1, villager.getRecipes().size());
		assertEquals(0, villager.getRecipes().get(0).getSpecialPrice());
	}

	@Test
	public void aOnePointSlashRunsItsPointSkillAtAFiniteLocation() {
		// With one point the slash runs Hello once. The hologram's x and z must be finite numbers.
		Main.run(server, "as Steve mm test mechanic slash{points=1;onPoint=Hello}");
		assertEquals(1, holograms("hello"));
		assertTrue(server.getWorld("world").getEntities().stream().filter(e -> "hello".equals(e.getCustomName()))
				.allMatch(e -> Double.isFinite(e.getLocation().getX()) && Double.isFinite(e.getLocation().getZ())));
	}

	@Test
	public void teleportInStepsTheSameWayForwardWhicheverSideItGoes() {
		Player steve = server.getPlayerExact("Steve");
		double x = steve.getLocation().getX(), z = steve.getLocation().getZ();
		// Each cast moves Steve 2 along z and 1 sideways on x, in opposite directions. x ends
		// where it began and z gains 4.
		Main.run(server, "as Steve mm test mechanic teleportin{d=2,0,1} @self");
		Main.run(server, "as Steve mm test mechanic teleportin{d=2,0,-1} @self");
		// two steps of 2 forward, one to each side
		assertEquals(x, steve.getLocation().getX(), 1e-9);
		assertEquals(z + 4, steve.getLocation().getZ(), 1e-9);
	}

	@Test
	public void aTimedSlashCastAgainWhileItRunsHitsTheCowOnce() throws Exception {
		Player steve = server.getPlayerExact("Steve");
		// The first slash starts beside the cow, and the second is cast from (20.5,64,20.5).
		steve.teleport(new Location(server.getWorld("world"), 0.5, 64, 6.5));
		Main.run(server, "as Steve mm test mechanic skill{s=TimedSlash}");
		server.tick();
		Thread.sleep(100);
		// cast again away from the cow while the first slash still runs
		steve.teleport(new Location(server.getWorld("world"), 20.5, 64, 20.5));
		Main.run(server, "as Steve mm test mechanic skill{s=TimedSlash}");
		for (int i = 0; i < 3; i++) server.tick();
		Thread.sleep(100);
		// Only the first slash reaches the cow, and only once, even though the second cast came
		// while it ran.
		assertEquals(1, holograms("hit-Cow"));
	}

	@Test
	public void nearestPlayerLeavesOutAPlayerBeyondItsRadius() {
		Main.run(server, "join Alex");
		// Alex stands beyond the 5-block radius, so the targeter returns nobody and no hologram
		// appears.
		server.getPlayerExact("Alex").teleport(new Location(server.getWorld("world"), 0.5, 64, 20.5));
		Main.run(server, "as Steve mm test mechanic hologram{text=nearest} @NearestPlayer{r=5}");
		assertEquals(0, holograms("nearest"));
	}

	private long holograms(String text) {
		// Counts armor stands in the world whose custom name equals the text exactly.
		return server.getWorld("world").getEntities().stream()
				.filter(e -> e.getType() == EntityType.ARMOR_STAND && text.equals(e.getCustomName())).count();
	}
}
