/*
 * Ends the auras that carry a given tag on a targeted entity, up to a count limit. The tag and
 * limit are placeholders resolved on each cast against the metadata and the target. Each matching
 * tracker returned by the target's registry is terminated whole, whatever its stacks. Every path
 * returns SUCCESS.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.skills.auras.AuraRegistry;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
        author = "Ashijin",
        name = "auraRemoveTagged",
        aliases = {"removetaggedaura", "removeauratag"},
        description = "Removes auras that have the given tag from the target.")
public class AuraRemoveTagMechanic extends SkillMechanic implements ITargetedEntitySkill {

    @MythicField(
            name = "tag",
            aliases = {"tags", "t"},
            description = "The aura tag to remove from the target.")
    private final PlaceholderString auraTag;

    @MythicField(
            name = "limit",
            aliases = {"count", "amount", "a"},
            description = "The maximum number of auras to remove",
            defValue = "2147483647")
    private final PlaceholderInt limit;

    public AuraRemoveTagMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        // With no tag option the tag falls back to the literal default, so only auras tagged that
        // way would match.
        auraTag = mlc.getPlaceholderString(
                new String[]{"tag", "tags", "t"}, "default");
        limit = mlc.getPlaceholderInteger(
                new String[]{"amount", "count", "limit", "a"}, Integer.MAX_VALUE, new String[0]);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        String tag = auraTag.get(data, target);
        // A tag that resolves to null or empty ends the cast without looking up the registry.
        if (tag == null || tag.isEmpty()) {
            return SkillResult.SUCCESS;
        }
        int remaining = limit.get(data, target);
        // A limit of zero or less removes nothing. Without this guard, the loop would end one aura
        // before it first checks the count.
        if (remaining <= 0) {
            return SkillResult.SUCCESS;
        }
        AuraRegistry registry = getPlugin().getSkillManager().getAuraManager().getAuraRegistry(target);
        // Example: limit 2 with three tagged auras terminates the first two that getAurasByTag
        // returns, then breaks. The default Integer.MAX_VALUE ends them all.
        for (Aura.AuraTracker aura : registry.getAurasByTag(tag)) {
            aura.terminateFromRegistry();
            remaining--;
            if (remaining <= 0) {
                break;
            }
        }
        return SkillResult.SUCCESS;
    }

}
