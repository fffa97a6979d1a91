/*
 * Returns the first TO elements of a string list, as a view from index 0 up to TO exclusive.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.List;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

import java.util.List;

@MythicMetaKeyword(
        name = "sliceTo")
public class SliceToMetaKeyword extends AbstractMetaKeyword<List<String>, List<String>> {

    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute TO = CommonAttributes.TO;

    @Override
    public List<String> extract(MetaKeywords.ExtractionHandler<List<String>, List<String>> handler) {
        // TO may equal the size, which gives the whole list, or 0, which gives an empty one; a
        // list of 3 with TO 4 or TO -1 throws IndexOutOfBoundsException.
        return handler.value().subList(0, handler.getInt(TO));
    }
}
