/*
 * Stores the segments of a placeholder in one list and gives three views of it: direct positions,
 * positions counted from the start of the extra arguments, and positions looked up through a list
 * of wildcard indexes. Every lookup returns null when out of range, so callers get null rather
 * than an exception.
 */
package io.lumine.mythic.core.skills.placeholders.segments;

import io.lumine.mythic.core.skills.placeholders.segments.types.GenericPlaceholderSegment;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Builder
public final class PlaceholderSegmentsManager {

    @NotNull
    @Singular
    @Getter
    private final List<GenericPlaceholderSegment> allArgs;

    @NotNull
    @Singular("wildcardArgsIndex")
    private final List<Integer> wildcardArgsIndexes;

    /**
     * A start of zero or below means there are no extra arguments.
     */
    private final int extraArgsStartIndex;

    @Nullable
    public GenericPlaceholderSegment getArg(int index) {
        if(index >= this.allArgs.size() || index < 0) {
            return null;
        }
        return this.allArgs.get(index);
    }

    public List<GenericPlaceholderSegment> getExtraArgs() {
        // With five segments and a start of 2 this returns segments 2 to 4; the sublist is a live
        // view backed by allArgs.
        if(this.extraArgsStartIndex <= 0 || this.extraArgsStartIndex > this.allArgs.size()) {
            return List.of();
        }
        return this.allArgs.subList(this.extraArgsStartIndex, this.allArgs.size());
    }

    @Nullable
    public GenericPlaceholderSegment getExtraArg(int i) {
        if(this.extraArgsStartIndex <= 0 || i < 0) {
            return null;
        }
        // With a start of 2, i = 1 maps to position 3; if only four segments exist, i = 2 maps to
        // position 4 and returns null.
        final int index = this.extraArgsStartIndex + i;
        if(index >= this.allArgs.size()) {
            return null;
        }

        return this.allArgs.get(index);
    }

    @Nullable
    public GenericPlaceholderSegment getWildcardArg(int i) {
        if(i < 0 || i >= this.wildcardArgsIndexes.size()) {
            return null;
        }

        // Two-step lookup: the wildcard number selects a stored position, which then selects the
        // segment.
        Integer index = this.wildcardArgsIndexes.get(i);
        if(index == null || index < 0 || index >= this.allArgs.size()) {
            return null;
        }
        return this.allArgs.get(index);
    }
}
