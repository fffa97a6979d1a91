/*
 * Entity condition that reads one configured stat from the target and tests it against a ranged
 * value. Players are read from their profile's stat registry, while other entities must be tracked
 * mythic mobs and are read from the mob's registry. Both branches compare the number through
 * RangedDouble.equals.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.utils.numbers.RangedDouble;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.logging.MythicLogger.DebugLevel;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

@MythicCondition(author = "Tessel", name = "hasStat", description = "Tests if the target entity has a stat")
public class HasStatCondition extends SkillCondition implements IEntityCondition {
	@MythicField(name = "stat", aliases = {"s", "type", "t"}, description = "The stat type")
	private final StatType stat;
	
	@MythicField(name = "level", aliases = {"value", "v"}, description = "A ranged value to match")
	private RangedDouble value = null;

	public HasStatCondition(String line, MythicLineConfig mlc) {
		super(line);
		String stat = mlc.getString(new String[] {"s", "type", "t"}, null);
		// The lookup result is unwrapped at once, so the stat name must resolve when the line
		// loads.
		this.stat = getPlugin().getStatManager().getStat(stat).get();

		// Defaults to ">0" when no value key is given.
		String strLevel = mlc.getString(new String[] {"value", "v"}, ">0");
	    if (strLevel != null) {
	    	this.value = new RangedDouble(strLevel);
	    }
	}

	@Override
	public boolean check(AbstractEntity entity) {
		// Players take their stat from their profile rather than from a mob instance.
		if (entity.isPlayer()) {
			double amount = getPlugin().getPlayerManager().getProfile((AbstractPlayer) entity).getStatRegistry().get(stat);
			MythicLogger.debug(DebugLevel.CONDITION,  "Checking if player has Stat type = " + stat.getKey() + ", value = " + value);
			MythicLogger.debug(DebugLevel.CONDITION,  "Returning " + amount);
			return value.equals(amount);
		}
		
		ActiveMob activeMob = getPlugin().getMobManager().getMythicMobInstance(entity);
		// Non-players that are not tracked mythic mobs fail here.
		if (activeMob == null) return false;

		double amount = activeMob.getStatRegistry().get(stat);
		MythicLogger.debug(DebugLevel.CONDITION,  "Checking if mob has Stat type = " + stat.getKey() + ", value = " + value);
		MythicLogger.debug(DebugLevel.CONDITION,  "Returning " + amount);
		return value.equals(amount);
	}
}
