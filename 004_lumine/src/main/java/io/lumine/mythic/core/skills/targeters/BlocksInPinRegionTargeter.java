/*
 * Resolves two named pins at cast time and targets every block in the region spanned between them.
 * The constructor reads both pin names as placeholders. getLocations resolves each name against
 * the current skill data and looks it up in the plugin's pin manager. It takes the first stored
 * location of each pin as a corner and passes each block location of the region through mutate. If
 * either pin is not defined, it logs at the skill-check debug level and returns an empty list.
 */
package io.lumine.mythic.core.skills.targeters;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.serialize.Region;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.pins.Pin;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.Optional;

import org.bukkit.block.Block;

@MythicTargeter(author = "Corvane", name = "blocksInPinRegion", aliases = {}, description = "Targets the blocks in a pin region")
public class BlocksInPinRegionTargeter extends ILocationSelector {
	protected PlaceholderString pin1;
	protected PlaceholderString pin2;
	
	
	public BlocksInPinRegionTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
		
		pin1 = mlc.getPlaceholderString(new String[] {"pin1", "p1"}, null);
		if (pin1==null) {
			// Returning here leaves pin2 unread, so a missing pin1 is the only error reported for
			// this line.
			MythicLogger.errorTargeterConfig(this, mlc, "Pin1 name must be set.");
			return;
		}
		pin2 = mlc.getPlaceholderString(new String[] {"pin2", "p2"}, null);
		if (pin2==null) {
			MythicLogger.errorTargeterConfig(this, mlc, "Pin2 name must be set.");
			return;
		}
	}
	
	@Override
	public Collection<AbstractLocation> getLocations(SkillMetadata data) {
		
		Collection<AbstractLocation> targets = Lists.newArrayList();

		String strPin1 = pin1.get(data);
		Optional<Pin> maybePin1 = getPlugin().getPinManager().getPin(strPin1);
		if (maybePin1.isEmpty()) {
			MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "Pin {0} is not defined", strPin1);
			return targets;
		}
		// From here on, the local pin1 and pin2 shadow the placeholder fields of the same names.
		Pin pin1 = maybePin1.get();

		String strPin2 = pin2.get(data);
		Optional<Pin> maybePin2 = getPlugin().getPinManager().getPin(strPin2);
		if (maybePin2.isEmpty()) {
			MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "Pin {0} is not defined", strPin2);
			return targets;
		}
		Pin pin2 = maybePin2.get();
		
		Region region = Region.of(pin1.getLocations().get(0).toPosition(), pin2.getLocations().get(0).toPosition());
		for (Block block : region.getBlocks()) {
			AbstractLocation abstractLocation = BukkitAdapter.adapt(block.getLocation());
			targets.add(mutate(data, abstractLocation));
		}
		return targets;
	}

}
