/*
 * Finds the last position of the VALUE attribute inside the input string, for the "lastIndexOf"
 * keyword.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.String;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(name = "lastIndexOf")
public class LastIndexOfMetaKeyword extends AbstractMetaKeyword<String, Integer> {
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute VALUE = CommonAttributes.VALUE;

    public LastIndexOfMetaKeyword() {
    }

    public Integer extract(MetaKeywords.ExtractionHandler<String, Integer> handler) {
        // The search runs from the end: "banana" with "an" gives 3, absent text gives -1, and an
        // empty VALUE gives the string length.
        return handler.value().lastIndexOf(handler.getString(VALUE));
    }
}
