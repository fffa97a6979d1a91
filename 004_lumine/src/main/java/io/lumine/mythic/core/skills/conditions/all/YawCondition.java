/*
 * Entity condition that tests the target's yaw, read from its Bukkit location, against a range
 * parsed from the yaw/y option or the inline value, with a clamp/c flag (default true) applying %
 * 360 first.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.utils.numbers.RangedDouble;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

@MythicCondition(author = "anglekeeper", name = "yaw", aliases = {}, version = "4.5", description = "Checks the yaw of the target entity against a range.")
public class YawCondition extends SkillCondition implements IEntityCondition {
	@MythicField(name = "yaw", aliases= "y", description = "The yaw to check for", defValue = "0")
	private RangedDouble yaw;

	private boolean clamp;
	
	public YawCondition(String line, MythicLineConfig mlc) {
		super(line);
		this.yaw = new RangedDouble(mlc.getString(new String[] { "yaw", "y" }, conditionVar));
		this.clamp = mlc.getBoolean(new String[] { "clamp", "c"}, true);
	}
	
	@Override
	public boolean check(AbstractEntity e) {
		float yaw = e.getBukkitEntity().getLocation().getYaw();
		// Java's % keeps the sign of the dividend, so 370 becomes 10 but -450 becomes -90;
		// negative yaws stay negative instead of mapping into 0 to 360.
		float check = clamp ? yaw % 360f : yaw;
		return this.yaw.equals(check);
	}
}
