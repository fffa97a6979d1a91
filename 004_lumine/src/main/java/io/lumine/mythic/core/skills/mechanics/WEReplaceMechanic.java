/*
 * Replaces blocks inside a box with a single block type when cast. The cast reads the box's two
 * corners from its region targeter. It then resolves the placeholder 'from' list and 'to' value
 * against the cast's metadata and passes all three to Regions.replaceRegion. A missing or wrong
 * targeter, a null corner or an unknown material name stops the cast with INVALID_CONFIG before
 * any block changes.
 */
package io.lumine.mythic.core.skills.mechanics;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.serialize.Position;
import io.lumine.mythic.bukkit.utils.serialize.Region;
import io.lumine.mythic.bukkit.utils.worldedit.Regions;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.logging.MythicLogger.DebugLevel;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.SkillTargeter;
import io.lumine.mythic.core.skills.targeters.RegionTargeter;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.List;
import java.util.Optional;

import org.bukkit.Material;

@MythicMechanic(
        author = "Mechwright",
        name = "worldEditReplace",
        aliases = {"weReplace"},
        premium = true,
        version = "5.2",
        description = "Replaces blocks in a region using WorldEdit"
)
public class WEReplaceMechanic extends SkillMechanic implements INoTargetSkill {
	
	@MythicField(name = "from", aliases = {"f"}, description = "The block to replace", defValue = "AIR")
	private PlaceholderString from;
	
	@MythicField(name = "to", aliases = {"t"}, description = "The block to replace with", defValue = "AIR")
	private PlaceholderString to;
	
	public WEReplaceMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		
		// Both strings default to AIR and stay unresolved here; they are filled in on each cast
		// from the SkillMetadata.
		this.from = mlc.getPlaceholderString(new String[] {"from", "f"}, "AIR");
		this.to = mlc.getPlaceholderString(new String[] {"to", "t"}, "AIR");
	}
	
	@Override
	public SkillResult cast(SkillMetadata data) {
		
		// Only a RegionTargeter supplies the min and max corners this mechanic needs, so a missing
		// targeter and any other targeter kind both log the same config error.
		final Optional<SkillTargeter> maybeTargeter = this.getTargeter();
		if (maybeTargeter.isEmpty()) {
			MythicLogger.errorMechanicConfig(this, config, "Mechanic requires a region-targeting targeter");
			return SkillResult.INVALID_CONFIG;
		}
		SkillTargeter targeter = maybeTargeter.get();
		if (!(targeter instanceof RegionTargeter regionTargeter)) {
			MythicLogger.errorMechanicConfig(this, config, "Mechanic requires a region-targeting targeter");
			return SkillResult.INVALID_CONFIG;
		}
		
		Position min = regionTargeter.getMin(data), max = regionTargeter.getMax(data);
		// A null corner returns INVALID_CONFIG without logging, unlike the targeter checks above.
		if (min == null || max == null) {
			return SkillResult.INVALID_CONFIG;
		}
		
		Region region = Region.of(min, max);
		
		final List<Material> from;
		try {
			from = Lists.newArrayList();
			// The resolved text is split on commas with no trimming. For example, 'stone,dirt'
			// gives [STONE, DIRT], but 'stone, dirt' passes ' DIRT' to valueOf, which throws, so
			// the cast ends in the catch below.
			for (String spl : this.from.get(data).split(",")) {
				from.add(Material.valueOf(spl.toUpperCase()));
			}
		}
		catch (Error | Exception ex) {
			MythicLogger.errorMechanicConfig(this, config, "Invalid input for 'from' attribute");
			return SkillResult.INVALID_CONFIG;
		}
		
		final Material to;
		try {
			// Only one material name is accepted here, so a comma list fails valueOf and ends the
			// cast.
			to = Material.valueOf(this.to.get(data).toUpperCase());
		} catch (Error | Exception ex) {
			MythicLogger.errorMechanicConfig(this, config, "Invalid input for 'to' attribute");
			return SkillResult.INVALID_CONFIG;
		}
		
		MythicLogger.debug(DebugLevel.MECHANIC, "Replacing blocks in {0}", region.toString());
		// The replacement is reached only after the region and both materials have resolved, so a
		// config error never changes any blocks.
		Regions.replaceRegion(region, from, to);
		
		return SkillResult.SUCCESS;
	}

}
