/*
 * Counts the current skill's targets, preferring entity targets over location targets.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.IntegerPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "skill.targets",
        version = "5.6"
)
public class SkillTargetsPlaceholder extends GenericPlaceholder<Integer> implements IntegerPlaceholder {

    public SkillTargetsPlaceholder(GenericPlaceholderArguments arguments) {
        super(arguments);
    }

    @Override
    @Nullable
    public Integer applyWithMetaKeywords(PlaceholderContext placeholderContext) {
        if (placeholderContext.meta() instanceof SkillMetadata data) {
            // Entity targets win when both lists are non-empty, so 3 entity targets and 2 location
            // targets give 3.
            if (data.getEntityTargets() != null && !data.getEntityTargets().isEmpty()) {
                return data.getEntityTargets().size();
            }
            // Reached only when the entity target list is null or empty.
            if (data.getLocationTargets() != null && !data.getLocationTargets().isEmpty()) {
                return data.getLocationTargets().size();
            }
            // Null or empty target lists give 0, and so does a context whose meta is not
            // SkillMetadata.
            return 0;
        }
        return 0;
    }
}
