/*
 * Passes when the block at the target location is a liquid or a waterlogged block; the liquid test
 * runs first, and a block that can hold water but currently does not fails.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.block.data.Waterlogged;

@MythicCondition(
		author = "Kestrel",
		name = "inLiquid",
		aliases = { "insideliquid", "isinliquid" },
		description = "Tests if the target location is a liquid or waterlogged block"
)
public class InLiquidCondition extends SkillCondition implements ILocationCondition {

	public InLiquidCondition(String line, MythicLineConfig mlc) {
		super(line);
	}

    @Override
	public boolean check(AbstractLocation location) {
	    // True if location is a liquid
        if (location.getBlock().isLiquid()) return true;
        // True if location is a waterlogged block
        if (location.getBlock().getBlockData() instanceof Waterlogged waterlogged) return waterlogged.isWaterlogged();

		// Blocks that are neither liquid nor waterloggable, such as air or stone, end here.
		return false;
	}
	
}
