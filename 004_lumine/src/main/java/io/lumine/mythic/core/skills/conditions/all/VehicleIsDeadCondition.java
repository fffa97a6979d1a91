/*
 * Skill condition that passes only when the target rides a vehicle that is dead or no longer
 * valid; the caster entity is ignored and the constructor reads no options.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityComparisonCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

@MythicCondition(author = "skillwright", name = "vehicleisdead", aliases = {}, description = "If the target's vehicle is dead")
public class VehicleIsDeadCondition extends SkillCondition implements IEntityComparisonCondition {
	public VehicleIsDeadCondition(String line, MythicLineConfig mlc) {
		super(line);
	}

    @Override
	public boolean check(AbstractEntity entity, AbstractEntity target) {
        AbstractEntity vehicle = target.getVehicle();
        // A target with no vehicle fails, so riders of live, valid vehicles and non-riders both
        // get false.
        return (vehicle != null && (vehicle.isDead() || !vehicle.isValid()));
	}
}
