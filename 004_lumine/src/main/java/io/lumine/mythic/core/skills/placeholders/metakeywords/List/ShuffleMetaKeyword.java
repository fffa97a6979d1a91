/*
 * Randomly reorders the incoming list and returns that same list.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.List;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

import java.util.Collections;
import java.util.List;

@MythicMetaKeyword(
        name = "shuffle"
)
public class ShuffleMetaKeyword extends AbstractMetaKeyword<List<String>, List<String>> {

    public ShuffleMetaKeyword() {
        super();
    }

    @Override
    public List<String> extract(MetaKeywords.ExtractionHandler<List<String>, List<String>> handler) {
        // Collections.shuffle permutes the list in place with a default random source, so results
        // differ between calls; an unmodifiable list throws UnsupportedOperationException.
        Collections.shuffle(handler.value());
        return handler.value();
    }

}
