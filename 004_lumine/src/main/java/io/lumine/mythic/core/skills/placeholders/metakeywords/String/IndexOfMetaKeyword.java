/*
 * Finds the first position of the VALUE attribute inside the input string, for the "indexOf"
 * keyword.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.String;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(name = "indexOf")
public class IndexOfMetaKeyword extends AbstractMetaKeyword<String, Integer> {
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute VALUE = CommonAttributes.VALUE;

    public IndexOfMetaKeyword() {
    }

    public Integer extract(MetaKeywords.ExtractionHandler<String, Integer> handler) {
        // The result is a zero-based index, or -1 when the text is absent; "banana" with "an"
        // gives 1, and an empty VALUE gives 0.
        return handler.value().indexOf(handler.getString(VALUE));
    }
}
