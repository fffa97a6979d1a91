/*
 * Measures how far an entity stands above the first non-passable block straight below it, and
 * passes when that distance falls in the configured height range. The constructor reads the range
 * and a search cap once. check then scans downward through the entity's own block column, and the
 * cap stops the scan so open air or a void cannot loop without end.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.utils.numbers.RangedDouble;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

@MythicCondition(author = "ExampleDev", name = "altitude", aliases = { "heightfromsurface"  },
		description = "Tests how far above the ground the target entity is"
		)
public class AltitudeCondition extends SkillCondition implements IEntityCondition {

	@MythicField(name = "height", aliases = {"altitude", "a", "h"}, description = "The height range to check")
	private RangedDouble height;
	// Search cap in blocks, default 30. When no ground is found within it, the measured altitude
	// comes out just past the cap.
	@MythicField(name = "maxHeight", aliases = {"mH"}, description = "The maximum height range to check")
	private double maxHeight;

	public AltitudeCondition(String line, MythicLineConfig mlc) {
		super(line);
		height = new RangedDouble(mlc.getString(new String[]{"height", "h", "altitude", "a" }, conditionVar));
		maxHeight = mlc.getDouble(new String[]{"maxHeight", "mH" }, 30D);
	}

	@Override
	public boolean check(AbstractEntity target) {
		Entity e = target.getBukkitEntity();
		double yEnt = e.getLocation().getY();
		Block groundBlock = e.getLocation().getBlock();
		int bx = groundBlock.getX();
		int bz = groundBlock.getZ();
		// walk down through passable blocks until solid ground or the max height is reached
		while(groundBlock.isPassable() && yEnt - groundBlock.getY() < maxHeight)
			groundBlock = groundBlock.getWorld().getBlockAt(bx, groundBlock.getY()-1, bz);
		// Example: an entity at y 70.5 with solid ground at 64 stops the scan there, giving 6.5.
		// Over open air with cap 30, the scan stops at block 40, giving 30.5.
		double ydiff = yEnt - groundBlock.getY();

		MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Altitude is {0}, checking against {1}, with maximum height of {2}" , ydiff, this.height.toString(), this.maxHeight);
		return this.height.equals(ydiff);
	}
}
