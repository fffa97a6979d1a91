/*
 * Tests whether the block that triggered a skill matches a configured list of materials. The
 * constructor queues the matcher to be built after the plugin's reload, so the matcher exists only
 * once that task has run. check reads the triggering block from the skill metadata under the key
 * block and hands its location to the matcher.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractBlockMatcher;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.ISkillMetaCondition;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.List;
import java.util.Optional;

import org.bukkit.block.Block;

@MythicCondition(
        author = "CoreDev",
        name = "triggerBlockType",
        aliases = "triggeringBlockType",
        description = "Tests the material type that triggered the skill"
)
public class TriggerBlockTypeCondition extends SkillCondition implements ISkillMetaCondition {

    /**
     * Assigned inside the post-reload task, not in the constructor body itself.
     */
    @MythicField(
            name = "types",
            aliases = { "types", "type", "t", "material", "mat", "m" },
            description = "A list of materials to check"
    )
    private AbstractBlockMatcher matcher;

    public TriggerBlockTypeCondition(String line, MythicLineConfig mlc) {
        super(line);

        getPlugin().getClock().queuePostReload(() -> {

            // Also accepts block and b as keys besides those listed on the field, and defaults to
            // a single DIRT entry.
            List<String> list = mlc.getStringList(new String[] { "types", "type", "t", "material", "mat", "m", "block", "b"}, "DIRT", conditionVar);
            matcher = getPlugin().getBootstrap().getBlockMatcher(list);
        });
    }

    @Override
    public boolean check(SkillMetadata meta) {

        // The block entry is cast to a Bukkit Block, and its location is adapted so the matcher
        // can test the block at that spot.
        Optional<Object> maybe = meta.getMetadata("block");
        if (maybe.isPresent()) {
            Block block = (Block) maybe.get();
            AbstractLocation location = BukkitAdapter.adapt(block.getLocation());

            return matcher.matches(location);
        }

        // A skill whose metadata has no block entry fails.
        return false;
    }
}
