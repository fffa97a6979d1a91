/*
 * Entity condition that measures how far the target stands above the first non-passable block
 * beneath it, then tests that distance against a configured range. check() runs the downward scan
 * directly. On Folia, when the entity's location belongs to another region, it schedules the scan
 * on that region's thread and waits for the result. The scan gives up after maxHeight blocks, so
 * anything higher reads as just over that limit.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.numbers.RangedDouble;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

@MythicCondition(
    author = "Rowan",
    name = "altitude",
    aliases = {"heightfromsurface"},
    description = "Tests how far above the ground the target entity is"
)
public class AltitudeCondition extends SkillCondition implements IEntityCondition {


    @MythicField(
    	name = "height",
    	aliases = {"altitude", "a", "h"},
    	description = "The height range to check"
    )
    private RangedDouble height;
    
    @MythicField(
        	name = "maxHeight",
        	aliases = {"mH"},
        	description = "The maximum height range to check"
        )
    private double maxHeight;

    public AltitudeCondition(String line, MythicLineConfig mlc) {
        super(line);

    	// The range text comes from height, h, altitude or a, falling back to conditionVar;
    	// maxHeight defaults to 30.
    	this.height = new RangedDouble(mlc.getString(new String[] {"height", "h", "altitude", "a"}, conditionVar));
    	this.maxHeight = mlc.getDouble(new String[] {"maxHeight", "mH"}, 30);
    }

    @Override
    public boolean check(AbstractEntity target) {
        Entity e = target.getBukkitEntity();
        Location location = e.getLocation();

        // On Folia, block queries must run on the location's region thread
        if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(location)) {
            // join() blocks the calling thread until the region thread has run the scan; a null
            // result counts as false.
            Boolean result = Schedulers.of(location).supply(() -> checkAltitude(location)).join();
            return result != null ? result : false;
        }
        
        return checkAltitude(location);
    }
    
    private boolean checkAltitude(Location location) {
    	
        double yEnt = location.getY();
        Block groundBlock = location.getBlock();
        
        // Walks down one block at a time from the block at the entity's feet while blocks are
        // passable. Example: at y 65.0 over stone at 64, the air at 65 is passed and the scan
        // stops on 64, giving 1.0. At y 70.5 over open air with a maxHeight of 30, it stops at
        // block 40, giving 30.5.
        while (groundBlock.isPassable() && (yEnt - groundBlock.getY() < maxHeight)) {
        	groundBlock = groundBlock.getRelative(0,-1,0);
        }
        
        double ydiff = yEnt - groundBlock.getY();
        MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Altitude is {0}, checking against {1}, with maximum height of {2}", ydiff, height.toString(), maxHeight);
        // The measured distance is tested against the range through RangedDouble.equals.
        return this.height.equals(ydiff);
    }
}
