/*
 * Checks whether the block at a location matches a configured list of block types, and delegates
 * every check to a matcher that is built later, in a task queued to run after reload.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractBlockMatcher;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.List;

@MythicCondition(
        author = "Ashijin",
        name = "blockType",
        aliases = {"inblock", "insideblock"},
        description = "Tests the material type present at the target location"
)
public class BlockTypeCondition extends SkillCondition implements ILocationCondition {

    @MythicField(
            name = "types",
            aliases = {"block", "b", "type", "t", "material", "mat", "m"},
            description = "A list of materials to check"
    )
    private AbstractBlockMatcher matcher;

    public BlockTypeCondition(String line, MythicLineConfig mlc) {
        super(line);

        // queue the loading
        getPlugin().getClock().queuePostReload(() -> {
            // With no type key the list defaults to DIRT. The matcher stays null until this queued
            // task runs, so check depends on the post-reload queue having been processed.
            List<String> list = mlc.getStringList(new String[]{"types", "type", "t", "material", "mat", "m", "block", "b"}, "DIRT", conditionVar);
            matcher = getPlugin().getBootstrap().getBlockMatcher(list);
        });
    }

    @Override
    public boolean check(AbstractLocation location) {
        return matcher.matches(location);
    }
}
