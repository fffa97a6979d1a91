/*
 * Turns each source point of a skill into block locations covering that point's whole chunk, at
 * every height between the world's minimum and maximum height. The source points are the skill
 * origin when nearorigin is set, otherwise each inherited entity target's location, otherwise each
 * inherited location target. Every candidate block passes an air filter that is chosen once in the
 * constructor from the noair and onlyair options. Results from all sources are gathered into one
 * hash set.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;

@MythicTargeter(
		author = "Alex Example",
		name = "blocksinchunk",
		aliases = {"BIC"},
		description = "Targets all blocks in the targeted chunk"
)
public class BlocksInChunkTargeter extends ILocationSelector {
    // When true, the origin is the only source used, even if inherited targets exist.
    protected boolean origin = false;
    private MaskType maskType;

    public BlocksInChunkTargeter(SkillExecutor manager, MythicLineConfig mlc) {
        super(manager, mlc);

        boolean noAir = mlc.getBoolean(new String[]{"noair", "na"}, true);
        boolean onlyAir = mlc.getBoolean(new String[]{"onlyair", "oa"}, false);

        this.origin = mlc.getBoolean(new String[]{"nearorigin", "no"}, false);

        // onlyair wins whenever it is set, noair alone gives IGNORE_AIR, and both false gives ALL;
        // for example noair=true with onlyair=true yields ONLY_AIR.
        this.maskType = noAir && !onlyAir ? MaskType.IGNORE_AIR
                : onlyAir ? MaskType.ONLY_AIR
                : MaskType.ALL;
    }

    @Override
    public Collection<AbstractLocation> getLocations(SkillMetadata data) {
        data.getCaster();
        final HashSet<AbstractLocation> targets = new HashSet<AbstractLocation>();
        MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "@BlocksInChunk targeter");

        // Sources are tried in a fixed priority, and only the first branch that applies runs.
        if (this.origin) {
            MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "@BlocksInChunk targeter from Origin");

            for (AbstractLocation location : getBlocksInRadius(data, data.getOrigin())) {
                targets.add(location);
            }
        } else if (data.getEntityTargets() != null && !data.getEntityTargets().isEmpty()) {
            MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "@BlocksInChunk targeter from Entities");

            for (AbstractEntity e : data.getEntityTargets()) {
                final AbstractLocation l = e.getLocation();

                for (AbstractLocation location : getBlocksInRadius(data, l)) {
                    targets.add(location);
                }
            }

        } else if (data.getLocationTargets() != null && !data.getLocationTargets().isEmpty()) {
            MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "@BlocksInChunk targeter from Locations");

            for (AbstractLocation l : data.getLocationTargets()) {
                for (AbstractLocation location : getBlocksInRadius(data, l)) {
                    targets.add(location);
                }
            }

        } else {
            // No source applies, so the empty set is returned.
            MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "@BlocksInChunk has no inherited targets");

        }

        return targets;
    }

    private List<AbstractLocation> getBlocksInRadius(SkillMetadata data, AbstractLocation origin) {
        final ArrayList<AbstractLocation> blocks = new ArrayList<AbstractLocation>();

        Location o = BukkitAdapter.adapt(origin);
        Chunk chunk = o.getChunk();

        // Shifting the chunk coordinate left by 4 multiplies it by 16, giving the chunk's first
        // block coordinate; chunk X of -3 gives -48.
        int minX = chunk.getX() << 4;
        int minZ = chunk.getZ() << 4;

        // OR with 15 sets the low four bits, giving the chunk's last block coordinate: -48 | 15 =
        // -33.
        int maxX = minX | (16 - 1);
        int minY = chunk.getWorld().getMinHeight();
        int maxY = chunk.getWorld().getMaxHeight();
        int maxZ = minZ | (16 - 1);

        for (int x = minX; x <= maxX; ++x) {
            for (int y = minY; y <= maxY; ++y) {
                for (int z = minZ; z <= maxZ; ++z) {

                    // Each location takes the source point's world and integer block coordinates.
                    AbstractLocation newloc = new AbstractLocation(origin.getWorld(), x, y, z);

                    // ALL adds the location without reading the block, while the other two masks
                    // load the block at each coordinate and compare its type with Material.AIR.
                    if (maskType == MaskType.ALL)
                        blocks.add(newloc);
                    else if (maskType == MaskType.IGNORE_AIR && BukkitAdapter.adapt(newloc).getBlock().getType() != Material.AIR)
                        blocks.add(newloc);
                    else if (maskType == MaskType.ONLY_AIR && BukkitAdapter.adapt(newloc).getBlock().getType() == Material.AIR)
                        blocks.add(newloc);

                }
            }
        }

        return blocks;
    }

    // Chosen once at construction and checked for every block visited.
    private enum MaskType {
        ALL,
        IGNORE_AIR,
        ONLY_AIR
    }
}
