// Stand-in for the WorldEdit API: com.sk89q.worldedit.bukkit.BukkitPlayer, a Bukkit player as a WorldEdit session owner.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.session.SessionOwner;

import java.util.UUID;

import org.bukkit.entity.Player;

public class BukkitPlayer implements SessionOwner {

	private final Player player;

	public BukkitPlayer(Player player) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}

	@Override
	public UUID getUniqueId() {
		return player.getUniqueId();
	}

	public String getName() {
		return player.getName();
	}
}
