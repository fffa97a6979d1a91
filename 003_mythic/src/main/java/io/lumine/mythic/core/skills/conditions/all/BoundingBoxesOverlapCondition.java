/*
 * Tests whether the caster's bounding box, optionally pushed forward along its facing direction,
 * intersects the target's bounding box. check hands the work to checkOverlap. On Folia, when the
 * calling thread does not own the caster, it runs that method on the caster's scheduler, waits for
 * it, and reads a null result as false.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityComparisonCondition;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

@MythicCondition(author = "Corvain",
name = "boundingBoxesOverlap",
aliases = { "bbsoverlap" },
version = "5.7",
description = "Tests the caster's bb overlaps the target's bb")
public class BoundingBoxesOverlapCondition extends SkillCondition implements IEntityComparisonCondition {

    // Distance in blocks to move the caster's box along its look direction; the default 0 means no
    // shift, and a negative value moves the box backwards.
    private double shiftForward;

    public BoundingBoxesOverlapCondition (String line, MythicLineConfig mlc) {
        super(line);

        shiftForward = mlc.getDouble(new String[] { "shiftforward", "so", "forwardoffset", "fo", "forward", "f" }, 0.0);
    }

    @Override
    public boolean check(AbstractEntity entity, AbstractEntity target) {
        if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(entity.getBukkitEntity())) {
            Boolean result = Schedulers.of(entity.getBukkitEntity())
                .supply(() -> checkOverlap(entity, target))
                .join();
            return result != null ? result : false;
        }
        
        return checkOverlap(entity, target);
    }
    
    private boolean checkOverlap(AbstractEntity entity, AbstractEntity target) {
        BoundingBox bb = entity.getBukkitEntity().getBoundingBox();
        BoundingBox targetBB = target.getBukkitEntity().getBoundingBox();

        MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "BoundingBoxes Overlap {0} vs {1}", bb, targetBB);
        
        // With no shift the raw boxes are compared and the direction is never read.
        if (shiftForward == 0)
            return bb.overlaps(targetBB);
        
        Vector direction = entity.getBukkitEntity().getLocation().getDirection();
        // The look direction is a unit vector that includes pitch, so its horizontal part has
        // length cos(pitch): with shiftForward 2 and a pitch of 60 degrees, the box moves only 1
        // block sideways.
        Vector shift = direction.normalize().multiply(shiftForward);

        // Only X and Z are shifted and the Y extent is kept, so looking up or down never raises or
        // lowers the box. For example, facing along +X with pitch 0 and shiftForward 2, a box
        // spanning X 0 to 0.6 becomes 2 to 2.6.
        double shiftedMinX = bb.getMinX() + shift.getX();
        double shiftedMaxX = bb.getMaxX() + shift.getX();
        double shiftedMinZ = bb.getMinZ() + shift.getZ();
        double shiftedMaxZ = bb.getMaxZ() + shift.getZ();

        BoundingBox shiftedBB = new BoundingBox(shiftedMinX, bb.getMinY(), shiftedMinZ, shiftedMaxX, bb.getMaxY(), shiftedMaxZ);

        MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Shifted BoundingBoxes Overlap {0} vs {1}", shiftedBB, targetBB);

        return shiftedBB.overlaps(targetBB);
    }    
    
}
