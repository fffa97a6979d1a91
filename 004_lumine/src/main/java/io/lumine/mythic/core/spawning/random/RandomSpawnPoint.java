/*
 * Describes a candidate spot for random mob spawning: the block-centred location, the kind of
 * spot, the entity and spawn reason behind it, and adjustable values such as the level modifier
 * and nearby player and mob counts. Lombok's @Data supplies the accessors, and setters for the
 * non-final fields.
 */
package io.lumine.mythic.core.spawning.random;

import io.lumine.mythic.api.MythicProvider;
import io.lumine.mythic.api.adapters.AbstractBiome;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractWorld;

import lombok.Data;

import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;

/**
 * Contains data about the spawning location
 */
@Data
public class RandomSpawnPoint {
	protected final AbstractLocation location;
	protected final SpawnPointType pointType;
	protected AbstractEntity entity;

	protected SpawnReason spawnReason;
	protected float levelMod = 1;
	protected int nearbyPlayers = 0;
	protected float localMobCount = 0;

	protected AbstractPlayer triggeringPlayer;

	public RandomSpawnPoint(AbstractLocation location) {
		// A location-only point counts as a CUSTOM spawn and has its type worked out from the
		// blocks.
		this(null, location, SpawnReason.CUSTOM, null);
	}

	public RandomSpawnPoint(AbstractLocation location, SpawnPointType pointType) {
		// A given type with no entity counts as a NATURAL spawn.
		this(null, location, SpawnReason.NATURAL, pointType);
	}

	public RandomSpawnPoint(AbstractEntity entity, AbstractLocation location, SpawnReason spawnReason) {
		this(entity, location, spawnReason, null);
	}

	public RandomSpawnPoint(AbstractEntity entity, AbstractLocation location, SpawnReason spawnReason, SpawnPointType pointType) {
		this.entity = entity;
		this.location = location.center();
		this.spawnReason = spawnReason;

		if (pointType == null) {
			SpawnPointType pt;
			// An occluding block gives GROUND. Lava gives LAVA and any other liquid gives SEA.
			// Otherwise the block below decides: occluding gives LAND, anything else gives AIR.
			if (!location.getBlock().isOccluding()) {
				if (location.getBlock().isLiquid()) {
					if (location.getBlock().isLava()) {
						pt = SpawnPointType.LAVA;
					} else {
						pt = SpawnPointType.SEA;
					}
				} else {
					if (location.subtract(0, 1, 0).getBlock().isOccluding()) {
						pt = SpawnPointType.LAND;
					} else {
						pt = SpawnPointType.AIR;
					}
				}
			} else {
				pt = SpawnPointType.GROUND;
			}
			this.pointType = pt;
		} else {
			this.pointType = pointType;
		}
	}
	
	public SpawnReason getReason() {
		return this.spawnReason;
	}
	
	public AbstractBiome getBiome() {
		// The biome is looked up again on every call rather than stored.
		return MythicProvider.get().getBootstrap().getBiome(location);
	}

	public AbstractWorld getWorld() {
		return location.getWorld();
	}
}
