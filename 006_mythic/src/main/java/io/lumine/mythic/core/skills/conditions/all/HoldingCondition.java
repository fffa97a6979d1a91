/*
 * Tests whether a living target's main-hand item satisfies an item matcher that is built from the
 * condition's config when the condition is constructed. The check rejects a missing matcher, a
 * non-living target or an empty hand before it delegates to the matcher, and it logs each
 * rejection at condition debug level.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemMatcher;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Optional;

@MythicCondition(author = "Vellmor", name = "holding", aliases = {}, description = "Checks if the target is holding a given material")
public class HoldingCondition extends SkillCondition implements IEntityCondition {
    @MythicField(name = "types", aliases = {"types", "type", "t", "material", "mat", "m", "item", "i"}, description = "A list of materials to check")
    private AbstractItemMatcher matcher;

    public HoldingCondition(String line, MythicLineConfig mlc) {
        super(line);

        // Built once from the line config and the condition variable, and reused by every later
        // check.
        matcher = getPlugin().getBootstrap().getItemMatcher(mlc, conditionVar);
    }

    @Override
    public boolean check(AbstractEntity target) {
        if (matcher == null) {
            MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Matcher is null, something went wrong on load");
            return false;
        }

        // Non-living targets fail before their hand is read.
        if (!target.isLiving()) {
            MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Target is not living entity");
            return false;
        }

        Optional<AbstractItemStack> maybeItem = target.getItemMainHand();
        if (maybeItem.isEmpty()) {
            MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "No item in hand");
            return false;
        }

        AbstractItemStack holding = maybeItem.get();

        // The result is whatever the matcher decides for the held stack, with no further filtering
        // here.
        return matcher.matches(holding);
    }
}
