/*
 * Reports spawning state for the world the player stands in. The plugin's spawning handler
 * supplies a state object whose spawnable chunk count, max mob count and per-category mob counts
 * are sent to the sender, along with the world's mob-spawning game rule. Bukkit's server-wide and
 * per-world monster spawn interval and limit are written to the server log instead. A scaled
 * monster limit is also logged.
 */
package io.lumine.mythic.bukkit.commands.test;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.mobs.MobSpawnCategory;
import io.lumine.mythic.api.spawning.MythicSpawnState;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.logging.Log;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.entity.SpawnCategory;

public class SpawnCheckCommand extends Command<MythicBukkit> {
	public SpawnCheckCommand(Command<MythicBukkit> parent) {
		super(parent);
	}

	@Override
	public boolean onCommand(CommandSender sender, String[] args) {
		// The unchecked cast means a console sender fails here, which is why isConsoleFriendly
		// returns false.
		Player player = (Player) sender;
		AbstractLocation location = BukkitAdapter.adapt(player.getLocation());
		MythicSpawnState state = getPlugin().getVolatileCodeHandler().getSpawningHandler().getSpawnState(location.getWorld());
		CommandHelper.sendSuccess(sender, "<white>Spawnable Chunks <gray>>> <white>" + state.getSpawnableChunkCount());
		CommandHelper.sendSuccess(sender, "<white>Max Mobs Count <gray>>> <white>" + state.getMaxMobCount());
		// The header is sent before the game rule line, so the per-category lines it introduces
		// appear after that line.
		CommandHelper.sendSuccess(sender, "<white>Current Mob Counts:");

		CommandHelper.sendSuccess(sender, "<white>GameRule MobSpawning: " + player.getWorld().getGameRuleValue(GameRule.DO_MOB_SPAWNING));

		for (Map.Entry<MobSpawnCategory, Integer> entry : state.getCurrentMobCounts().entrySet()) {
			CommandHelper.sendSuccess(sender, "<gold>-- <yellow>" + entry.getKey().getName() + "<gray>: <white>" + entry.getValue());
		}

		Log.info("Bukkit Monster Spawn Time {0}", Bukkit.getTicksPerSpawns(SpawnCategory.MONSTER));
		Log.info("Bukkit Monster Spawn Limit {0}", Bukkit.getSpawnLimit(SpawnCategory.MONSTER));

		Location loc = player.getLocation();
		World world = loc.getWorld();
		Log.info("World Monster Spawn Time {0}", world.getTicksPerSpawns(SpawnCategory.MONSTER));
		Log.info("World Monster Spawn Limit {0}", world.getSpawnLimit(SpawnCategory.MONSTER));

		/*
		 	Scales the world's monster spawn limit by the loaded chunk count relative to 289 chunks.
		 */
		int limit = world.getSpawnLimit(SpawnCategory.MONSTER);

		int chunks = world.getLoadedChunks().length;

		// Multiplying before dividing keeps precision until the final integer division, which
		// truncates: a limit of 70 with 144 loaded chunks gives 10080 / 289 = 34.
		limit = (limit * chunks) / 289;
		Log.info("Real Monster Spawn Limit {0}", limit);


		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, String[] args) {
		return null;
	}

	@Override
	public String getPermissionNode() {
		return "mythicmobs.command.test.spawncheck";
	}

	@Override
	public boolean isConsoleFriendly() {
		return false;
	}

	@Override
	public String getName() {
		return "spawnstate";
	}

}
