/*
 * Resolves one location where the caster's target is expected to be a set number of ticks ahead.
 * Mob casters take the entity from their threat table, their own target or their last aggro cause.
 * Player casters find the entity they look at through a block trace, followed by an entity trace
 * that is clipped at the first block hit. predictLocation then extrapolates that entity's position
 * linearly by its per-tick motion and, when transparency is ignored, stops at the first occluding
 * block along the path. The constructor switches on player movement tracking, which
 * predictLocation reads to derive player motion.
 */
package io.lumine.mythic.core.skills.targeters;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.players.PlayerManager;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Targets the predicted location the caster is targeting
 */
@MythicTargeter(
        author = "Torvane",
        name = "targetPredictedLocation",
        aliases = {"targetPredictedLoc", "TPL", "PredictedTargetLocation"},
        description = "Targets the predicted location the caster is targeting"
)
public class TargetPredictedLocationTargeter extends ILocationSelector {

    // Whole-block reach of the player's sight trace; defaults to 64.
    private int maxDistance;
    // Number of ticks the position is extrapolated ahead, and the last step of the occlusion walk;
    // defaults to 20.
    private int ticksPredicted;
    // Chooses the block filter for the sight trace, and also switches on the occlusion walk in
    // predictLocation.
    private boolean ignoreTransparent;

    public TargetPredictedLocationTargeter(SkillExecutor manager, MythicLineConfig mlc) {
        super(manager, mlc);

        // Enables the from/to position records that predictLocation reads for players; doing it at
        // construction puts tracking in place before any cast of this targeter.
        getPlugin().getPlayerManager().trackPlayerMovement();

        maxDistance = mlc.getInteger(new String[] {"maxdistance", "max", "distance", "d"}, 64);
        ticksPredicted = mlc.getInteger(new String[] {"ticksPredicted", "ticks", "t"}, 20);
        ignoreTransparent = mlc.getBoolean(new String[] {"ignoreTransparent", "it"}, true);
    }

    @Override
    public Collection<AbstractLocation> getLocations(SkillMetadata data) {
        SkillCaster caster = data.getCaster();

        Collection<AbstractLocation> targets = Lists.newArrayList();
        AbstractEntity targetedEntity = null;

        if (caster instanceof ActiveMob am) {
            if (am.hasThreatTable()) {
                if (am.getThreatTable().getTopThreatHolder() != null)
                    targetedEntity = am.getThreatTable().getTopThreatHolder();
            } else if (am.getEntity().isCreature()) {
                if (am.getEntity().getTarget() != null)
                    targetedEntity = am.getEntity().getTarget();
            } else
                targetedEntity = am.getLastAggroCause();
        } else if (caster.getEntity().isPlayer()) {
            targetedEntity = getTargetedEntity(caster.getEntity().asPlayer());
        }
        // Only a found entity yields a location, so the list holds zero or one entry after mutate.
        if (targetedEntity != null) {
            AbstractLocation location = predictLocation(targetedEntity);
            targets.add(mutate(data, location));
        }
        return targets;
    }

    private AbstractEntity getTargetedEntity(AbstractPlayer aPlayer) {
        Player player = (Player) aPlayer.getBukkitEntity();

        RayTraceResult result = rayTrace(player.getEyeLocation(), player.getEyeLocation().getDirection(), maxDistance, 0.25,
                material -> {
                    if (ignoreTransparent) {
                        return getPlugin().getConfiguration().getTransparentBlocks().contains(material);
                    }
                    return material == Material.BARRIER;
                });
        // The block trace builds its results from blocks or the end point only, so entities are
        // traced separately up to the first block struck.
        if (result != null && result.getHitEntity() != null) {
            return BukkitAdapter.adapt(result.getHitEntity());
        }
        Location eye = player.getEyeLocation();
        // Without a block hit, entities are searched over the full reach.
        double entityDistance = maxDistance;
        if (result != null && result.getHitBlock() != null) {
            // With a block hit, the entity search stops at the hit point. For example, a wall 12
            // blocks away limits the search to 12 blocks, so entities behind the wall are not
            // picked.
            entityDistance = result.getHitPosition().distance(eye.toVector());
        }
        // The player itself is excluded because the ray starts at its eye, inside its own box; the
        // 0.25 ray size widens each entity's box for the test.
        RayTraceResult entityResult = player.getWorld().rayTraceEntities(eye, eye.getDirection(), entityDistance, 0.25,
                entity -> entity != player);
        if (entityResult != null && entityResult.getHitEntity() != null) {
            return BukkitAdapter.adapt(entityResult.getHitEntity());
        }
        // Null when no entity is in the line of sight, which leaves the target list empty.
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
        // A near-zero direction or reach has nothing to trace; getTargetedEntity then searches
        // entities over the full reach.
        if (direction.lengthSquared() < 1.0E-5D || maxDistance <= 1.0E-5D) {
            return null;
        }
        RayTraceResult blockRayTrace = null;
        BlockIterator bIterator = new BlockIterator(start.getWorld(), start.toVector(), direction, 0.0D, (int) Math.ceil(maxDistance));
        Block block = null;
        while (bIterator.hasNext()) {
            block = bIterator.next();
            // Air and filtered blocks are passed over; the rest are tested against their own
            // shape, and fluids stop the trace under FluidCollisionMode.ALWAYS.
            if (block.isEmpty()) continue;
            if (blockFilter.test(block.getType())) continue;
            RayTraceResult res = block.rayTrace(start, direction, maxDistance, FluidCollisionMode.ALWAYS);
            if (res != null) {
                blockRayTrace = res;
                break;
            }
        }
        if (blockRayTrace != null) {
            return blockRayTrace;
        }
        // The end-point result has no hit block or entity, so getTargetedEntity falls back to a
        // full-reach entity trace.
        Vector endVector = start.toVector().add(direction.normalize().multiply(maxDistance));
        return new RayTraceResult(endVector);
    }

