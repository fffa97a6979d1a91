/*
 * Serves the "var_world" placeholder from WORLD-scope variable registries. With two or more
 * arguments, the first names a world and the second names the variable. Otherwise the first
 * argument is a variable read from the requesting player's current world. Results go through the
 * inherited textOf.
 */
package io.lumine.mythic.core.skills.placeholders.papi.variables;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.skills.placeholders.papi.VariablePlaceholder;
import io.lumine.mythic.core.skills.variables.VariableScope;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "var_world")
public class WorldVariablePlaceholder extends VariablePlaceholder {

	public WorldVariablePlaceholder(MythicBukkit plugin) {
		super(plugin);
	}

	@Override
	public String onPlaceholderRequest(OfflinePlayer player, String[] args) {

		/*
		 * Use specified World
		 */
		if (args.length > 1) {
			String worldName = args[0];
			AbstractWorld world = getPlugin().getBootstrap().getWorld(worldName);
			// The world name is resolved through the plugin bootstrap, and an unknown name yields
			// "[Invalid World]".
			if (world == null) return "[Invalid World]";
			// The WORLD registry is looked up by location, so a location at the origin of the
			// named world selects it.
			return textOf(getManager().getRegistry(VariableScope.WORLD, new AbstractLocation(world, 0.0, 0.0, 0.0)).get(args[1]));
		}

		/*
		 * Default to world of player
		 */
		else {
			// Without a requesting player there is no world to default to, so the result is an
			// empty string.
			if (player == null) return "";
			AbstractPlayer aplayer = BukkitAdapter.adapt(player.getPlayer());
			return textOf(getManager().getRegistry(VariableScope.WORLD, aplayer).get(args[0]));
		}
	}
}
