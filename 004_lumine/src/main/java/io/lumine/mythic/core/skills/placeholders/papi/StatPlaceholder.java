/*
 * Resolves a "stat" placeholder to a stat value for the requesting player. The arguments are
 * rejoined into a stat key, which is looked up in the stat manager. The value is then read from
 * the player's stat registry. An unknown stat reads as "0", and a missing online player or
 * registry reads as "[Invalid]".
 */
package io.lumine.mythic.core.skills.placeholders.papi;

import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.skills.stats.StatRegistry;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;

import java.util.Optional;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

@MythicPAPIPlaceholder(placeholder = "stat")
public class StatPlaceholder extends PAPIPlaceholder<MythicBukkit> {

	public StatPlaceholder(MythicBukkit plugin) {
		super(plugin);
	}

	@Override
	public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
		if (args.length < 1) return "[Invalid]";
		// The arguments are glued back with underscores and then upper-cased below, so
		// ["max","health"] becomes the key "MAX_HEALTH".
		String statString = String.join("_", args);

		Optional<StatType> stat = MythicBukkit.inst().getStatManager().getStat(statString.toUpperCase());
		// An unknown stat yields "0" rather than an error marker, so the result still reads as a
		// number.
		if (stat.isEmpty()) return "0";

		// The lookup needs an online Player; an offline-only player has no stat registry.
		Player onlinePlayer = player == null ? null : player.getPlayer();
		if (onlinePlayer == null) return "[Invalid]";
		Optional<StatRegistry> statRegistry = this.getPlugin().getStatManager().getStatRegistry(BukkitAdapter.adapt(onlinePlayer));
		if (statRegistry.isEmpty()) return "[Invalid]";
		double statValue = statRegistry.get().get(stat.get());

		// The double is rendered with String.valueOf, so a whole value such as 20 prints as
		// "20.0".
		return String.valueOf(statValue);
	}
}