    /**
     * Predicts where an entity will be after a certain amount of time.
     * @param entity The entity to predict the location for.
     * @return The predicted location of the entity.
     */
    private AbstractLocation predictLocation(AbstractEntity entity) {
        AbstractLocation currentLocation = entity.getLocation();
        AbstractVector velocity;

        if (entity.isPlayer()) {
            // Get player movement data
            PlayerManager.PlayerMovementData playerMovementData = getPlugin().getPlayerManager().getPlayerPositions().get(entity.getUniqueId());
            // From and to positions
            Location playerFrom = playerMovementData.getFrom();
            Location playerTo = playerMovementData.getTo();
            // Calculate player velocity
            double velocityX = playerTo.getX() - playerFrom.getX();
            double velocityY = playerTo.getY() - playerFrom.getY();
            double velocityZ = playerTo.getZ() - playerFrom.getZ();
            // Construct velocity vector
            velocity = new AbstractVector(velocityX, velocityY, velocityZ);
        } else {
            // Other entities supply their own velocity.
            velocity = entity.getVelocity();
        }

        // Predicted position
        double predictedX = currentLocation.getX() + velocity.getX() * ticksPredicted;
        double predictedY = currentLocation.getY() + velocity.getY() * ticksPredicted;
        double predictedZ = currentLocation.getZ() + velocity.getZ() * ticksPredicted;

        // Construct a predicted location based on the current location
        AbstractLocation predictedLocation = currentLocation.clone();
        predictedLocation.setX(predictedX);
        predictedLocation.setY(predictedY);
        predictedLocation.setZ(predictedZ);

        if (ignoreTransparent) {
            // Checking if an occluding block exists between the current and predicted location
            for (int t = 0; t <= ticksPredicted; t++) {
                double intermediateX = currentLocation.getX() + velocity.getX() * t;
                double intermediateY = currentLocation.getY() + velocity.getY() * t;
                double intermediateZ = currentLocation.getZ() + velocity.getZ() * t;

                AbstractLocation intermediateLocation = currentLocation.clone();
                intermediateLocation.setX(intermediateX);
                intermediateLocation.setY(intermediateY);
                intermediateLocation.setZ(intermediateZ);

                // On Folia, when the current thread is not the primary one or does not own the
                // region holding this step, the block read is handed to the scheduler for that
                // location, and join waits for its answer.
                if (ServerVersion.isFolia()) {
                    Location bukkitLoc = BukkitAdapter.adapt(intermediateLocation);
                    if (!Bukkit.isPrimaryThread() || !FoliaHelper.isOwnedByCurrentRegion(bukkitLoc)) {
                        Boolean isOccluding = Schedulers.of(bukkitLoc).supply(() -> {
                            return intermediateLocation.getBlock().getBlockData().isOccluding();
                        })
                        .join();
                        if (isOccluding) {
                            return intermediateLocation;
                        }
                        // The scheduled read has already decided this step, so the direct read
                        // below is skipped.
                        continue;
                    }
                }
                if (intermediateLocation.getBlock().getBlockData().isOccluding()) {
                    return intermediateLocation;
                }
            }
        }
        // Reached when ignoreTransparent is false or when no step lands in an occluding block.
        return predictedLocation;
    }
}
