/*
 * Resolves a named parameter of the current skill from the wildcard part of skill.*, and only for
 * contexts whose meta is SkillMetadata; any other context gives null. The name may carry its own
 * fallback after a pipe, and otherwise the inherited default value is used. A parameter missing
 * from the metadata resolves to that fallback.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.segments.SegmentSource;
import io.lumine.mythic.core.skills.placeholders.segments.types.ResolvedPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "skill.*",
        version = "5.6"
)
public class SkillParameterPlaceholder extends GenericPlaceholder<String> implements StringPlaceholder {

    private final ResolvedPlaceholderSegment<PlaceholderString> parameter = getPlaceholderString(0, SegmentSource.WILDCARD_ARGS);

    public SkillParameterPlaceholder(GenericPlaceholderArguments metaContext) {
        super(metaContext);
    }

    @Override
    @Nullable
    public String applyWithMetaKeywords(PlaceholderContext context) {
        // An unresolved name becomes the literal [Invalid], which is then looked up as a parameter
        // name like any other.
        String parameterName = this.parameter.getOrDefault(context, PlaceholderString::get, "[Invalid]");

        String defaultValue;
        if (context.meta() instanceof SkillMetadata data) {
            defaultValue = null;
            if (parameterName.contains("|")) {
                // For example, damage|5 gives the name damage and the fallback 5. For damage|, the
                // split returns a single element because trailing empty strings are dropped, so
                // split[1] throws and the fallback stays null.
                String[] split = parameterName.split("\\|");
                parameterName = split[0];

                try {
                    defaultValue = split[1];
                } catch (ArrayIndexOutOfBoundsException ignored) {
                    // no default given after the separator
                }
            } else if (this.defaultValue != null) {
                defaultValue = this.defaultValue.get(context);
            }


            // The key is lower-cased before lookup, so Damage and damage read the same entry.
            String parameter = (String) data.getParameters().get(parameterName.toLowerCase());
            return parameter == null ? defaultValue : parameter;
        }
        return null;
    }
}
