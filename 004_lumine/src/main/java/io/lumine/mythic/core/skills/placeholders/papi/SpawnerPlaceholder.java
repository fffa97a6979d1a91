/*
 * Resolves a "spawner" placeholder to one attribute of a named spawner, as text. The first
 * argument names the spawner and the second picks the attribute. The spawner is looked up through
 * the plugin's spawner manager. Bad input gives a bracketed marker string instead of an exception.
 */
package io.lumine.mythic.core.skills.placeholders.papi;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.time.DurationFormatter;
import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.spawning.spawners.MythicSpawner;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;

import java.time.Duration;
import java.time.temporal.ChronoUnit;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "spawner")
public class SpawnerPlaceholder extends PAPIPlaceholder<MythicBukkit> {

	public SpawnerPlaceholder(MythicBukkit plugin) {
		super(plugin);
	}

	@Override
	public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
		// Arguments after the second are ignored, so ["arena","mobs","x"] behaves like
		// ["arena","mobs"].
		if (args.length < 2) return "[Invalid]";
		String spawnerName = args[0];
		String attribute = args[1];

		MythicSpawner spawner = this.getPlugin().getSpawnerManager().getSpawnerByName(spawnerName);
		if (spawner == null) return "[Invalid_Spawner]";

		// Totals are printed as raw seconds, while the "left" variants are passed through the
		// concise duration formatter.
		return switch (attribute) {
			case "mobs" -> String.valueOf(spawner.getNumberOfMobs());
			case "cooldown" -> String.valueOf(spawner.getCooldownSeconds());
			// The remaining seconds are wrapped in a Duration so the formatter can render them,
			// and the exact text comes from DurationFormatter.CONCISE.
			case "cooldownleft" ->
					DurationFormatter.CONCISE.format(Duration.of(spawner.getRemainingCooldownSeconds(), ChronoUnit.SECONDS));
			case "warmup" -> String.valueOf(spawner.getWarmupSeconds());
			case "warmupleft" ->
					DurationFormatter.CONCISE.format(Duration.of(spawner.getRemainingWarmupSeconds(), ChronoUnit.SECONDS));
			default -> "[Invalid_Attribute]";
		};
	}
}
