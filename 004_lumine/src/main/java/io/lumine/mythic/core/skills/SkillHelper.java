/*
 * Static Bukkit helpers. Two scan the center's world for players or living entities strictly
 * inside a radius, skipping creative-mode players. The third checks whether an entity carries a
 * metadata entry whose string value equals its own key.
 */
package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.bukkit.BukkitAdapter;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.metadata.MetadataValue;

public class SkillHelper {

	public static List<Player> getPlayersInRadius(LivingEntity center, int radius) {
		List<Player> list = new ArrayList<>();
		// The radius is cast before squaring so a large int radius cannot overflow. Comparing
		// squared distances avoids a square root. The test is strict: with radius 5, a player
		// exactly 5 blocks away (distance squared 25) is left out.
		double radiusSq = (double) radius * radius;
		for (Player p : center.getWorld().getPlayers()) {
			if (!p.getWorld().equals(center.getWorld()))
				continue;
			if (p.getGameMode() == GameMode.CREATIVE)
				continue;
			if (center.getLocation().distanceSquared(p.getLocation()) < radiusSq) {
				list.add(p);
			}
		}
		return list;
	}

	public static List<LivingEntity> getLivingEntitiesInRadius(LivingEntity center, int radius) {
		List<LivingEntity> list = new ArrayList<>();
		double radiusSq = (double) radius * radius;
		for (LivingEntity other : center.getWorld().getLivingEntities()) {
			if (!other.getWorld().equals(center.getWorld()))
				continue;
			if (other instanceof Player && ((Player) other).getGameMode() == GameMode.CREATIVE)
				continue;
			// The center is excluded by UUID here. getPlayersInRadius has no such check, so a
			// non-creative player center at distance 0 is included whenever the radius is above 0.
			if (!other.getUniqueId().equals(center.getUniqueId()) && center.getLocation().distanceSquared(other.getLocation()) < radiusSq) {
				list.add(other);
			}
		}
		return list;
	}

	/**
	 * True only when some metadata value stored under the key full has a string form equal to full
	 * itself. With no values, it returns false.
	 */
	public static boolean hasUsedSkill(String full, AbstractEntity entity) {
		List<MetadataValue> list = BukkitAdapter.adapt(entity).getMetadata(full);
		for (MetadataValue mv : list) {
			if (mv.asString().equals(full)) {
				return true;
			}
		}
		return false;
	}

}
