/*
 * Enumerates how a mob may despawn. Each constant passes four flags to the constructor, in this
 * order: despawns with no player nearby, is saved to disk, is removed when its chunk unloads,
 * obeys the kill command. get turns a config string into a constant.
 */
package io.lumine.mythic.core.mobs;

import lombok.Getter;

public enum DespawnMode {

	NORMAL(true, false, true, true),
	CHUNK(false, false, true, true),
	NEVER(false, true, false, true),
	PERSISTENT(false, true, false, false),
	NPC(false, false, true, false);
	;

	private final @Getter Boolean despawnWithoutNearbyPlayers;
	private final @Getter Boolean savesToDisk;
	private final @Getter Boolean despawnsOnUnload;
	private final @Getter Boolean obeysKillCommand;
	
	DespawnMode(boolean despawnWithoutNearbyPlayers, boolean savesToDisk, boolean despawnsOnUnload, boolean obeysKillCommand) {
		this.despawnWithoutNearbyPlayers = despawnWithoutNearbyPlayers;
		this.savesToDisk = savesToDisk;
		this.despawnsOnUnload = despawnsOnUnload;
		this.obeysKillCommand = obeysKillCommand;
	}
	
	/**
	 * Matching ignores case, so "yes", "True" and "NORMAL" all give NORMAL, and "no" or "false"
	 * give NEVER. Any other text, such as "always", falls through to NORMAL. A null input throws
	 * from toUpperCase.
	 */
	public static DespawnMode get(String in) {
		switch(in.toUpperCase()) {
		case "NEVER":
		case "FALSE":
		case "NO":
			return DespawnMode.NEVER;
		case "NORMAL":
		case "TRUE":
		case "YES":
			return DespawnMode.NORMAL;
		case "CHUNK":
			return DespawnMode.CHUNK;
		case "PERSISTENT":
			return DespawnMode.PERSISTENT;
		case "NPC":
			return DespawnMode.NPC;
		}
		return DespawnMode.NORMAL;
	}
}
