package io.lumine.mythic.core.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.stub.server.Main;
import io.lumine.stub.server.StubServer;
import io.papermc.paper.datacomponent.DataComponentTypes;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An item's components, the damage options, the cast bar and lines after a caster's death, on the
 * started plugin jar in the server stand-in.
 */
public class ItemsSkillsIT {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private StubServer server;

	@Test
	public void componentsDamageOptionsCastBarAndLinesAfterDeath() throws Exception {
		File pack = new File(folder.getRoot(), "MythicMobs");
		for (String dir : new String[] {"items", "mobs", "skills"}) new File(pack, dir).mkdirs();
		// Each component set here is asserted on the given stack: gold coast trim, nutrition 4 and
		// glider.
		Files.writeString(new File(pack, "items/Gear.yml").toPath(), String.join("\n", "TrimmedPlate:", "  Id: DIAMOND_CHESTPLATE",
				"  Trim:", "    Material: GOLD", "    Pattern: COAST", "  Food:", "    Nutrition: 4", "  Glider: true", ""));
		// ShieldBreaker's second line sets is=true, so only its 3 damage gets past a raised
		// shield.
		Files.writeString(new File(pack, "mobs/Mobs.yml").toPath(), String.join("\n", "ArmoredZombie:", "  Type: ZOMBIE", "  Armor: 10",
				"Caster:", "  Type: SKELETON", "  Skills:", "  - cast{ct=20;castingtext=Casting} ~onSpawn",
				"DoomedCow:", "  Type: COW", "  Skills:", "  - skill{s=Later} ~onSpawn",
				"ShieldBreaker:", "  Type: HUSK", "  Skills:", "  - damage{a=2} @PIR{r=30} ~onDamaged", "  - damage{a=3;is=true} @PIR{r=30} ~onDamaged", ""));
		// The chicken has no ead, so it must not appear after the cow dies within the 40-tick
		// delay; the pig has ead=true.
		Files.writeString(new File(pack, "skills/Skills.yml").toPath(), String.join("\n", "Later:", "  Skills:", "  - delay 40",
				"  - summon{type=CHICKEN}", "  - summon{type=PIG;ead=true}", ""));
		server = StubServer.create();
		// Only the plugin jar, loaded by hand: onLoad runs before enabling.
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
		for (int i = 0; i < 10; i++) server.tick();

		// the item's components show up on the stack it gives
		Main.run(server, "as Steve mm items get TrimmedPlate");
		// Slot 0 of Steve's inventory, where the given plate is expected.
		ItemStack plate = server.getPlayerExact("Steve").getInventory().getItem(0);
		// Trim material and pattern print as namespaced keys.
		assertEquals("minecraft:gold minecraft:coast", ((ArmorMeta) plate.getItemMeta()).getTrim().getMaterial() + " "
				+ ((ArmorMeta) plate.getItemMeta()).getTrim().getPattern());
		assertEquals(4, plate.getData(DataComponentTypes.FOOD).nutrition());
		assertTrue(plate.hasData(DataComponentTypes.GLIDER));

		// ignoring armor, the zombie's 10 armor takes nothing off; prevented knockback keeps its velocity, prevented immunity leaves no immunity
		Main.run(server, "mm mobs spawn ArmoredZombie 1 world,3,64,3");
		LivingEntity zombie = (LivingEntity) entity(EntityType.ZOMBIE);
		Main.run(server, "as Steve mm test mechanic damage{a=4;ia=true} @MIR{r=30}");
		// 20 - 4 = 16: with ia=true the zombie's 10 armor reduces nothing.
		assertEquals(16, zombie.getHealth(), 1e-9);
		zombie.setVelocity(new Vector(1, 0, 0));
		Main.run(server, "as Steve mm test mechanic damage{a=1;pk=true;pi=true} @MIR{r=30}");
		assertEquals(new Vector(1, 0, 0), zombie.getVelocity());
		assertEquals(0, zombie.getNoDamageTicks());
		// Steve's raised shield takes the husk's hit, not the one that ignores shields, which lowers it
		Main.run(server, "mm mobs spawn ShieldBreaker 1 world,6,64,6");
		Main.run(server, "block Steve");
		Main.run(server, "damage HUSK 1");
		// 20 - 3 = 17: the shield stops the 2 and the 3 that ignores shields goes through.
		assertEquals(17, server.getPlayerExact("Steve").getHealth(), 1e-9);
		assertFalse(server.getPlayerExact("Steve").isBlocking());

		// the cast bar rides on the caster while it casts, and is gone after
		Main.run(server, "mm mobs spawn Caster 1 world,-3,64,3");
		// Holograms are looked up by entity id, so the id is kept.
		int caster = entity(EntityType.SKELETON).getEntityId();
		assertNotNull(MythicBukkit.inst().getHologramManager().getAttachedHolograms(caster));
		// 25 ticks outlast the 20-tick cast time.
		for (int i = 0; i < 25; i++) server.tick();
		assertNull(MythicBukkit.inst().getHologramManager().getAttachedHolograms(caster));

		// the cow dies before its delayed lines: only the one that executes after death runs
		Main.run(server, "mm mobs spawn DoomedCow 1 world,0,64,-3");
		Main.run(server, "damage COW 20 Steve");
		// 45 ticks pass the 40-tick delay.
		for (int i = 0; i < 45; i++) server.tick();
		assertEquals(0, server.getWorld("world").getEntities().stream().filter(e -> e.getType() == EntityType.CHICKEN).count());
		assertEquals(1, server.getWorld("world").getEntities().stream().filter(e -> e.getType() == EntityType.PIG).count());

		// Steve moves while he casts: the interrupt skill runs, the cast skill does not
		Main.run(server, "as Steve mm test mechanic cast{ct=20;com=true;oc=[ - hologram{text=cast-<caster.name>} @self ];oi=[ - hologram{text=broken-<caster.name>} @self ]}");
		server.tick();
		// After one tick the 20-tick cast is still running when Steve moves 2 blocks.
		server.getPlayerExact("Steve").teleport(server.getPlayerExact("Steve").getLocation().add(0, 0, 2));
		for (int i = 0; i < 25; i++) server.tick();
		// Only the interrupt hologram may exist; the cast bar is gone by now.
		assertEquals(List.of("broken-Steve"), server.getWorld("world").getEntities().stream().filter(e -> e.getType() == EntityType.ARMOR_STAND).map(Entity::getName).toList());

		// a player, no mob, cquips an item
		Main.run(server, "as Steve mm test mechanic cquip{item=TrimmedPlate;slot=3}");
		assertEquals(Material.DIAMOND_CHESTPLATE, server.getPlayerExact("Steve").getEquipment().getChestplate().getType());
		server.shutdown();
	}

	private Entity entity(EntityType type) {
		// get() throws if no entity of that type is in the world.
		return server.getWorld("world").getEntities().stream().filter(e -> e.getType() == type).findFirst().get();
	}
}
