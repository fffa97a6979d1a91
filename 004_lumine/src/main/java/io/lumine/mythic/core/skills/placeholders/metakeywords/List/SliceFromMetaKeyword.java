/*
 * Returns the part of a string list from the FROM index to its end.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.List;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

import java.util.List;

@MythicMetaKeyword(
        name = "sliceFrom")
public class SliceFromMetaKeyword extends AbstractMetaKeyword<List<String>, List<String>> {

    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute FROM = CommonAttributes.FROM;

    @Override
    public List<String> extract(MetaKeywords.ExtractionHandler<List<String>, List<String>> handler) {
        // subList returns a view backed by the input list; for a list of 5, FROM 2 yields elements
        // 2 to 4, FROM 5 yields an empty list, and FROM 6 or a negative value throws
        // IndexOutOfBoundsException.
        return handler.value().subList(handler.getInt(FROM), handler.value().size());
    }
}
