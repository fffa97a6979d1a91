/*
 * Matches the block beneath a location against a set of block types parsed once from the config.
 * The constructor resolves each configured name through the bootstrap into an AbstractBlock and
 * stores it in a hash set. The check then lowers the location slightly and returns true as soon as
 * any stored type matches it.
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

@MythicCondition(
        author = "Rowan Vale",
        name = "onBlock",
        aliases = {},
        description = "Matches the block the target entity is standing on"
)
public class OnBlockCondition extends SkillCondition implements ILocationCondition {

    @MythicField(
            name = "material",
            aliases = {"m"},
            description = "A list of materials"
    )
    private Collection<AbstractBlock> types = Sets.newHashSet();

    public OnBlockCondition(String line, MythicLineConfig mlc) {
        super(line);

        // Eight keys are accepted for the list, and STONE is used when none is given.
        List<String> materials = mlc.getStringList(new String[]{"types", "type", "t", "material", "mat", "m", "block", "b"}, "STONE");
        for (String materialName : materials) {
            try {
                AbstractBlock block = getPlugin().getBootstrap().getBlock(materialName);

                // This is not a valid block type
                if (block instanceof AbstractBlock.InvalidBlock) {
                    MythicLogger.errorConditionConfig(this, mlc, "'" + materialName + "' is not a valid block type.");
                    // An unrecognised name logs an error and ends parsing, so names after it in
                    // the list are not added. An exception from the lookup only logs and moves on
                    // to the next name.
                    return;
                }

                // Add it to the collection
                types.add(block);
            } catch (Exception ex) {

                // The material does not exist
                MythicLogger.errorConditionConfig(this, mlc, "'" + materialName + "' is not a valid Material");
            }
        }
    }

    @Override
    public boolean check(AbstractLocation target) {
        // Subtract 0.1 y to make sure getBlock() returns the block below the player and not the player itself.
        AbstractLocation location = target.clone().subtract(0, .1, 0);
        for (AbstractBlock type : types) {
            if (!type.matches(location)) continue;
            return true;
        }
        // An empty set, such as after the first name is rejected, never matches.
        return false;
    }
}
