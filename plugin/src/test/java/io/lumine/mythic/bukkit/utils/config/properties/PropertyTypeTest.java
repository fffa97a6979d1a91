/*
 * Each test inits an anonymous LuminePlugin on a new StubServer with the temporary folder as its
 * data folder, and writes a mobs.yml holding a Zombie section. Properties are built from the
 * plugin, the file name without extension and a node name, then read or written for a holder key,
 * so IntProp "Health" on "Zombie" reads Zombie.Health.
 */
package io.lumine.mythic.bukkit.utils.config.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.lumine.mythic.bukkit.utils.config.properties.types.BlockOrientListProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.IntProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringProp;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.serialize.BlockLocus;
import io.lumine.mythic.bukkit.utils.serialize.BlockOrient;
import io.lumine.mythic.bukkit.utils.serialize.Direction;
import io.lumine.stub.server.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertyTypeTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private LuminePlugin plugin;
	private File mobs;

	@Before
	public void setUp() throws Exception {
		plugin = new LuminePlugin() {};
		// The last argument of init is null here.
		plugin.init(StubServer.create(), new PluginDescriptionFile("Test", "1.0", "Test"), folder.getRoot(), null);
		mobs = new File(folder.getRoot(), "mobs.yml");
		// Zombie holds Health 40 and Display Boss; Armor is left out for the default tests.
		Files.write(mobs.toPath(), "Zombie:\n  Health: 40\n  Display: Boss\n".getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void readsANodeOfAHolderInAPropertyFile() {
		assertEquals(40, (int) new IntProp(plugin, "mobs", "Health").get("Zombie"));
		assertEquals("Boss", new StringProp(plugin, "mobs", "Display").get("Zombie"));
		// an absent node reads as the property's default
		assertEquals(7, (int) new IntProp(plugin, "mobs", "Armor", 7).get("Zombie"));
	}

	@Test
	public void getsetWritesTheDefaultIntoTheFile() {
		// getset returns the default 7 and writes it under Zombie.Armor in the file.
		assertEquals(7, (int) new IntProp(plugin, "mobs", "Armor", 7).getset("Zombie"));
		YamlConfiguration saved = YamlConfiguration.loadConfiguration(mobs);
		assertEquals(7, saved.getInt("Zombie.Armor"));
		// Health is still set, so writing the default kept the rest of the holder.
		assertTrue(saved.isSet("Zombie.Health"));
	}

	@Test
	public void aListSetUnderAHolderIsReadBackFromIt() {
		BlockOrientListProp blocks = new BlockOrientListProp(plugin, "mobs", "Blocks");
		// set writes the list under Zombie, and get reads it back from there; the z coordinate 3
		// shows the locus survived the write.
		blocks.set("Zombie", List.of(BlockOrient.of(BlockLocus.of(1, 2, 3), Direction.of(90, 0))));
		List<BlockOrient> read = blocks.get("Zombie");
		assertEquals(1, read.size());
		assertEquals(3, read.get(0).getLocus().getZ());
	}
}
