/*
 * Tests an entity's velocity against optional ranges per axis, either in world axes or relative to
 * where the entity faces. Players get a velocity built from the last movement the player manager
 * tracked, and other entities report their own motion. In relative mode the horizontal velocity is
 * rotated by yaw so X becomes forward and Z sideways. Each axis passes if its range is unset or
 * contains the value, taken as absolute when asked.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.numbers.RangedDouble;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.players.PlayerManager;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import org.bukkit.Location;

@MythicCondition(
        author = "Quillmark",
        name = "directionalvelocity",
        aliases = {"dvelocity"},
        description = "If the target has a velocity matching the given parameters"
)
public class DirectionalVelocityCondition extends SkillCondition implements IEntityCondition {

    @MythicField(
            name = "x",
            aliases = "x",
            description = "The X velocity"
    )
    private final RangedDouble velocityX;

    @MythicField(
            name = "absx",
            aliases = "absx",
            description = "Use the absolute value of the X velocity",
            defValue = "false"
    )
    private final boolean absX;

    @MythicField(
            name = "y",
            aliases = "y",
            description = "The Y velocity"
    )
    private final RangedDouble velocityY;

    @MythicField(
            name = "absy",
            aliases = "absy",
            description = "Use the absolute value of the Y velocity",
            defValue = "false"
    )
    private final boolean absY;

    @MythicField(
            name = "z",
            aliases = "z",
            description = "The Z velocity"
    )
    private final RangedDouble velocityZ;

    @MythicField(
            name = "absz",
            aliases = "absz",
            description = "Use the absolute value of the Z velocity",
            defValue = "false"
    )
    private final boolean absZ;

    @MythicField(
            name = "relative",
            aliases = "rel",
            description = "If true, X is forward/backward and Z is side-to-side",
            defValue = "false"
    )
    private final boolean relative;

    public DirectionalVelocityCondition(String line, MythicLineConfig mlc) {
        super(line);
        // Read first because it becomes the default for absz below.
        this.relative = mlc.getBoolean(new String[] { "relative", "rel" }, false);
        // Z also answers to side names, matching its sideways meaning in relative mode.
        String zValue = mlc.getString(new String[] { "z", "side", "s" }, null);
        this.velocityZ = zValue != null ? new RangedDouble(zValue) : null;
        // In relative mode sideways speed is compared unsigned by default, so moving left or right
        // both match.
        this.absZ = mlc.getBoolean(new String[] { "absz", "az", "abss", "as" }, this.relative);
        String yValue = mlc.getString(new String[] { "y", "up", "down", "vertical", "v" }, null);
        this.velocityY = (yValue != null) ? new RangedDouble(yValue) : null;
        this.absY = mlc.getBoolean(new String[] { "absy", "ay" }, false);
        String xValue = mlc.getString(new String[] { "x", "forward", "f" }, null);
        this.velocityX = xValue != null ? new RangedDouble(xValue) : null;
        this.absX = mlc.getBoolean(new String[] { "absx", "ax", "absf", "af" }, false);
        // Turns on movement tracking so the player positions read in check get recorded.
        getPlugin().getPlayerManager().trackPlayerMovement();
    }

    @Override
    public boolean check(AbstractEntity entity) {
        AbstractVector velocity;

        if (entity.isPlayer()) {
            // Entry for this player, or null if none has been recorded yet.
            PlayerManager.PlayerMovementData data = getPlugin().getPlayerManager().getPlayerPositions().get(entity.getUniqueId());

            // Only movement within the last 50 ms, one server tick, counts. Older or missing data
            // is treated as standing still, with a velocity of zero.
            if (data != null && System.currentTimeMillis() - data.getLastMovementTime() <= 50) {
            	// Build the velocity from the last tracked movement
                Location to = data.getTo();
                Location from = data.getFrom();
                // The velocity is the displacement from the previous tracked position to the
                // newest one.
                velocity = BukkitAdapter.adapt(to.clone().subtract(from).toVector());
            } else {
                MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Player hasn't moved recently");
                velocity = new AbstractVector(0, 0, 0);
            }
        } else {
            // Non-players report their motion directly.
            velocity = entity.getMotion();
        }

        if (this.relative) {
        	// Rotate the velocity by the entity's yaw so it is relative to where the entity faces
        	float yaw = entity.getBukkitEntity().getLocation().getYaw();
        	// X is the dot product with the facing direction (-sin yaw, cos yaw), and Z is the dot
        	// product with the perpendicular (cos yaw, sin yaw). At yaw 0, moving at (0, 0, 0.5)
        	// gives relative (0.5, y, 0), pure forward. At yaw 90 the same motion gives (0, y,
        	// 0.5), pure sideways.
        	AbstractVector relativeVelocity = new AbstractVector(
        		  -Math.sin(Math.toRadians(yaw)) * velocity.getX() + Math.cos(Math.toRadians(yaw)) * velocity.getZ(),
                  velocity.getY(),
                  Math.cos(Math.toRadians(yaw)) * velocity.getX() + Math.sin(Math.toRadians(yaw)) * velocity.getZ()
        	);
        	
        	// Same per-axis rule as world mode, applied to the rotated vector.
        	boolean xCheck = this.velocityX == null || this.velocityX.equals(this.absX ? Math.abs(relativeVelocity.getX()) : relativeVelocity.getX());
        	boolean yCheck = this.velocityY == null || this.velocityY.equals(this.absY ? Math.abs(relativeVelocity.getY()) : relativeVelocity.getY());
        	boolean zCheck = this.velocityZ == null || this.velocityZ.equals(this.absZ ? Math.abs(relativeVelocity.getZ()) : relativeVelocity.getZ());
        	
        	MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Relative Velocity: {0} {1} {2}", 
        		  relativeVelocity.getX(),
                  relativeVelocity.getY(),
                  relativeVelocity.getZ());
        	
        	return xCheck && yCheck && zCheck;
        }

        MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Velocity: {0} {1} {2}", 
        	  velocity.getX(),
              velocity.getY(),
              velocity.getZ());

        // World-axis tests, where an axis with no range always passes.
        boolean xCheck = this.velocityX == null || this.velocityX.equals(this.absX ? Math.abs(velocity.getX()) : velocity.getX());
    	boolean yCheck = this.velocityY == null || this.velocityY.equals(this.absY ? Math.abs(velocity.getY()) : velocity.getY());
    	boolean zCheck = this.velocityZ == null || this.velocityZ.equals(this.absZ ? Math.abs(velocity.getZ()) : velocity.getZ());
    	
        return xCheck && yCheck && zCheck;
    }
}
