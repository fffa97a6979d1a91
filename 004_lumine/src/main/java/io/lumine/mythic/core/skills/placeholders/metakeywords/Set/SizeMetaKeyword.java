/*
 * Reports the number of elements in a string set for the "size" placeholder keyword.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Set;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

import java.util.Set;

@MythicMetaKeyword(name = "size")
public class SizeMetaKeyword extends AbstractMetaKeyword<Set<String>, Integer> {
    public SizeMetaKeyword() {
    }

    public Integer extract(MetaKeywords.ExtractionHandler<Set<String>, Integer> handler) {
        // An empty set gives 0; because sets hold no duplicates, this is the count of distinct
        // strings.
        return handler.value().size();
    }
}
