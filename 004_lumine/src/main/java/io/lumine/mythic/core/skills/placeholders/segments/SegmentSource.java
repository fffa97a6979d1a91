/*
 * Names which segment view a resolver reads from, binding each constant to the matching manager
 * lookup so callers apply getArg with a manager and an index.
 */
package io.lumine.mythic.core.skills.placeholders.segments;

import io.lumine.mythic.core.skills.placeholders.segments.types.GenericPlaceholderSegment;

import java.util.function.BiFunction;

public enum SegmentSource {

    ALL_ARGS(PlaceholderSegmentsManager::getArg),
    EXTRA_ARGS(PlaceholderSegmentsManager::getExtraArg),
    WILDCARD_ARGS(PlaceholderSegmentsManager::getWildcardArg);

    public final BiFunction<PlaceholderSegmentsManager, Integer, GenericPlaceholderSegment> getArg;

    SegmentSource(BiFunction<PlaceholderSegmentsManager, Integer, GenericPlaceholderSegment> get) {
        this.getArg = get;
    }
}
