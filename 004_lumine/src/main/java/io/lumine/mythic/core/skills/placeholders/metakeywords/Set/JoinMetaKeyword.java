/*
 * Joins the elements of a string set into one string for the "join" keyword, with the separator
 * taken from the WITH attribute.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Set;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

import java.util.Set;

@MythicMetaKeyword(name = "join")
public class JoinMetaKeyword extends AbstractMetaKeyword<Set<String>, String> {
    /**
     * Copies the shared WITH attribute but gives it a default of "," and index 1, so leaving out
     * the separator joins with commas.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute WITH = CommonAttributes.WITH.toBuilder().defaultValue(",").index(1).build();

    public JoinMetaKeyword() {
    }

    public String extract(MetaKeywords.ExtractionHandler<Set<String>, String> handler) {
        // Element order follows the set's iteration order, and an empty set yields an empty
        // string; {a, b} joined with "-" gives "a-b" or "b-a", depending on the set.
        return String.join(handler.getString(WITH), handler.value());
    }
}
