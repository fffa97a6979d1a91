/*
 * Resolves caster.raytrace (alias caster.raycast) by ray casting from the caster's Bukkit entity,
 * using the inherited rayCast helper and a maximum distance fixed at construction.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder = "caster.raytrace", aliases = "caster.raycast")
public class CasterRayTracePlaceholder extends RayTracePlaceholder implements MetaPlaceholder {
    private final double maxDistance;

    public CasterRayTracePlaceholder(PlaceholderExecutor manager, String[] args) {
        // With no arguments the distance is 4.5, and one argument is parsed as the distance. With
        // two or more, the first two are rejoined around a dot, so {"6","5"} becomes 6.5 and later
        // arguments are ignored. Text that is not a number throws NumberFormatException.
        if (args.length == 0)
            maxDistance = 4.5;
        else if (args.length == 1)
            maxDistance = Double.parseDouble(args[0]);
        else
            maxDistance = Double.parseDouble(args[0] + "." + args[1]);
    }

    @Override
    public String apply(PlaceholderMeta placeholderMeta, String s) {
        return rayCast(
                placeholderMeta.getCaster().getEntity().getBukkitEntity(),
                maxDistance
        );
    }
}
