/*
 * Ray-traces from a player's eyes along their look direction and passes when the first block hit,
 * or failing that the first entity hit, matches a configured type pattern. Blocks are tried first.
 * A block that does not match does not end the check, so the entity trace still runs. The distance
 * is resolved per target and defaults to 5, and the static matches helper holds the pattern rules.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.util.RayTraceResult;

/**
 * A condition to check if the player is looking at something
 * 
 * block or entity type
 * distance defaults to 5
 * condition target based
 */
@MythicCondition(author = "Seyarada", name = "lookingAt", description = "Checks if the player is looking at something")
public class LookingAtCondition extends SkillCondition implements IEntityCondition
{

    private final String thing;
    private final PlaceholderInt distance;

	public LookingAtCondition(String line, MythicLineConfig config) {
		super(line);
		// Marked sync-only because the check reads the world through ray traces.
		threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
		// One value covers both block and entity patterns; with none set, every check fails.
		this.thing = config.getString(new String[] { "block", "b", "entity", "e", "type", "t" }, null);
		this.distance = config.getPlaceholderInteger(new String[] {"distance", "d" }, 5);
	}

	@Override
	public boolean check(AbstractEntity target) {
		if (!target.isPlayer()) {
			MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Target is not a player, returning false");
			return false;
		}
		
		if (thing == null)
			return false;
		
		Player player = BukkitAdapter.adapt(target.asPlayer());
		RayTraceResult blockRayTraceResult = player.getWorld().rayTraceBlocks(player.getEyeLocation(), player.getLocation().getDirection(), distance.get(target));
		if (blockRayTraceResult != null)
	    {
		    Block targetBlock = blockRayTraceResult.getHitBlock();
		    if (targetBlock != null)
		    {
		        Material blockType = targetBlock.getType();
		        if(matches(blockType.toString(), thing))
		        	return true;
		    }
	    }
	    
	    // The filter leaves out the player, since the ray starts at the player's own eyes.
	    RayTraceResult entityRayTraceResult = player.getWorld().rayTraceEntities(player.getEyeLocation(), player.getLocation().getDirection(), distance.get(target), e -> e != player);
	    if (entityRayTraceResult != null)
	    {
	    	Entity targetEntity = entityRayTraceResult.getHitEntity();
		    if (targetEntity != null)
		    {
		    	EntityType entityType = targetEntity.getType();
	    		// The first entity hit decides the result, whether it matches or not.
	    		return matches(entityType.toString(), thing);
		    }
	    }

	    return false;
	}

	public static boolean matches(String obj, String wantType) {
		wantType = wantType.toUpperCase();
		switch (wantType.charAt(0)) {
			case '#':
				if (obj.contains(wantType.substring(1)))
					return true;
			break;
			case '@':
				if (obj.startsWith(wantType.substring(1)))
					return true;
			break;
			default:
				// Names that are not constants of the enum throw IllegalArgumentException, which
				// is swallowed so the entity lookup, and finally false, can follow.
				try {
					if (Material.valueOf(wantType) == Material.valueOf(obj))
						return true;
				} catch (IllegalArgumentException ignored) {
				}
				try {
					return EntityType.valueOf(wantType) == EntityType.valueOf(obj);
				} catch (IllegalArgumentException ignored) {
				}
		}
		return false;
	}

}
