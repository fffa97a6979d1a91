/*
 * Tests whether a player target's line of sight, up to a configured distance, hits a block or
 * entity whose type fits a single pattern. Blocks are traced first and a matching block returns
 * true at once. Otherwise an entity trace decides the result. Non-player targets and a missing
 * pattern give false. matches reads the pattern: a leading # means substring, a leading @ means
 * prefix, and anything else means an exact enum name.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.util.RayTraceResult;

@MythicCondition(author = "Marlow", name = "lookingAt", description = "Checks if the player is looking at something")
public class LookingAtCondition extends SkillCondition implements IEntityCondition {

    /**
     * One pattern read from any of the block, entity or type keys; the same pattern is tried
     * against both block and entity types.
     */
    private final String thing;
    private final PlaceholderInt distance;

    public LookingAtCondition(String line, MythicLineConfig config) {
        super(line);
        // Ray traces read live world state, so this condition is limited to synchronous use.
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
        this.thing = config.getString(new String[] {"block", "b", "entity", "e", "type", "t"}, null);
        this.distance = config.getPlaceholderInteger(new String[] {"distance", "d"}, 5);
    }

    @Override
    public boolean check(AbstractEntity target) {
        if (!target.isPlayer()) {
            MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Target is not a player, returning false");
            return false;
        }

        // With no pattern there is nothing to match, so no ray is traced.
        if (thing == null) return false;        
        Player player = BukkitAdapter.adapt(target.asPlayer());
        
        // Folia region safety - ensure we're running in the correct region context
        if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(player)) {
            // On Folia, when another region owns the player, the trace runs on the player's
            // scheduler and the caller blocks on join; a null result counts as false.
            Boolean result = Schedulers.of(player).supply(() -> checkLookingAt(player, target)).join();
            return result != null ? result : false;
        }
        
        return checkLookingAt(player, target);
    }
    
    private boolean checkLookingAt(Player player, AbstractEntity target) {
        // The ray starts at the eyes and follows the body's facing direction; distance is resolved
        // per target, so placeholders can vary it.
        RayTraceResult blockRayTraceResult = player.getWorld().rayTraceBlocks(player.getEyeLocation(), player.getLocation().getDirection(), distance.get(target));
        if (blockRayTraceResult != null) {
            Block targetBlock = blockRayTraceResult.getHitBlock();
            if (targetBlock != null) {
                Material blockType = targetBlock.getType();
                if (matches(blockType.toString(), thing)) return true;
            }
        }
        // Entity traces ignore blocks, so this runs over the full distance even when a
        // non-matching block was hit; the filter excludes the player, whose own box the eye-level
        // ray would otherwise hit.
        RayTraceResult entityRayTraceResult = player.getWorld().rayTraceEntities(player.getEyeLocation(), player.getLocation().getDirection(), distance.get(target), e -> e != player);
        if (entityRayTraceResult != null) {
            Entity targetEntity = entityRayTraceResult.getHitEntity();
            if (targetEntity != null) {
                EntityType entityType = targetEntity.getType();
                return matches(entityType.toString(), thing);
            }
        }
        return false;
    }

    public static boolean matches(String obj, String wantType) {
        wantType = wantType.toUpperCase();
        switch (wantType.charAt(0)) {
            case '#':
                if (obj.contains(wantType.substring(1))) return true;
                break;
            case '@':
                if (obj.startsWith(wantType.substring(1))) return true;
                break;
            default:
                try {
                    // A name that is not a Material throws and is ignored, so the code falls
                    // through to the EntityType comparison.
                    if (Material.valueOf(wantType) == Material.valueOf(obj)) return true;
                } catch (IllegalArgumentException ignored) {
                }
                try {
                    // For STONE against DIRT, the Material comparison is false and
                    // EntityType.valueOf("STONE") throws, so the result is false.
                    return EntityType.valueOf(wantType) == EntityType.valueOf(obj);
                } catch (IllegalArgumentException ignored) {
                }
        }
        return false;
    }
}
