/*
 * Reports whether the incoming list holds the VALUE attribute's string, returning a Boolean
 * instead of the list.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.List;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

import java.util.List;

@MythicMetaKeyword(
        name = "contains")
public class ContainsMetaKeyword extends AbstractMetaKeyword<List<String>, Boolean> {

    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute VALUE = CommonAttributes.VALUE;

    public ContainsMetaKeyword() {
        super();
    }

    @Override
    public Boolean extract(MetaKeywords.ExtractionHandler<List<String>, Boolean> handler) {
        // List.contains compares with String.equals, so the match is exact and case-sensitive:
        // [Apple, pear] with "apple" gives false. Duplicates don't matter, because one match is
        // enough.
        return handler.value().contains(handler.getString(VALUE));
    }

}
