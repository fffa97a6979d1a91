/*
 * Tests set membership for the "contains" keyword on string sets. The element to look for comes
 * from the WITH attribute.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Set;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

import java.util.Set;

@MythicMetaKeyword(name = "contains")
public class ContainsMetaKeyword extends AbstractMetaKeyword<Set<String>, Boolean> {
    /**
     * Built from the shared WITH attribute with its index forced to 1, so it is read as the first
     * positional argument.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute WITH = CommonAttributes.WITH.toBuilder().index(1).build();

    public ContainsMetaKeyword() {
    }

    public Boolean extract(MetaKeywords.ExtractionHandler<Set<String>, Boolean> handler) {
        // Membership uses the set's own contains, an exact match with no case folding or trimming.
        return handler.value().contains(handler.getString(WITH));
    }
}
