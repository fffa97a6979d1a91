/*
 * Reports whether an entity is moving, using two sources. Players are judged from the positions
 * recorded by the player manager's movement tracking, which the constructor switches on. Other
 * entities are judged by the version-specific entity handler, and on Folia an entity owned by
 * another region is queried through that entity's scheduler.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.players.PlayerManager;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import org.bukkit.Location;

@MythicCondition(
        author = "ExampleAuthor",
        name = "moving",
        aliases = {"ismoving"},
        description = "If the target has a velocity greater than zero"
)
public class MovingCondition extends SkillCondition implements IEntityCondition {

    // Passed only to the entity handler for non-players; the player branch compares coordinates
    // itself.
    @MythicField(
            name = "exact",
            aliases = "e",
            description = "Sets whether to check if the velocities are exactly the same",
            defValue = "true"
    )
    private final boolean exact;

    public MovingCondition(String line, MythicLineConfig mlc) {
        super(line);
        this.exact = mlc.getBoolean(new String[]{"exact", "e"}, true);
        // Switches on player movement tracking, whose recorded positions the player branch reads.
        getPlugin().getPlayerManager().trackPlayerMovement();
    }

    public boolean check(AbstractEntity entity) {
        boolean isMoving;
        if (entity.isPlayer()) {
            PlayerManager.PlayerMovementData data = getPlugin().getPlayerManager().getPlayerPositions().get(entity.getUniqueId());
            // Missing or stale data means not moving: a last movement 30 ms ago lets the check go
            // on, one 80 ms ago returns false.
            if (data == null || System.currentTimeMillis() - data.getLastMovementTime() > 50) {
                MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Player hasn't moved recently");
                return false;
            }
            Location to = data.getTo();
            Location from = data.getFrom();

            // Any change in x, y or z counts; a change in facing alone leaves all three equal and
            // does not.
            isMoving = from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ();
            MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Player Movement {0},{1},{2} == {3},{4},{5}", from.getX(), from.getY(), from.getZ(),to.getX(), to.getY(), to.getZ());

        } else {
            // On Folia the entity must be queried from the region that owns it
            if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(entity.getBukkitEntity())) {
                try {
                    // join blocks this thread until the owning region has run the query and
                    // returned its result.
                    isMoving = Schedulers.of(entity.getBukkitEntity()).supply(
                            () -> getPlugin().getVolatileCodeHandler().getEntityHandler().isEntityInMotion(entity, this.exact)
                    ).join();
                } catch (Exception ignored) {
                    // Any failure of the scheduled query counts as not moving.
                    isMoving = false;
                }
            } else {
                // When not on Folia, or already on the owning region, the handler is called
                // directly.
                isMoving = getPlugin().getVolatileCodeHandler().getEntityHandler().isEntityInMotion(entity, this.exact);
            }
        }


        MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Is Entity Moving? {0}", String.valueOf(isMoving));
        return isMoving;
    }
}
