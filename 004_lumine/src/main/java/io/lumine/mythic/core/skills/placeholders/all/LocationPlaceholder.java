/*
 * Shared base for the coordinate placeholders. Its constructor reads the first extra argument:
 * centered turns on block-centre output for subclasses, and double is accepted and marked as used
 * without changing the output.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.skills.placeholders.types.NumericEntityScopedPlaceholder;

import org.jetbrains.annotations.NotNull;

public abstract class LocationPlaceholder extends NumericEntityScopedPlaceholder {

    protected boolean centered = false;

    public LocationPlaceholder(@NotNull EntityScopedPlaceholderArguments context) {
        super(context);
        var maybeArg = getPlaceholderSegmentsManager().getExtraArg(0);
        if (maybeArg == null) {
            initializeMetaKeywords();
            return; // Nothing to do here
        }
        String arg = maybeArg.key();
        // Any other word is neither marked nor acted on, and centered stays false.
        if (arg.equals("double")) {
            usedPlaceholderArguments.set(1);
        } else if (arg.equals("centered")) {
            usedPlaceholderArguments.set(1);
            this.centered = true;
        }
        initializeMetaKeywords();
    }
}
