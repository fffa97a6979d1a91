/*
 * Returns the part of a string list between two indices, with FROM inclusive and TO exclusive.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.List;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

import java.util.List;

@MythicMetaKeyword(
        name = "slice")
public class SliceMetaKeyword extends AbstractMetaKeyword<List<String>, List<String>> {

    /**
     * FROM and TO reuse the shared attributes, declared at indices 1 and 2 in that order.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute FROM = CommonAttributes.FROM;
    @MythicMetaKeywordAttribute(index = 2)
    public static final MetaKeywords.MetaKeywordsAttribute TO = CommonAttributes.TO;

    @Override
    public List<String> extract(MetaKeywords.ExtractionHandler<List<String>, List<String>> handler) {
        // For a list [a,b,c,d], FROM 1 and TO 3 give [b,c]; equal indices give an empty list, and
        // FROM above TO or TO above the size throws IndexOutOfBoundsException.
        return handler.value().subList(handler.getInt(FROM), handler.getInt(TO));
    }
}
