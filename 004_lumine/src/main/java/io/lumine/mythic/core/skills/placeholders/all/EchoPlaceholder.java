package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.segments.types.ResolvedPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

/**
 * Utility placeholder that returns the first argument of the placeholder.
 * <br>
 * <b>Placeholder Meta:</b><br>
 * {@link SkillMetadata} - The skill metadata.<br> <br>
 * <br>
 * <b>Placeholder Arguments:</b>
 * <ul>
 * <li><code>input</code> - (Defaults to "UNDEFINED") The string to return</li>
 * </ul>
 * <br>
 * <b>Placeholders:</b><br> <code>echo</code> - Returns the first
 * argument of the placeholder.
 *
 */
@MythicPlaceholder(placeholder = "echo", version = "5.2", usedPlaceholderArguments = -1)
public class EchoPlaceholder extends GenericPlaceholder<String> implements StringPlaceholder {

    /**
     * Field initializers run after super(arguments) returns, so the parsed arguments are already
     * available here.
     */
    private final ResolvedPlaceholderSegment<PlaceholderString> arg = getPlaceholderString(0, "echo");

    public EchoPlaceholder(GenericPlaceholderArguments arguments) {
        super(arguments);
        // Runs after the field above is assigned, so arg exists by the time meta keywords are
        // initialized.
        this.initializeMetaKeywords();
    }

    @Override
    public @Nullable String applyWithMetaKeywords(PlaceholderContext placeholderContext) {
        // An absent argument gives the literal "UNDEFINED", not null or an empty string.
        return this.arg.getOrDefault(placeholderContext, PlaceholderString::get, "UNDEFINED");
    }
}
