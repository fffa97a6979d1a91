/*
 * Returns the list element at the zero-based position given by the INDEX attribute.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.List;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

import java.util.List;

@MythicMetaKeyword(
        name = "get")
public class GetMetaKeyword extends AbstractMetaKeyword<List<String>, String> {

    /**
     * Shared CommonAttributes.INDEX, the same attribute that the insert and remove keywords read.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute INDEX = CommonAttributes.INDEX;

    public GetMetaKeyword() {
        super();
    }

    @Override
    public String extract(MetaKeywords.ExtractionHandler<List<String>, String> handler) {
        // There is no bounds check: for [a, b, c], index 2 gives c, while 3 or -1 makes List.get
        // throw IndexOutOfBoundsException.
        return handler.value().get(handler.getInt(INDEX));
    }

}
