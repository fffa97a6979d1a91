/*
 * Tests whether a location's biome is in a configured comma-separated list, either exactly or by
 * substring. The constructor normalises the names into the form the check will compare. On 1.18
 * and later they are lowercased namespaced keys matched against the biome key from the world
 * handler. On older servers they are uppercase names matched against the location's biome name.
 */
package io.lumine.mythic.core.skills.conditions.all;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractBiome;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Set;

@MythicCondition(author = "ExampleDev", name = "biome", aliases = {}, description = "Tests if the target is within the given list of biomes")
public class BiomeCondition extends SkillCondition implements ILocationCondition {

	@MythicField(name = "biome", aliases = { "b" }, description = "A list of biomes to check")
	private Set<String> biomes = Sets.newConcurrentHashSet();
	@MythicField(name = "exact", aliases = {"e" }, description = "Whether to match the biome exactly")
	private boolean exact;

	public BiomeCondition(String line, MythicLineConfig mlc) {
		super(line);
		// Read before the list is parsed, since exact mode decides whether bare names get a
		// namespace.
		exact = mlc.getBoolean( new String[]{"exact", "e" }, true);

		if(ServerVersion.isAfterOrEq(MinecraftVersions.v1_18)) {
			String b = mlc.getString( new String[]{ "biome", "b" }, "minecraft:plains", conditionVar).toLowerCase();
			for (String string : b.split(",")) {
				String biomeName = string;
				// Only exact mode adds the namespace, so an exact 'desert' becomes
				// 'minecraft:desert'. A non-exact 'desert' stays bare and still matches
				// 'minecraft:desert' as a substring.
				if (this.exact && !string.contains(":"))
					biomeName = "minecraft:" + string;
				this.biomes.add(biomeName);
			}
		} else {
			String b = mlc.getString( new String[]{ "biome", "b" }, "PLAINS", conditionVar);
			for (String string : b.split(",")) {
				// Uppercasing here pairs with the uppercased biome name in check, so 'plains'
				// matches PLAINS.
				this.biomes.add(string.toUpperCase());
			}
		}

	}

	@Override
	public boolean check(AbstractLocation target) {
		if(ServerVersion.isAfterOrEq(MinecraftVersions.v1_18)){
			// If we're on a 1.18+ server, check against the biome key
			AbstractBiome biome = this.getPlugin().getVolatileCodeHandler().getWorldHandler().getBiome(target);

			if (exact) {
				MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "BiomeCondition checking {0} matches {1} exactly", this.biomes.toString(), biome.getKey());
				return biomes.contains(biome.getKey());
			} else {
				MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "BiomeCondition checking {0} matches {1}", this.biomes.toString(), biome.getKey());
				// Any configured entry found inside the key passes, so 'ocean' also matches
				// 'minecraft:deep_ocean'.
				for (String check : biomes) {
					if (biome.getKey().contains(check))
						return true;
				}
			}
		} else {
			// If we're on a <1.18 server, check against the upper-case biome name
			String b = target.getBiome().toString().toUpperCase();

			if (exact) {
				MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "BiomeCondition checking {0} contains {1}", this.biomes.toString(), b);
				return biomes.contains(b);
			} else {
				MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "BiomeCondition checking {0} matches {1}", this.biomes.toString(), b);
				for (String biome : biomes) {
					if (b.contains(biome))
						return true;
				}
			}
		}

		// Reached only when no non-exact entry matched, since both exact branches return earlier.
		return false;
	}
}
