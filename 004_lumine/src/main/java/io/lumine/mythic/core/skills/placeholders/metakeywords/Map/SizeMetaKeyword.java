/*
 * Reports the number of entries in a string-to-string map for the "size" placeholder keyword.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Map;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

import java.util.Map;

@MythicMetaKeyword(name = "size")
public class SizeMetaKeyword extends AbstractMetaKeyword<Map<String, String>, Integer> {
    public SizeMetaKeyword() {
    }

    public Integer extract(MetaKeywords.ExtractionHandler<Map<String, String>, Integer> handler) {
        // The int count is autoboxed to Integer; an empty map yields 0.
        return handler.value().size();
    }
}
