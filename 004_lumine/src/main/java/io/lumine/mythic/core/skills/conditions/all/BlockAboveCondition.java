/*
 * Tests whether the block some number of blocks above a location matches a configured material
 * list. Both check entry points resolve a base location and the y offset, then hand off to
 * checkLocation, which makes sure the block matcher exists, offsets a copy of the location and
 * runs the match. The matcher is built once the plugin reload finishes, with a lazy retry inside
 * checkLocation if it is still missing.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractBlockMatcher;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.api.skills.conditions.ISkillMetaCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.List;

@MythicCondition(author = "Quillmark", name = "blockAbove", aliases = { "aboveBlock" }, description = "Tests the material type present above a location") 
public class BlockAboveCondition extends SkillCondition implements ILocationCondition, ISkillMetaCondition {

	@MythicField(name = "types", aliases = { "block", "b", "type", "t", "material", "mat", "m" }, description = "A list of materials to check")
	private AbstractBlockMatcher matcher;

	// Raw material names are kept so the matcher can be built from them at any later time. The
	// default is the single entry DIRT.
	private final List<String> materialList;

	@MythicField(name = "y", aliases = { "offset", "o", "amount", "a" }, description = "Amount above the evaluated location to check")
	private final PlaceholderInt yOffset;

	public BlockAboveCondition(String line, MythicLineConfig mlc) {
		super(line);

		// Defaults to 1, so with no option an origin at y=64 is tested against the block at y=65.
		this.yOffset = mlc.getPlaceholderInteger(new String[] {"y", "offset", "o", "amount", "a"}, 1, conditionVar);
		this.materialList = mlc.getStringList(new String[] {"types", "type", "t", "material", "mat", "m", "block", "b"}, "DIRT", conditionVar);

		// Runs after the reload completes. Until then matcher stays null and checkLocation builds
		// it on demand.
		getPlugin().getClock().queuePostReload(() -> {
			matcher = getPlugin().getBootstrap().getBlockMatcher(this.materialList);
		});
	}
    
    @Override
    public boolean check(AbstractLocation location) {
        return checkLocation(location, yOffset.get());
    }

    @Override
    public boolean check(SkillMetadata meta) {
        // Uses the skill origin when present and otherwise the caster's location. Here the offset
        // placeholder may resolve against the metadata.
        AbstractLocation origin = meta.getOrigin() != null ? meta.getOrigin() : meta.getCaster().getLocation();
        return checkLocation(origin, yOffset.get(meta));
    }

    private boolean checkLocation(AbstractLocation baseLocation, int y) {
		if (baseLocation == null)
			return false;
			
		// Ensure that matcher is ready
		if (matcher == null) {
			try {
				matcher = getPlugin().getBootstrap().getBlockMatcher(this.materialList);
			} catch (Throwable ex) {
				// Any Throwable from building the matcher is logged against this condition, and
				// the check fails instead of propagating the error.
				MythicLogger.errorCondition(this, "Failed to initialize BlockMatcher");
				return false;
			}
		}

		// Covers the lookup itself returning null.
		if (matcher == null) {
			return false;
		}

    	// Start from location
        AbstractLocation checkLocation = baseLocation.clone()
            .add(0, y, 0);
		
		// We have to ensure that the block is reachable first
		if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(BukkitAdapter.adapt(checkLocation))) {
            // On Folia, a block in a region this thread does not own is read on that region's
            // scheduler, and join blocks here until the answer comes back. A null result counts as
            // false.
            Boolean result = Schedulers.of(BukkitAdapter.adapt(checkLocation)).supply(() -> matcher.matches(checkLocation)).join();
			
			// Sanitize
			return result != null ? result : false;
		}

		return matcher.matches(checkLocation);
	}
}
