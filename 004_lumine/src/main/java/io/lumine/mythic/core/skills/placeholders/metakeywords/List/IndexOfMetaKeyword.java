/*
 * Finds the zero-based position of the first element equal to the VALUE attribute's string in the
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
        name = "indexOf")
public class IndexOfMetaKeyword extends AbstractMetaKeyword<List<String>, Integer> {

    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute VALUE = CommonAttributes.VALUE;

    public IndexOfMetaKeyword() {
        super();
    }

    @Override
    public Integer extract(MetaKeywords.ExtractionHandler<List<String>, Integer> handler) {
        // Matching uses equals, so it is exact. With duplicates the earliest wins, e.g. [a, b, a]
        // and "a" gives 0, and an absent value gives -1 rather than an error.
        return handler.value().indexOf(handler.getString(VALUE));
    }

}
