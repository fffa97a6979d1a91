/*
 * Exposes the power value of the current skill metadata as a float.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.FloatPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "skill.power",
        version = "5.11"
)
public class SkillPowerPlaceholder extends GenericPlaceholder<Float> implements FloatPlaceholder {

    public SkillPowerPlaceholder(GenericPlaceholderArguments metaContext) {
        super(metaContext);
    }

    @Override
    @Nullable
    public Float applyWithMetaKeywords(PlaceholderContext placeholderContext) {
        // A context without skill metadata gives 0 rather than null.
        return placeholderContext.getSkillMetadata().map(SkillMetadata::getPower).orElse(0f);
    }
}
