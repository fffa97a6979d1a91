/*
 * Passes when the block at a location matches any type in a configured list of block types. The
 * constructor resolves each listed name through the plugin bootstrap into block objects, and check
 * asks each of them whether it matches the location.
 */
package io.lumine.mythic.core.skills.conditions.all;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractBlock;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Collection;
import java.util.List;

/**
 * Tests the material type present at the target location
 */
@MythicCondition(author = "ExampleDev", name = "blockType", aliases = {"inblock", "insideblock" },
		description = "Tests the material type present at the target location")
public class BlockTypeCondition extends SkillCondition implements ILocationCondition {

	@MythicField(name = "types", aliases = { "types", "type", "t", "material", "mat", "m", }, description = "A list of materials to check")
	private Collection<AbstractBlock> types = Sets.newHashSet();

	public BlockTypeCondition(String line, MythicLineConfig mlc) {
		super(line);

		loadTypes(mlc);
	}

	private void loadTypes(MythicLineConfig mlc) {
		// Defaults to DIRT, and the keys block and b are also accepted here.
		List<String> blocks = mlc.getStringList(new String[]{"types", "type", "t", "material", "mat", "m", "block", "b"}, "DIRT", conditionVar);
		for (var blockName : blocks) {
			var block = getPlugin().getBootstrap().getBlock(blockName);
			if (block instanceof AbstractBlock.InvalidBlock) {
				MythicLogger.errorConditionConfig(this, mlc, "'" + blockName + "' is not a valid block type.");
				// Returning here stops loading at the first invalid name: entries resolved before
				// it stay, and later ones are dropped.
				return;
			}

			this.types.add(block);
		}
	}

	@Override
	public boolean check(AbstractLocation location) {
		for (var type : this.types) {
			if (type.matches(location)) {
				return true;
			}
		}

		// With no types loaded, for example when the first name was invalid, nothing can match and
		// the check always fails.
		return false;
	}
}
