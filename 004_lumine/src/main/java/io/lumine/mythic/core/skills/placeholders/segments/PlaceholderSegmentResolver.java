/*
 * Builds the value of one placeholder option from two sources in turn: a getter over the
 * placeholder's line config, then a positional segment taken from the segment manager. Each
 * outcome is wrapped in a new ResolvedPlaceholderSegment with the config it came from, or null
 * when the default is used. Resolving an extra argument also raises the placeholder's count of
 * used arguments until its meta keywords have been set up.
 */
package io.lumine.mythic.core.skills.placeholders.segments;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.segments.types.GenericPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.segments.types.ResolvedPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;

import java.util.Collection;
import java.util.function.Function;

import lombok.Builder;
import lombok.Singular;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Builder
public final class PlaceholderSegmentResolver<PARSER> {

    @NotNull
    private GenericPlaceholder<?> placeholder;

    @Nullable
    private PARSER defaultValue;

    /**
     * Tried first; a null result falls through to segment lookup.
     */
    private Function<MythicLineConfig, PARSER> mlcGetter;

    /**
     * When null, no segment is looked up and the default is returned.
     */
    @Nullable
    private Integer segIndex;

    /**
     * Turns the accepted segment key into the result value.
     */
    private Function<String, PARSER> segValueParser;

    /**
     * Each checker must accept the key; the first refusal returns the default.
     */
    @Singular(ignoreNullCollections = true)
    private final Collection<Function<String, Boolean>> segValueCheckers;

    @Builder.Default
    private SegmentSource listSource = SegmentSource.EXTRA_ARGS;

    @NotNull
    @Contract(" -> new")
    public ResolvedPlaceholderSegment<PARSER> get() {
        final MythicLineConfig config = this.placeholder.getInstanceData().config;

        // (!) We have some mL config and mlc getter? (!)
        if(config != null && this.mlcGetter != null) {
            PARSER resolved = this.mlcGetter.apply(config);
            if(resolved != null) {
                return new ResolvedPlaceholderSegment<>(resolved, config);
            }
        }
        // (!) Continue to search for args? (!)

        if(this.segIndex != null) {
            GenericPlaceholderSegment seg = this.listSource.getArg.apply(this.placeholder.getPlaceholderSegmentsManager(), this.segIndex);

            if(seg == null) {
                // No segment at that position, so the default is used with no config.
                return new ResolvedPlaceholderSegment<>(this.defaultValue, null);
            }

            if(!this.segValueCheckers.isEmpty()) {
                for(Function<String, Boolean> checker : this.segValueCheckers) {
                    if (!checker.apply(seg.key())) {
                        return new ResolvedPlaceholderSegment<>(this.defaultValue, null);
                    }
                }
            }

            // Only extra arguments are counted, and only before meta keywords are initialized; the
            // count only grows, e.g. segIndex 2 with a count of 1 sets it to 3.
            if (this.listSource == SegmentSource.EXTRA_ARGS && !this.placeholder.isMetaKeywordsHaveBeenInitialized() && this.placeholder.getUsedPlaceholderArguments().get() <= this.segIndex) {
                this.placeholder.getUsedPlaceholderArguments().set(this.segIndex + 1);
            }

            return new ResolvedPlaceholderSegment<>(this.segValueParser.apply(seg.key()), seg.config());
        }

        return new ResolvedPlaceholderSegment<>(this.defaultValue, null);
    }
}
