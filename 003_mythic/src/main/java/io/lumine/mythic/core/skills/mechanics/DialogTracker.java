/*
 * Tracks which players have a dialog open, keyed by player UUID, and stores a token from nextToken
 * for each opening. A caller marks a dialog open with a fresh token and later checks with
 * isCurrent that its token still matches. This lets work tied to a dialog that was replaced or
 * closed be skipped. Entries are removed on close and when the player quits.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;

public final class DialogTracker {

	/**
	 * The counter starts at 0, so the first token handed out is 1 and each later token is larger.
	 */
	private static final AtomicLong tokens = new AtomicLong();
	private static final Map<UUID, Long> openDialogs = new ConcurrentHashMap<>();

	// Forget the open dialog of players who leave
	static {
		Events.subscribe(PlayerQuitEvent.class).handler(event -> openDialogs.remove(event.getPlayer().getUniqueId()));
	}

	private DialogTracker() {
	}

	public static long nextToken() {
		return tokens.incrementAndGet();
	}

	public static void markOpen(UUID uuid, long token) {
		openDialogs.put(uuid, token);
	}

	public static void markClosed(UUID uuid) {
		openDialogs.remove(uuid);
	}

	public static boolean isOpen(UUID uuid) {
		return openDialogs.containsKey(uuid);
	}

	// Whether the token still belongs to the dialog the player has open
	public static boolean isCurrent(UUID uuid, long token) {
		Long current = openDialogs.get(uuid);
		return current != null && current == token;
	}

	public static void close(Player player) {
		// Older servers only lose the tracked entry; the client-side close is called only from
		// 1.21.8 onward.
		if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_8)) {
			player.closeDialog();
		}
		markClosed(player.getUniqueId());
	}
}
