/*
 * Finds the zero-based position of the last element equal to the VALUE attribute's string in the
 * incoming list.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.List;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

import java.util.List;

@MythicMetaKeyword(
        name = "lastIndexOf"
)
public class LastIndexOfMetaKeyword extends AbstractMetaKeyword<List<String>, Integer> {

    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute VALUE = CommonAttributes.VALUE;

    public LastIndexOfMetaKeyword() {
        super();
    }

    @Override
    public Integer extract(MetaKeywords.ExtractionHandler<List<String>, Integer> handler) {
        // Searches from the end using equals: [a, b, a] with "a" gives 2, where indexOf would give
        // 0, and an absent value gives -1.
        return handler.value().lastIndexOf(handler.getString(VALUE));
    }

}
