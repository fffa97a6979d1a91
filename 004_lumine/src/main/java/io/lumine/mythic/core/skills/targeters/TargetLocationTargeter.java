/*
 * Resolves one location for a skill from whoever casts it. A mob caster yields the position of the
 * entity it is fighting. A player caster yields the point where its line of sight first strikes a
 * block that the filter does not skip. The constructor reads the reach and the transparency option
 * once. getLocations picks the source by caster kind and, for players, calls getTargetedLocation,
 * which walks blocks through rayTrace; the single location found is passed through the inherited
 * mutate before it is returned.
 */
package io.lumine.mythic.core.skills.targeters;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.function.Predicate;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Targets the location the caster is targeting
 */
@MythicTargeter(
        author = "Torvane",
        name = "targetLocation",
        aliases = {"targetLoc", "TL"},
        description = "Targets the location the caster is targeting"
)
public class TargetLocationTargeter extends ILocationSelector {

    // Reach of the player's sight trace in blocks, resolved on each cast against the skill
    // metadata so placeholders can vary it; defaults to 64.
    private PlaceholderDouble maxDistance;
    // When true, the configured set of transparent blocks is passed through by the trace; when
    // false, only barriers are. Defaults to true.
    private boolean ignoreTransparent;

    public TargetLocationTargeter(SkillExecutor manager, MythicLineConfig mlc) {
        super(manager, mlc);
        // Read max distance
        this.maxDistance = mlc.getPlaceholderDouble(new String[] {"maxdistance", "max", "distance", "d"}, 64.0);
        this.ignoreTransparent = mlc.getBoolean(new String[] {"ignoreTransparent", "it"}, true);
    }

    @Override
    public Collection<AbstractLocation> getLocations(SkillMetadata data) {
        SkillCaster caster = data.getCaster();

        Collection<AbstractLocation> targets = Lists.newArrayList();
        AbstractLocation l = null;
        // Mob casters never trace: a threat table takes priority over the mob's own target, and a
        // mob that has no threat table and is not a creature falls back to its last aggro cause.
        if (caster instanceof ActiveMob am) {
            if (am.hasThreatTable()) {
                // An empty threat table leaves l null, so the returned list stays empty.
                if (am.getThreatTable().getTopThreatHolder() != null)
                    l = am.getThreatTable().getTopThreatHolder().getLocation();
            } else if (am.getEntity().isCreature()) {
                if (am.getEntity().getTarget() != null)
                    l = am.getEntity().getTarget().getLocation();
            } else
                l = am.getLastAggroCause().getLocation();
        } else if (caster.getEntity().isPlayer()) {
            // A caster whose entity is neither an ActiveMob nor a player leaves l null.
            l = getTargetedLocation(data, caster.getEntity().asPlayer());
        }
        // The list holds zero or one entry; mutate applies the selector's shared location handling
        // to that entry.
        if (l != null) targets.add(mutate(data, l));
        return targets;
    }

    private AbstractLocation getTargetedLocation(SkillMetadata data, AbstractPlayer aPlayer) {
        Player player = (Player) aPlayer.getBukkitEntity();

        // The lambda returns true for materials the trace should pass through, so the first block
        // it rejects is the one that stops the ray.
        RayTraceResult result = rayTrace(player.getEyeLocation(), player.getEyeLocation().getDirection(), maxDistance.get(data), 0.25,
                material -> {
                    if (ignoreTransparent) {
                        return getPlugin().getConfiguration().getTransparentBlocks().contains(material);
                    }
                    return material == Material.BARRIER;
                });
        // rayTrace returns a result at the end of reach when nothing is struck, so a player
        // looking at open air still gets the point maxDistance blocks ahead; only a zero direction
        // or zero reach gives null here.
        if (result != null && result.getHitPosition() != null) {
            return BukkitAdapter.adapt(result.getHitPosition().toLocation(player.getWorld()));
        }
        return null;
    }

    /**
     * Traces along the direction until the first block that is neither empty nor matched by the filter.
     * @param start Start location
     * @param direction Direction
     * @param maxDistance Max distance
     * @param raySize Size of the ray (not used)
     * @param blockFilter Filter for which blocks to skip
     * @return The hit on the first block struck, a result at the end point if none was struck,
     *         or null if the direction or distance is zero.
     */
    private RayTraceResult rayTrace(Location start, Vector direction, double maxDistance, double raySize, Predicate<Material> blockFilter) {
        // A near-zero direction cannot be normalized and a near-zero reach has nothing to walk, so
        // both cases return null, which the caller treats as no target.
        if (direction.lengthSquared() < 1.0E-5D || maxDistance <= 1.0E-5D) {
            return null;
        }
        RayTraceResult blockRayTrace = null;
        // The iterator steps cell by cell from the start point; ceil rounds a fractional reach up,
        // so a reach of 10.2 walks 11 blocks, while the exact hit below still uses the precise
        // maxDistance.
        BlockIterator bIterator = new BlockIterator(start.getWorld(), start.toVector(), direction, 0.0D, (int) Math.ceil(maxDistance));
        Block block = null;
        while (bIterator.hasNext()) {
            block = bIterator.next();
            // Air and filtered blocks are passed over; each remaining block is tested against its
            // own shape, so a ray that crosses its cell but misses that shape keeps walking.
            if (block.isEmpty()) continue;
            if (blockFilter.test(block.getType())) continue;
            // FluidCollisionMode.ALWAYS lets a fluid block that the filter does not skip stop the
            // trace.
            RayTraceResult res = block.rayTrace(start, direction, maxDistance, FluidCollisionMode.ALWAYS);
            if (res != null) {
                blockRayTrace = res;
                break;
            }
        }
        if (blockRayTrace != null) {
            return blockRayTrace;
        }
        // With no block struck, the result carries only a position: the start plus the unit
        // direction times maxDistance. For example, an eye at (0,64,0) looking along +X with reach
        // 64 gives (64,64,0).
        Vector endVector = start.toVector().add(direction.normalize().multiply(maxDistance));
        return new RayTraceResult(endVector);
    }
}
