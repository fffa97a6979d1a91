package io.lumine.mythic.core.drops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gmail.nossr50.api.ExperienceAPI;
import com.herocraftonline.heroes.Heroes;
import com.sucy.skill.SkillAPI;

import io.lumine.mythic.core.config.ConfigExecutor;
import io.lumine.stub.server.Main;
import io.lumine.stub.server.StubPlayer;
import io.lumine.stub.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drops through other plugins, from a mob Steve kills, with the stand-ins of MythicDrops, PhatLoots, Heroes, mcMMO,
 * SkillAPI and Vault started beside the plugin jar: the loot lands or reaches him, and each reward message follows
 * its setting.
 */
public class PluginDropsIT {

	/**
	 * These go before the plugin jar (added after the loop), so they are enabled first.
	 */
	private static final String[] OTHERS = {"vault", "mythicdrops", "phatloots", "heroes", "mcmmo", "skillapi"};

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void dropsThroughOtherPluginsAndTheirRewardMessages() throws Exception {
		File mobs = new File(folder.getRoot(), "MythicMobs/mobs");
		mobs.mkdirs();
		// The numbers here are the ones asserted below: 40 swords xp, 30 Heroes xp, 20 SkillAPI
		// xp.
		Files.writeString(new File(mobs, "Loot.yml").toPath(), String.join("\n", "LootZombie:", "  Type: ZOMBIE", "  Drops:",
				"  - md:legendary 1", "  - pl:treasure 1", "  - mcmmo-exp:SWORDS 40", "  - heroes-exp 30", "  - skillapi-exp 20", ""));
		// the stand-ins first: MythicMobs hooks the plugins enabled before it
		List<File> jars = new ArrayList<>();
		for (String other : OTHERS) {
			jars.add(new File("../stubs/" + other + "/target/" + other + "-1.0-SNAPSHOT.jar"));
		}
		jars.add(new File(System.getProperty("plugin.jar", "target/plugin-1.0-SNAPSHOT.jar")));
		StubServer server = StubServer.create();
		Main.start(server, jars, folder.getRoot());
		for (int i = 0; i < 20; i++) server.tick();
		Main.run(server, "join Steve");
		StubPlayer steve = (StubPlayer) server.getPlayerExact("Steve");
		// The tier makes a DIAMOND_SWORD named Excalibur, the item expected on the ground.
		Main.run(server, "md tier legendary DIAMOND_SWORD Excalibur");
		// The table gives the 3 gold, the 15 xp orb and the 5 money asserted below.
		Main.run(server, "pl create treasure GOLD_INGOT:3 15 5");
		// Drops the setup commands' messages, so only reward messages are read later.
		steve.takeMessages();
		// the Compatibility settings as ConfigExecutor reads them from config-general.yml ($xp turned into <drops.xp>):
		// its properties are static, so in this JVM (one for every IT) they read the first plugin's file
		ConfigExecutor.compatHeroesXPEnable = false;
		ConfigExecutor.compatHeroesShowXPMessage = true;
		ConfigExecutor.compatHeroesXPMessageFormat = "<trigger.name> +<drops.xp>";
		ConfigExecutor.compatMcMMOShowXPMessage = true;
		ConfigExecutor.compatMcMMOXPMessageFormat = "&a+<drops.xp> xp";
		ConfigExecutor.compatSkillAPIShowXPMessage = true;
		// With an empty format, the default text "You received 20 SkillAPI experience" is
		// expected.
		ConfigExecutor.compatSkillAPIXPMessageFormat = "";
		ConfigExecutor.compatVaultShowMoneyMessage = false;

		// MythicDrops' tier item and PhatLoots' table land where it died, its money and the experience reach Steve;
		// Heroes gives nothing while not enabled; the messages set to show (not Vault's), in their format or the default
		Main.run(server, "mm mobs spawn LootZombie 1 world,0,70,0");
		Main.run(server, "damage ZOMBIE 20 Steve");
		server.tick();
		List<String> items = new ArrayList<>();
		server.getWorld("world").getEntities().forEach(e -> {
			if (e instanceof Item item) items.add(item.getItemStack().getType() + " " + item.getItemStack().getAmount() + " " + item.getItemStack().getItemMeta().getDisplayName());
			if (e instanceof ExperienceOrb orb) items.add("orb " + orb.getExperience());
		});
		// Sorted, because entity order in the world is not fixed.
		assertEquals(List.of("DIAMOND_SWORD 1 Excalibur", "GOLD_INGOT 3 ", "orb 15"), items.stream().sorted().toList());
		assertEquals(5.0, server.getServicesManager().getRegistration(Economy.class).getProvider().getBalance(steve), 0.0);
		assertEquals(40, ExperienceAPI.getXP(steve, "swords"));
		assertEquals(20.0, SkillAPI.getPlayerData(steve).getExp(), 0.0);
		assertEquals(0.0, Heroes.getInstance().getCharacterManager().getHero(steve).getExperience(), 0.0);
		// "&a" in the format must come out as the § colour code.
		assertEquals(List.of("You received 20 SkillAPI experience", "§a+40 xp"), steve.takeMessages().stream().sorted().toList());

		// enabled, Heroes gives its experience and says so, the drop's placeholders filled
		ConfigExecutor.compatHeroesXPEnable = true;
		// Same spot as before; the first zombie's loot is still on the ground but is not counted
		// again.
		Main.run(server, "mm mobs spawn LootZombie 1 world,0,70,0");
		Main.run(server, "damage ZOMBIE 20 Steve");
		server.tick();
		assertEquals(30.0, Heroes.getInstance().getCharacterManager().getHero(steve).getExperience(), 0.0);
		// contains, because the other rewards send their own messages too; <trigger.name> is Steve
		// and <drops.xp> is 30.
		assertTrue(steve.takeMessages().contains("Steve +30"));
		server.shutdown();
	}
}
