/*
 * Resolves throwstrength, or throwstr, to the strength of a throw recorded in the trigger metadata
 * of a skill. An optional first extra argument chooses the horizontal part, the vertical part or
 * the combined magnitude, and is parsed once in the constructor. Resolution reads both strengths
 * from ThrownMetadata and returns the chosen component. Any other context gives 0.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.segments.types.GenericPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.NumericEntityScopedPlaceholder;
import io.lumine.mythic.core.skills.triggers.meta.ThrownMetadata;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(
        placeholder = "throwstrength",
        aliases = {"throwstr"},
        usedPlaceholderArguments = -1
)
public class ThrowStrengthPlaceholder extends NumericEntityScopedPlaceholder {
    // Lists the components that the optional argument can select.
    private enum StrengthComponent {
        HORIZONTAL,
        VERTICAL,
        TOTAL;

        /**
         * Matching ignores case under Locale.ROOT, so "H" and "Mag" are accepted. A null or
         * unknown key gives null, which the constructor treats as "no component argument".
         */
        static StrengthComponent fromKey(@Nullable String key) {
            if (key == null) return null;
            return switch (key.toLowerCase(Locale.ROOT)) {
                case "x", "h", "horizontal", "strength" -> HORIZONTAL;
                case "y", "v", "vertical", "up", "ystrength", "strengthy" -> VERTICAL;
                case "total", "t", "length", "len", "magnitude", "mag" -> TOTAL;
                default -> null;
            };
        }
    }

    private final StrengthComponent component;

    public ThrowStrengthPlaceholder(EntityScopedPlaceholder.EntityScopedPlaceholderArguments context) {
        super(context);

        // Without a recognised argument the placeholder reports the combined magnitude.
        StrengthComponent parsedComponent = StrengthComponent.TOTAL;

        // Only the first extra argument is inspected.
        GenericPlaceholderSegment maybeArg = getPlaceholderSegmentsManager().getExtraArg(0);
        if (maybeArg != null) {
            StrengthComponent maybeComponent = StrengthComponent.fromKey(maybeArg.key());
            // A recognised key is taken as the component and counted as one used argument. An
            // unrecognised key leaves both the component (TOTAL) and the used-argument count
            // unchanged.
            if (maybeComponent != null) {
                parsedComponent = maybeComponent;
                this.usedPlaceholderArguments.set(1);
            }
        }

        this.component = parsedComponent;
        // This runs last, after the used-argument count may have been set to 1.
        this.initializeMetaKeywords();
    }

    @Override
    public @Nullable Number applyToScopeWithNumericFormatting(final PlaceholderContext placeholderContext) {
        // A value comes only from skill metadata whose trigger metadata is ThrownMetadata. Every
        // other case falls through to 0 rather than null.
        if (placeholderContext.meta() instanceof SkillMetadata skillMetadata) {
            if (skillMetadata.getTriggerMetadata() instanceof ThrownMetadata thrownMetadata) {
                final double horizontal = thrownMetadata.getThrowStrength();
                final double vertical = thrownMetadata.getThrowStrengthY();
                return switch (this.component) {
                    case HORIZONTAL -> horizontal;
                    case VERTICAL -> vertical;
                    // The two strengths are combined as the sides of a right triangle: horizontal
                    // 3 and vertical 4 give sqrt(9 + 16) = 5.
                    case TOTAL -> Math.sqrt((horizontal * horizontal) + (vertical * vertical));
                };
            }
        }
        return 0D;
    }
}
