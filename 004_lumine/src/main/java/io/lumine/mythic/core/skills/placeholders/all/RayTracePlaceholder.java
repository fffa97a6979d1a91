/*
 * Resolves to the name of the block material that a living entity is looking at, or AIR when
 * nothing is hit. The constructor fixes the maximum distance once: from the line config, from one
 * or two placeholder arguments, or from a default of 4.5. Each evaluation then resolves the scoped
 * entity and that distance against the context and casts a block ray from the entity's eyes.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.RayTraceResult;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(
    placeholder = "raytrace",
    aliases = "raycast",
    usedPlaceholderArguments = -1
)
public class RayTracePlaceholder extends EntityScopedPlaceholder<String> implements StringPlaceholder {

    /**
     * Kept as a PlaceholderDouble rather than a plain number, so applyToScope resolves it against
     * each context through get.
     */
    private final PlaceholderDouble maxDistance;


    public RayTracePlaceholder(EntityScopedPlaceholderArguments context) {
        super(context);

        MythicLineConfig config = context.config;

        // The config keys maxdistance and md take precedence over positional arguments, and 4.5
        // applies when neither key is set.
        if (config != null) {
            this.maxDistance = config.getPlaceholderDouble(new String[]{ "maxdistance","md" }, 4.5);

        } else if (this.args != null && this.args.length != 0) {
            if (this.args.length == 1) {
                // The annotation declares -1 arguments, so each branch sets the count it actually
                // consumed.
                this.usedPlaceholderArguments.set(1);
                this.maxDistance = PlaceholderDouble.of(this.args[0]);
            } else {
                // Two or more arguments are read as the whole and fractional parts of one number,
                // so arguments 3 and 5 give "3.5". Any arguments after the second are not read.
                this.usedPlaceholderArguments.set(2);
                this.maxDistance = PlaceholderDouble.of(this.args[0] + "." + this.args[1]);
            }

        } else {
            this.maxDistance = PlaceholderDouble.of("4.5");
        }


        initializeMetaKeywords();
    }

    private String rayCast(Entity entity, double maxDistance) {

        if (entity instanceof LivingEntity livingEntity) {

            // The ray starts at eye height, follows the facing direction of the entity's location
            // and stops after maxDistance blocks.
            RayTraceResult rayTraceResult = entity.getWorld().rayTraceBlocks(livingEntity.getEyeLocation(), entity.getLocation().getDirection(), maxDistance);
            if (rayTraceResult != null) {
                Block targetBlock = rayTraceResult.getHitBlock();
                if (targetBlock != null) {
                    Material blockType = targetBlock.getType();
                    // Gives the material constant's name, for example STONE.
                    return blockType.toString();
                }
            }
            // A null result and a result with no hit block both give AIR, as does a non-living
            // entity below, so this method never returns null.
            return "AIR";
        }
        return "AIR";
    }

    @Override
    @Nullable
    public String applyToScope(PlaceholderContext placeholderContext) {
        return rayCast(
                this.getEntity.get(placeholderContext).getBukkitEntity(),
                this.maxDistance.get(placeholderContext)
        );
    }
}
