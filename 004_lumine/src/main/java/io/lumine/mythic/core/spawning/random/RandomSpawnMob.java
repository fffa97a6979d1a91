/*
 * Pairs a MythicMob with a weight kept by the AWeightedItem base; Lombok adds the accessors,
 * equals and hashCode.
 */
package io.lumine.mythic.core.spawning.random;

import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.bukkit.utils.collections.AWeightedItem;

import lombok.Data;

@Data
public class RandomSpawnMob extends AWeightedItem {
	private final MythicMob mob;
	
	public RandomSpawnMob(MythicMob mob, double weight) {
		super(weight);
		this.mob = mob;
	}
}
