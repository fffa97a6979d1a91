/*
 * Resolves trigger.raytrace (alias trigger.raycast) by running the inherited rayCast from the
 * triggering entity's Bukkit entity out to a maximum distance fixed at construction.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder = "trigger.raytrace", aliases = "trigger.raycast")
public class TriggerRayTracePlaceholder extends RayTracePlaceholder implements MetaPlaceholder {

    public TriggerRayTracePlaceholder(PlaceholderExecutor manager, String[] args) {
		// Zero arguments give 4.5, and one argument is parsed as the distance. Two arguments are
		// joined as whole and fractional parts, so 3 and 25 give 3.25. Any further arguments are
		// ignored.
		if (args.length == 0) {
			this.maxDistance = 4.5;
		} else if (args.length == 1) {
			this.maxDistance = Double.parseDouble(args[0]);
		} else {
			this.maxDistance = Double.parseDouble(args[0] + "." + args[1]);
		}
	}

	private final double maxDistance;

	@Override
	public String apply(PlaceholderMeta placeholderMeta, String args) {
		return rayCast(placeholderMeta.getTrigger().getBukkitEntity(), maxDistance);
	}

}
