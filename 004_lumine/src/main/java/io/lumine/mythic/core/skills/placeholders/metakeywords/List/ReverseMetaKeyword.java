/*
 * Returns the incoming list in reverse order.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.List;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

import java.util.List;

@MythicMetaKeyword(
        name = "reverse"
)
public class ReverseMetaKeyword extends AbstractMetaKeyword<List<String>, List<String>> {

    public ReverseMetaKeyword() {
        super();
    }

    @Override
    public List<String> extract(MetaKeywords.ExtractionHandler<List<String>, List<String>> handler) {
        // Guava's Lists.reverse gives a reversed view backed by the original, not a copy, so the
        // source list keeps its order and later writes to either list show through the other.
        return com.google.common.collect.Lists.reverse(handler.value());
    }

}
