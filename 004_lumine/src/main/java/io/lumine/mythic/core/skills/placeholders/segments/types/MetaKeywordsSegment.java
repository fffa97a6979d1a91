/*
 * Turns raw placeholder segments into meta-keyword segments. Each key is wrapped as a polymorphic
 * placeholder and keeps its config, and each segment gets its own empty, mutable attribute map to
 * be filled later.
 */
package io.lumine.mythic.core.skills.placeholders.segments.types;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public record MetaKeywordsSegment(@NotNull PolymorphicPlaceholder key, @Nullable MythicLineConfig config, @NotNull Map<String, PolymorphicPlaceholder> attributes) {

    @NotNull
    public static List<MetaKeywordsSegment> getMetaKeywordSegments(@NotNull List<GenericPlaceholderSegment> genericPlaceholderSegments, int offset) {
        List<MetaKeywordsSegment> metaKeywords = new ArrayList<>();
        // A negative offset or one past the list size yields an empty list instead of the
        // exception listIterator would throw; an offset equal to the size is valid and also gives
        // an empty list.
        if (offset < 0 || offset > genericPlaceholderSegments.size()) {
            return metaKeywords;
        }

        // Order is kept: with offset 1 over keys a, b, c the result holds b then c.
        genericPlaceholderSegments.listIterator(offset).forEachRemaining(segment -> metaKeywords.add(new MetaKeywordsSegment(PolymorphicPlaceholder.of(segment.key()), segment.config(), new HashMap<>())));


        return metaKeywords;
    }
}
