package io.lumine.mythic.core.mobs;

import static org.junit.Assert.assertEquals;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.menus.mobs.MobBrowseMode;
import io.lumine.mythic.core.menus.mobs.MobMenuContext;
import io.lumine.stub.server.Main;
import io.lumine.stub.server.StubPlayer;
import io.lumine.stub.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A pack's own mobs, spawned, hurt, renamed and hatched from eggs on the started plugin jar in the server stand-in.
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
				"  Type: ZOMBIE", ""));
		server = StubServer.create();
		Plugin plugin = Main.load(server, new File(System.getProperty("plugin.jar", "target/plugin-1.0-SNAPSHOT.jar")), folder.getRoot());
		plugin.onLoad();
		server.getPluginManager().enablePlugin(plugin);
		Main.run(server, "join Steve");
		Main.run(server, "op Steve");
		steve = (StubPlayer) server.getPlayerExact("Steve");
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
			Main.run(server, "damage SKELETON 10 Steve");
			for (int i = 0; i < 20; i++) server.tick();
		}
		assertEquals(30.0, knight.getHealth(), 0.0);
		assertEquals("hits2", knight.getCustomName());

		Main.run(server, "as Steve mm test setname &aRenamed");
		assertEquals("§aRenamed", knight.getCustomName().trim());
	}

	@Test
	public void eggsOfTheCommandAndOfTheMobEditorHatchTheirMob() {
		Main.run(server, "as Steve mm eggs give Steve EggBoss 2");
		assertEquals(2, eggs());
		Main.run(server, "interact Steve");
		for (int i = 0; i < 30; i++) server.tick();
		assertEquals(1, living(EntityType.ZOMBIE).size());
		assertEquals(1, eggs());

		// behind the premium check: the mob browser lists the mob, and its editor's egg button gets one
		MobMenuContext context = new MobMenuContext();
		context.setMode(MobBrowseMode.ALL);
		MythicBukkit.inst().getMenuManager().getMobBrowseMenu().open(steve, context);
		click(item -> item.getItemMeta().getDisplayName().contains("EggBoss"));
		click(item -> item.getType() == Material.EGG);
		assertEquals(2, eggs());
	}

	private List<LivingEntity> living(EntityType type) {
		return server.getWorld("world").getLivingEntities().stream().filter(e -> e.getType() == type).collect(Collectors.toList());
	}

	private int eggs() {
		return Arrays.stream(steve.getInventory().getContents()).filter(Objects::nonNull)
				.filter(item -> item.getType() == Material.PIG_SPAWN_EGG).mapToInt(ItemStack::getAmount).sum();
	}

	private void click(Predicate<ItemStack> icon) {
		ItemStack[] slots = steve.getOpenInventory().getTopInventory().getContents();
		int slot = 0;
		while (slots[slot] == null || !icon.test(slots[slot])) slot++;
		server.getPluginManager().callEvent(new InventoryClickEvent(steve.getOpenInventory(), InventoryType.SlotType.CONTAINER, slot, ClickType.LEFT, InventoryAction.PICKUP_ALL));
	}
}
